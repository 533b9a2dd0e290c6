/*
 * Robolectric tests of MainActivity's gallery tab over files written into the external folder
 * VideoDownloaderPro, with modification times set relative to today at hour 12. setUp grants
 * storage permission, marks the watch guide as shown, writes the files and names partial.mp4 as
 * the file being downloaded. It then builds the activity and waits for the list, which is filled
 * on other threads. rows() turns every adapter row into "header|first|second" after a layout big
 * enough to bind every row, and rescan() makes the folder be listed again. tearDown resets the
 * static App fields the tests change, because they outlive each test.
 */
package com.jalmero.vdpfiles.fragment.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.auth.AuthKeys;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfiles.fragment.RateUsDialogFragment;
import com.jalmero.vdpfiles.helper.GetDirectoryHelper;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.DownloadedLiveDataObject;
import com.jalmero.vdpfiles.model.FileManagerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The gallery tab of MainActivity over files made in the folder it reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryFragmentTest {

    private File folder;
    /**
     * Today with the hour set to 12 and the current minutes kept, so offsets of a few seconds stay
     * on the same day.
     */
    private long noon;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Granted before the activity is built so the folder can be read on first launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Keeps the guide overlay off unless a test clears the flag, as the watch-guide test does.
        App.authentication.watchGuideIsShown();
        folder = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro");
        folder.mkdirs();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        noon = day.getTimeInMillis();
        file("cat.mp4", noon);
        file("dog.mp4", noon - 1000);
        file("song.mp3", noon - 2000);
        // notes.txt is not expected in the list and old.mp4 lies 60 days back, so it gets a header
        // of its own.
        file("notes.txt", noon);
        file("old.mp4", noon - 60L * 24 * 3600 * 1000);
        file("partial.mp4", noon);
        // The apostrophe is expected to be dropped on disk, giving kids_party.mp4.
        file("kid's_party.mp4", noon - 3000);
        Calendar monday = Calendar.getInstance();
        // Two fixed dates a week apart give two more single-item date groups.
        monday.set(2025, Calendar.JUNE, 9, 12, 0);
        file("june9.mp4", monday.getTimeInMillis());
        file("june2.mp4", monday.getTimeInMillis() - 7L * 24 * 3600 * 1000);
        // The file still being downloaded is expected to stay out of the list.
        App.downloadingFileName = "partial.mp4";
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        waitFor(() -> videos().getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        App.downloadingFileName = "";
        App.downloadedLiveData = new MutableLiveData<>();
        App.downloadedQueue = new MutableLiveData<>();
    }

    @Test
    public void listsFinishedVideosAndMusicTwoARowUnderTheirDate() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("E, d MMM yyyy", Locale.getDefault());
        // Today's four listed files run newest first, two to a row, with the header only on the
        // first row of a date; each older date has a single item and an empty second slot.
        assertEquals(Arrays.asList("Today|cat.mp4|dog.mp4", "|song.mp3|kids_party.mp4",
                day.format(noon - 60L * 24 * 3600 * 1000) + "|old.mp4|",
                day.format(new File(folder, "june9.mp4").lastModified()) + "|june9.mp4|",
                day.format(new File(folder, "june2.mp4").lastModified()) + "|june2.mp4|"), rows());
        assertTrue(new File(folder, "kids_party.mp4").exists());

        // A name whose cleaned form is taken keeps its own name: the other file is not replaced.
        java.nio.file.Files.write(new File(folder, "kid's_party.mp4").toPath(), new byte[] {9});
        rescan();
        // There is no condition to wait on, since the list should not change, so the test sleeps.
        Thread.sleep(1000);
        assertTrue(new File(folder, "kid's_party.mp4").exists());
        // The cleaned file keeps its original 3 bytes, so the new 1-byte file did not overwrite
        // it.
        assertEquals(3, new File(folder, "kids_party.mp4").length());
    }

    @Test
    public void theWatchGuideShowsOverASecondItemThatIsTheFirstVideo() {
        // Only song.mp3 and kids_party.mp4 stay listed, which puts the first video in the second
        // slot.
        for (String name : new String[]{"cat.mp4", "dog.mp4", "old.mp4", "june9.mp4", "june2.mp4"}) {
            new File(folder, name).delete();
        }
        RuntimeEnvironment.getApplication().getSharedPreferences(AuthKeys.DATA_KEY.getKey(), 0).edit()
                .putBoolean(AuthKeys.WATCH_GUIDE.getKey(), false).commit();
        rescan();
        waitFor(() -> videos().getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Today|song.mp3|kids_party.mp4"), rows());
        assertEquals(View.VISIBLE, holder(0).findViewById(R.id.watchVideoGuideLeft).getVisibility());
    }

    private void rescan() {
        // Building the helper with the gallery fragment is what the tests rely on to list the
        // folder again; they wait for the list afterwards.
        new GetDirectoryHelper("VideoDownloaderPro", activity, (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_fragment_container), true, false, true, null);
    }

    @Test
    public void searchNarrowsTheList() {
        // "Do" is expected to match only dog.mp4, so the match ignores case.
        activity.findViewById(R.id.search).performClick();
        ((EditText) activity.findViewById(R.id.searchText)).setText("Do");
        layout();
        assertEquals(Arrays.asList("Today|dog.mp4|"), rows());
    }

    @Test
    public void renameAndDeleteChangeTheFolder() throws Exception {
        // Row 0's first item is cat.mp4, which is renamed through the dialog in the gallery's
        // child fragment manager.
        menu(0, R.id.firstMenu, R.id.edit);
        DialogFragment rename = dialog("dialog_fragment_tag_rename_file");
        ((EditText) rename.getView().findViewById(R.id.edit_text_file_name)).setText("kitten.mp4");
        rename.getView().findViewById(R.id.text_view_ok).performClick();
        layout();
        assertTrue(new File(folder, "kitten.mp4").exists());
        assertFalse(new File(folder, "cat.mp4").exists());
        assertEquals("Today|kitten.mp4|dog.mp4", rows().get(0));

        menu(0, R.id.firstMenu, R.id.delete);
        // A newer file is listed while the question is open; the asked one is still the one deleted.
        file("new.mp4", noon + 1000);
        rescan();
        waitFor(() -> rows().get(0).startsWith("Today|new.mp4"));
        dialog("dialog_fragment_tag_confirm_delete").getView().findViewById(R.id.text_view_delete).performClick();
        layout();
        assertFalse(new File(folder, "kitten.mp4").exists());
        assertTrue(new File(folder, "new.mp4").exists());
        assertEquals("Today|new.mp4|dog.mp4", rows().get(0));
    }

    @Test
    public void tappingAnItemStartsThePlayerOnIt() {
        // Row 0's second item is dog.mp4; the intent carries a six-item list and a videoPosition
        // pointing at dog.mp4.
        holder(0).findViewById(R.id.secondTitle).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<FileManagerItem> files = intent.getParcelableArrayListExtra("files");
        assertEquals(6, files.size());
        assertEquals("dog.mp4", files.get(intent.getIntExtra("videoPosition", -1)).getName());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dog.mp4", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());

        // Pausing and resuming after the player has opened is expected to show the rate-us dialog.
        controller.pause().resume();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(RateUsDialogFragment.class.getName()) != null);
    }

    @Test
    public void downloadingStripShowsTheCurrentDownloadThenTheQueue() {
        ArrayList<DownloadObject> queue = new ArrayList<>(Arrays.asList(download("next"), download("last")));
        App.downloadedQueue.setValue(queue);
        // The current download is expected first, at 40 percent with a time in seconds, and each
        // queued one after it at 0 percent and still calculating.
        App.downloadedLiveData.setValue(new DownloadedLiveDataObject(40, "now", 1000, 5000, download("now")));
        RecyclerView strip = activity.findViewById(R.id.downloadsRecycler);
        waitFor(() -> strip.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadingSection).getVisibility());
        layout(strip);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = strip.findViewHolderForAdapterPosition(i).itemView;
            shown.add(text(row, R.id.title) + "|" + text(row, R.id.percentage) + "|" + text(row, R.id.timeToLeft));
        }
        String calculating = activity.getString(R.string.calculate_the_time);
        assertEquals(Arrays.asList("now|40 %|" + activity.getString(R.string.time_in_seconds, "5"),
                "next|0 %|" + calculating, "last|0 %|" + calculating), shown);
    }

    private static DownloadObject download(String title) {
        return new DownloadObject("http://127.0.0.1/" + title, "MP3", "", false, title, "", 1000, "", false);
    }

    private void file(String name, long modified) throws Exception {
        File file = new File(folder, name);
        // Each file gets three bytes, and the time is set after writing because writing would
        // overwrite it.
        java.nio.file.Files.write(file.toPath(), new byte[] {1, 2, 3});
        file.setLastModified(modified);
    }

    private RecyclerView videos() {
        return activity.findViewById(R.id.videosRecycler);
    }

    private void layout() {
        layout(videos());
    }

    private static void layout(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 2000 by 4000 pixel size lays out every row, so findViewHolderForAdapterPosition
        // returns a holder for each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
    }

    private View holder(int position) {
        layout();
        return videos().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row as "header|first|second", the header empty where hidden. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < videos().getAdapter().getItemCount(); i++) {
            View row = holder(i);
            rows.add(shownText(row, R.id.date) + "|" + shownText(row, R.id.firstTitle) + "|" + shownText(row, R.id.secondTitle));
        }
        return rows;
    }

    /**
     * The popup is taken as the latest one the application shadow saw, then the looper runs the
     * action.
     */
    private void menu(int row, int menuId, int actionId) {
        holder(row).findViewById(menuId).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(actionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog(String tag) {
        GalleryFragment gallery = (GalleryFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_fragment_container);
        // The dialogs live in the gallery fragment's child manager, not the activity's.
        return (DialogFragment) gallery.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shownText(View row, int id) {
        // A hidden view counts as empty, so a date header repeated on later rows shows as "".
        return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : "";
    }

    // The folder is listed and the downloads zipped on other threads.
    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds, idling the main looper every 20 ms so results posted from
        // the listing and download threads reach the views.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
