/*
 * Tests the browser tab end to end: address entry, search, the YouTube notice, history, the guide,
 * and the hunt for a downloadable video. Two local HTTP servers are started before each test. One
 * serves the SITE pages, and the JVM proxy properties send plain-HTTP requests to it. The other
 * answers link-extraction requests. Robolectric's WebViews run no scripts, so the tests read the
 * last loaded URL from the shadow and call the hidden WebView's JavaScript interface by hand with
 * the answer's JSON. Each test undoes the servers and system properties in tearDown.
 */
package com.jalmero.vdpfiles.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.model.Quality;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import servers.LocalServer;
import servers.SaveFromHandler;

/**
 * The browser and the video finding, through MainActivity. The pages' site (vimeo.com) is a
 * LocalServer that the JVM's HTTP proxy setting points at; the link-extraction stand-in, on another
 * LocalServer, fetches them from there.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    /**
     * The hidden WebView is expected to load this page once an address has been sent for link
     * extraction.
     */
    private static final String SCRIPT_PAGE = "http://localhost:8080/android_asset/mobile_script.html";
    /**
     * The two variants have different lengths (1000 and 3000 bytes), so the picked variant can be
     * told apart by its file size as well as its label.
     */
    private static final Map<String, String> SITE = Map.of(
            "/page.html", "<html><head><title>Clip</title></head><body><video poster=\"/clip.jpg\">"
                    + "<source src=\"/clip-sd.mp4\" label=\"360p\"><source src=\"/clip-hd.mp4\" label=\"720p\">"
                    + "</video></body></html>",
            "/text.html", "<html><head><title>Words</title></head><body>No video</body></html>",
            "/clip-sd.mp4", "s".repeat(1000),
            "/clip-hd.mp4", "h".repeat(3000));

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The browser's quality preference is stored under shared_prefs_quality in this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("shared_prefs_events", 0);
    /**
     * Site serves the pages and server answers link extraction; both are rebuilt for every test.
     */
    private LocalServer site;
    private LocalServer server;
    private ActivityController<MainActivity> controller;
    private FragmentActivity activity;

    /** Retrofit hands its answers to the main thread only where it sees Android's VM, as on a device. */
    @BeforeClass
    public static void asOnADevice() {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void setUp() throws IOException {
        site = new LocalServer(Map.of("/", exchange -> {
            // The handler serves SITE for any path. An unknown path gets a 404; a response length
            // of -1 tells HttpExchange there is no body, where 0 would mean chunked.
            String body = SITE.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }));
        server = new LocalServer(Map.of("/savefrom.php", new SaveFromHandler()));
        // Set before the activity starts so the extraction requests go to the local server.
        System.setProperty("savefrom.url", server.baseUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(URI.create(site.baseUrl()).getPort()));
        // Granted up front; the activity's request result is still delivered by hand in
        // openBrowser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only tests that launched an activity have a controller; it is torn down before the
            // servers close under it.
            controller.pause().stop().destroy();
        }
        server.close();
        site.close();
        // Clearing the properties keeps later tests in the same JVM from sending requests to a
        // closed proxy or extraction address.
        System.clearProperty("savefrom.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        activity = controller.get();
        // Runs the work posted while the activity started, such as fragment transactions.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the app, answers the storage permission request it makes at start, opens the browser tab. */
    private BrowserFragment openBrowser() {
        launch(new Intent(app, MainActivity.class));
        // Robolectric never answers a permission request on its own, so the grant is passed to the
        // activity directly with request code 2.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(R.id.action_processing_link);
        ShadowLooper.idleMainLooper();
        // After the tab switch and the idle, the container holds the browser fragment; the cast
        // fails if it does not.
        return (BrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    private EditText addressBar() {
        return activity.findViewById(R.id.browserScreen).findViewById(R.id.url);
    }

    /** Enters the text in the address bar; Robolectric's WebView loads nothing, so its history is kept here. */
    private void enterAddress(String text) {
        addressBar().setText(text);
        addressBar().onEditorAction(EditorInfo.IME_ACTION_DONE);
        WebView page = (WebView) view(R.id.webView);
        // Pushing the last loaded URL after each address gives the later back-press test a real
        // history to step through.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times 25 ms (about five seconds), idling the main looper each round so
        // callbacks posted from network threads run; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String get(String url) throws IOException {
        // Reads the whole body as UTF-8 and closes the stream even when reading fails; with the
        // proxy properties set, the request may go through the site server.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pageWithVideoEnablesDownloadOnTheVariantThePreferencePicks() throws Exception {
        // The preference is stored before the browser opens, so the fragment reads MAX_QUALITY
        // when it picks a variant.
        prefs.edit().putInt("shared_prefs_quality", Quality.MAX_QUALITY.ordinal()).commit();
        BrowserFragment browser = openBrowser();
        WebView hidden = (WebView) view(R.id.webViewForDownloading);

        enterAddress("http://vimeo.com/page.html");
        // The page address goes out for extraction, and once the answer is back the hidden WebView
        // loads the script page.
        await(() -> SCRIPT_PAGE.equals(shadowOf(hidden).getLastLoadedUrl()));

        String answerPage = SCRIPT_PAGE.replace("mobile_script", "savefrom_response");
        // The script page must embed the answer page in a frame named sf_frame; the answer page's
        // URL is the script page's URL with savefrom_response in place of mobile_script.
        assertTrue(get(SCRIPT_PAGE).contains("<iframe name=\"sf_frame\" src=\"" + answerPage + "\">"));
        String answer = get(answerPage);
        // The answer page wraps the JSON in show(...); the text runs from five characters past
        // "show(" to the last ");", so "show({...});" yields "{...}".
        String json = answer.substring(answer.indexOf("show(") + 5, answer.lastIndexOf(");"));
        ((BrowserFragment.JSInterface) shadowOf(hidden).getJavascriptInterface("android")).getInfo(json);
        // getInfo may post its work to the main thread, so the looper is idled before the view is
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, view(R.id.download).getVisibility());
        // The $vdpfiles suffix is the JVM name Kotlin gives an internal member, as called from
        // Java.
        DownloadObject picked = browser.getDownloadObject$vdpfiles();
        // With MAX_QUALITY the 720p source wins, with size 3000 from the served clip; the page
        // title becomes the title, and the relative poster and source paths are resolved against
        // the page's host.
        assertArrayEquals(new Object[]{"http://vimeo.com/clip-hd.mp4", "MP4", "720p", 3000L, "Clip", "http://vimeo.com/clip.jpg"},
                new Object[]{picked.getUrl(), picked.getName(), picked.getSubname(), picked.getFilesize(), picked.getTitle(), picked.getImage()});
    }

    @Test
    public void qualityChoiceIsStored() {
        BrowserFragment browser = openBrowser();
        view(R.id.settings).performClick();
        ShadowLooper.idleMainLooper();

        // The quality dialog lives in the browser fragment's child manager under this tag, not in
        // the activity's.
        DialogFragment dialog = (DialogFragment) browser.getChildFragmentManager().findFragmentByTag("QualityDialogFragment");
        ((RadioButton) dialog.requireView().findViewById(R.id.maxSpeed)).setChecked(true);
        dialog.requireView().findViewById(R.id.apply).performClick();

        // A default of -1 makes a missing write fail the test instead of matching a stored
        // default.
        assertEquals(Quality.MAX_SPEED.ordinal(), prefs.getInt("shared_prefs_quality", -1));
    }

    @Test
    public void sharedTextOpensTheBrowserOnIt() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "vimeo.com/page.html");
        // Resolving the component makes the launch go through MainActivity's share handling.
        send.setComponent(app.getPackageManager().resolveActivity(send, 0).getComponentInfo().getComponentName());
        launch(send);

        assertEquals("http://vimeo.com/page.html", addressBar().getText().toString());
        assertEquals("http://vimeo.com/page.html", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.browserScreen).getVisibility());
    }

    @Test
    public void guideCopiesTheSampleVideoToTheDownloadFolder() throws Exception {
        openBrowser();
        view(R.id.showGuide).performClick();
        // The guide button puts the tutorial address in the bar straight away, before any looper
        // idle.
        assertEquals("https://tutorial.example/guide", addressBar().getText().toString());

        // Two seconds of looper time let delayed posts run, after which the download button and
        // the guide background are shown.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view(R.id.download).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.guide_bg).getVisibility());

        view(R.id.download).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The download copies the bundled asset to VideoDownloaderPro under external storage; a
        // byte-for-byte comparison with the asset proves the copy is complete.
        File copy = new File(Environment.getExternalStorageDirectory(), "VideoDownloaderPro/" + BrowserFragmentKt.FILE_NAME);
        try (InputStream asset = app.getAssets().open(BrowserFragmentKt.FILE_NAME)) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertEquals(View.VISIBLE, view(R.id.downloadedGuide).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.shadow_layout).getVisibility());
    }

    @Test
    public void pageWithoutVideoOrAnErrorAnswerLeavesDownloadOff() throws Exception {
        openBrowser();
        WebView hidden = (WebView) view(R.id.webViewForDownloading);

        enterAddress("http://vimeo.com/text.html");
        // A page with no video makes the extraction service report no support, shown as a toast,
        // and the hidden WebView never loads the script page.
        await(() -> app.getString(R.string.savefrom_does_not_support).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(hidden).getLastLoadedUrl());

        ((BrowserFragment.JSInterface) shadowOf(hidden).getJavascriptInterface("android")).getInfo(app.getString(R.string.download_link_not_found));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(R.id.download).getVisibility());
    }

    @Test
    public void addressBarSearchesWordsWarnsOnceOfYouTubeAndBackAndHomeReturn() {
        openBrowser();
        WebView page = (WebView) view(R.id.webView);
        enterAddress("vimeo.com/page.html");
        enterAddress("funny cats");
        // Text with a space is treated as a search: it is percent-encoded (space as %20) into the
        // Google search URL exactly as asserted.
        assertEquals("https://www.google.com//search?q=funny%20cats", shadowOf(page).getLastLoadedUrl());

        enterAddress("youtube.com/watch?v=1");
        ShadowLooper.idleMainLooper();
        // The first YouTube address opens the notice dialog under this tag; the test dismisses it
        // so the second check starts with no such fragment.
        DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_no_youtube");
        notice.dismiss();
        enterAddress("youtube.com/watch?v=2");
        ShadowLooper.idleMainLooper();
        // The second YouTube address finds the notice already recorded as shown, so no dialog
        // appears.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_no_youtube"));

        activity.onBackPressed();
        assertEquals("http://youtube.com/watch?v=1", addressBar().getText().toString());
        view(R.id.home).performClick();
        assertEquals(View.VISIBLE, view(R.id.browserHome).getVisibility());
        assertEquals(View.GONE, view(R.id.browserScreen).getVisibility());
    }
}
