/*
 * Robolectric tests that start VideoPlayerActivity from the intents that launch it, then check its
 * results on the shared player that App.mediaPlayer holds. The first test shares one video stream
 * and expects it to play, toggle mute and close. The second test passes a two-song list, checks
 * that the audio view shows the first song, and then seeks the player to the second song. After
 * each step it checks that the on-screen title and the media notification's title agree.
 */
package com.jalmero.vdpfiles.activity.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.model.FileManagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void sharedStreamPlaysMutesAndCloses() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("http://127.0.0.1/clip.mp4"));
        // The component comes from the package manager's own resolution of the send intent, so the
        // activity gets the same intent a real share would deliver.
        share.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.getComponentName());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, share).setup().get();
        // The player is read from the app-wide App.mediaPlayer rather than from the activity, so
        // the assertions see the player the activity set up during start.
        SimpleExoPlayer player = (SimpleExoPlayer) App.mediaPlayer.getPlayer();
        assertTrue(player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY);

        // The same view is clicked twice: the first click mutes to 0 and the second brings the
        // volume back to 1, which shows that it toggles rather than only mutes.
        activity.findViewById(R.id.volume).performClick();
        assertEquals(0f, player.getVolume(), 0f);
        activity.findViewById(R.id.volume).performClick();
        assertEquals(1f, player.getVolume(), 0f);

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicTitleAndNotificationFollowTheNextItem() {
        ArrayList<FileManagerItem> files = new ArrayList<>(Arrays.asList(song("one.mp3"), song("two.mp3")));
        // The "files" list with "videoPosition" 0 makes the first song the one that plays first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putParcelableArrayListExtra("files", files).putExtra("videoPosition", 0);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Idling the main looper runs the work posted during start, so the title and notification
        // are set before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.audioContainer).getVisibility());
        assertEquals("one.mp3", shown(activity));

        // Window index 1 is the second song, and C.TIME_UNSET seeks to its default position; the
        // idle that follows lets the player's listeners update the title and the notification.
        App.mediaPlayer.getPlayer().seekTo(1, C.TIME_UNSET);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("two.mp3", shown(activity));
    }

    // The audio title and the media notification's title, which must agree.
    private static String shown(VideoPlayerActivity activity) {
        // Notification id 1 is the media notification read by this check; getNotification returns
        // whatever was last posted under that id.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        String title = ((TextView) activity.findViewById(R.id.audioTitle)).getText().toString();
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        return title;
    }

    private static FileManagerItem song(String name) {
        // Both songs differ only in name, which goes into the absolute path under /music and the
        // relative path under music; every other argument is fixed.
        return new FileManagerItem(name, 0, "/music/" + name, "music/" + name, "mp3", 3, 0, null);
    }
}
