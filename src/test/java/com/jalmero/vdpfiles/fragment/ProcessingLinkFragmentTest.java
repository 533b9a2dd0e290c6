/*
 * Robolectric tests drive the link screen inside MainActivity against a local HTTP server whose
 * base URL is put into the system properties savefrom.url and ads.url. The /savefrom.php handler
 * decodes each POST body into a queue so a test can block until the link has been sent. Tests then
 * call JSInterface.getInfo with a JSON or text answer themselves. They follow that answer through
 * the results list, the variant dialog and the download service that is started. The tutorial
 * tests build DownloadTutorialActivity on its own.
 */
package com.jalmero.vdpfiles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.DownloadTutorialActivity;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.model.DownloadObject;

import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import servers.AdsConfigHandler;
import servers.LocalServer;

/** The link screen as MainActivity hosts it, and the download tutorial it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProcessingLinkFragmentTest {

    /**
     * Filled on the server's thread and read on the test thread, so a blocking queue lets poll
     * wait with a timeout.
     */
    private final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private LocalServer server;
    private MainActivity activity;
    private ProcessingLinkFragment fragment;

    @Before
    public void setUp() throws Exception {
        Map<String, HttpHandler> handlers = new HashMap<>();
        handlers.put("/ads.json", new AdsConfigHandler(true));
        handlers.put("/savefrom.php", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                posts.add(URLDecoder.decode(body.toString(StandardCharsets.UTF_8.name()), "UTF-8"));
            }
            // With the HttpServer API a length of 0 means a chunked body of any size, and closing
            // the exchange right away ends it with an empty body.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        server = new LocalServer(handlers);
        // Both properties are set before the activity is built, so anything read during setup
        // already sees the local server.
        System.setProperty("savefrom.url", server.baseUrl());
        System.setProperty("ads.url", server.baseUrl());
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        fragment = new ProcessingLinkFragment();
        // commitNow attaches the fragment at once, so fragment.getView() is non-null when the
        // tests start.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_fragment_container, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The fragment is removed before the server closes.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        server.close();
    }

    @Test
    public void aPastedLinkIsSentListedAndTheChosenVariantQueued() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://vimeo.com/123"));
        click(R.id.constraint_layout_clipboard);

        // If nothing is posted within 10 seconds, poll returns null and the next line fails with
        // an exception instead of an assertion message.
        String post = posts.poll(10, TimeUnit.SECONDS);
        assertTrue(post, post.contains("sf_url=https://vimeo.com/123"));
        assertEquals(View.VISIBLE, view(R.id.text_view_load_percentage).getVisibility());
        waitFor(() -> activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_interstitial_ad_display_mode", false));

        // The answer holds two variants of one clip, 720 first and 360 second; the test expects
        // one row showing the first variant.
        fragment.new JSInterface().getInfo("{\"meta\":{\"title\":\"Clip\",\"duration\":\"1:05\"},\"url\":["
                + "{\"url\":\"http://127.0.0.1/720.mp4\",\"name\":\"MP4\",\"subname\":\"720\"},"
                + "{\"url\":\"http://127.0.0.1/360.mp4\",\"name\":\"MP4\",\"subname\":\"360\"}]}");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        RecyclerView results = (RecyclerView) view(R.id.recycler_view_vidacha);
        assertEquals(View.VISIBLE, view(R.id.constraint_layout_result).getVisibility());
        assertEquals(1, results.getAdapter().getItemCount());
        View row = results.getChildAt(0);
        assertEquals("Clip", ((TextView) row.findViewById(R.id.text_view_title)).getText().toString());
        assertEquals("720", ((TextView) row.findViewById(R.id.text_view_subname)).getText().toString());

        row.findViewById(R.id.constraint_layout_meta_list).performClick();
        ShadowLooper.idleMainLooper();
        MetaListDialogFragment dialog = (MetaListDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("meta_list_dialog_fragment");
        RecyclerView variants = dialog.getView().findViewById(R.id.recycler_view_meta_list);
        // Without a measure and layout pass the dialog's list has no child views, so getChildAt
        // would return null.
        variants.measure(0, 0);
        variants.layout(0, 0, 720, 1000);
        // Child 1 is the 360 variant; after Download the row's subname is expected to change from
        // 720 to 360.
        variants.getChildAt(1).performClick();
        dialog.getView().findViewById(R.id.text_view_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("360", ((TextView) results.getChildAt(0).findViewById(R.id.text_view_subname)).getText().toString());

        // The first call picks up the download queued by the dialog, and the second the one
        // started by the row's download button; both should use the chosen 360 URL.
        assertEquals("http://127.0.0.1/360.mp4", grantAndGetStartedDownloadUrl());
        results.getChildAt(0).findViewById(R.id.constraint_layout_download).performClick();
        assertEquals("http://127.0.0.1/360.mp4", grantAndGetStartedDownloadUrl());

        click(R.id.image_view_clear_edit_text);
        assertEquals("", ((EditText) view(R.id.edit_text_link)).getText().toString());
        assertEquals(View.GONE, view(R.id.constraint_layout_result).getVisibility());
    }

    @Test
    public void anUnsupportedSiteAnswerOnTheBridgeThreadIsShown() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://vimeo.com/123"));
        click(R.id.constraint_layout_clipboard);
        posts.poll(10, TimeUnit.SECONDS);
        String unsupported = activity.getString(R.string.savefrom_does_not_support);
        // getInfo is called off the main thread and joined, then the looper is idled so work it
        // posted to the main thread, such as the toast, runs before the check.
        Thread bridge = new Thread(() -> fragment.new JSInterface().getInfo(unsupported));
        bridge.start();
        bridge.join();
        ShadowLooper.idleMainLooper();
        assertEquals(unsupported, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howToAnEmptyGoAndAnInvalidLinkOpenTheTutorial() {
        click(R.id.constraint_layout_how_to_download);
        assertTutorialStarted();
        click(R.id.constraint_layout_image_view_load_url);
        assertTutorialStarted();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ((EditText) view(R.id.edit_text_link)).setText("not a link");
        click(R.id.constraint_layout_image_view_load_url);
        assertTutorialStarted();
    }

    @Test
    public void theTutorialArrowsMoveBetweenItsPagesAndGotItFinishes() {
        DownloadTutorialActivity tutorial = Robolectric.buildActivity(DownloadTutorialActivity.class).setup().visible().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager_download_tutorial);
        // Five pages: the loop taps next on pages 0 to 3 and expects indexes 1 to 4, then previous
        // from page 4 expects 3.
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 1; page < 5; page++) {
            currentPage(pager).findViewById(R.id.image_view_arrow_next).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        currentPage(pager).findViewById(R.id.image_view_arrow_previous).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, pager.getCurrentItem());
        // Jumps to the last page without animation so its got-it button belongs to the resumed
        // page.
        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        currentPage(pager).findViewById(R.id.constraint_layout_got_it).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void eightTapsOnTheFirstPageTurnTheAnalyticsLogsOn() {
        DownloadTutorialActivity tutorial = Robolectric.buildActivity(DownloadTutorialActivity.class).setup().visible().get();
        View hidden = tutorial.findViewById(R.id.view_show_analytics);
        // The flag is checked before each tap, so it must still be off after seven taps and turn
        // on only with the eighth.
        for (int tap = 1; tap <= 8; tap++) {
            assertFalse(tutorial.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                    .getBoolean("shared_prefs_show_analytic_logs", false));
            hidden.performClick();
        }
        assertTrue(tutorial.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE)
                .getBoolean("shared_prefs_show_analytic_logs", false));
    }

    /**
     * Takes the first resumed fragment as the visible page; get() throws if none is resumed.
     */
    private View currentPage(ViewPager pager) {
        return ((FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments()
                .stream().filter(Fragment::isResumed).findFirst().get().getView();
    }

    /**
     * Calls the permission callback directly with request code 1 and a grant.
     * getNextStartedService consumes the intent, so each call returns the next started service.
     */
    private String grantAndGetStartedDownloadUrl() {
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedService();
        return started.<DownloadObject>getParcelableExtra("current_download_object").getUrl();
    }

    /**
     * getNextStartedActivity also consumes the intent, so each check matches one new start.
     */
    private void assertTutorialStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadTutorialActivity.class.getName(), next.getComponent().getClassName());
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Up to 100 tries 100 ms apart, about 10 seconds, idling the main looper each time so posted
     * UI work runs; the final assert fails if the time runs out.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
