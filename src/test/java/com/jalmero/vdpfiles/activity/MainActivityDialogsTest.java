/*
 * Drives MainActivity's dialogs and the analytics logs screen in Robolectric. Dialog fragments are
 * found by tag after idling the main looper. The update check reads its base URL from the
 * version.url system property, which each test points at a local server that serves one version
 * file per path. Answers come back on the main thread, so tests poll for them. Logs are read from
 * and written to the shared preferences named shared_prefs_events.
 */
package com.jalmero.vdpfiles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.BadReviewDialogFragment;
import com.jalmero.vdpfiles.fragment.RateUsDialogFragment;
import com.jalmero.vdpfiles.fragment.ReviewSentDialog;
import com.jalmero.vdpfiles.helper.GetCurrentVersionHelper;
import com.jalmero.vdpfiles.helper.SaveLogsHelper;
import com.jalmero.vdpfiles.model.CurrentVersionObject;
import com.sun.net.httpserver.HttpHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servers.LocalServer;
import servers.VersionHandler;

/** Rate us and review, the update check, the permission explainer and the analytics logs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {

    /**
     * Made only by tests that serve versions, so tearDown closes it only when it is set.
     */
    private LocalServer server;

    @After
    public void tearDown() {
        // Cleared so that no later activity reads a URL left by this test.
        System.clearProperty("version.url");
        if (server != null) {
            server.close();
        }
    }

    private static void idle() {
        // idle runs only what is due now and does not move the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        // Showing a dialog fragment commits a transaction through the main looper, so the looper
        // is idled before the lookup.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Serves each given version under its own path: base + version + "/update.json". */
    private String serveVersions(String... versions) throws Exception {
        Map<String, HttpHandler> handlers = new LinkedHashMap<>();
        for (String version : versions) {
            // Each version answers under its own path, and LinkedHashMap keeps the order in which
            // they were added.
            handlers.put("/" + version + "/", new VersionHandler(version, "https://example.org/app-" + version + ".apk"));
        }
        server = new LocalServer(handlers);
        return server.baseUrl();
    }

    /** Waits for the version answer to reach the main thread (Retrofit posts its callback there). */
    private static void awaitAnswer(BooleanSupplier arrived) throws InterruptedException {
        // Runs up to 400 rounds of 25 ms, about 10 seconds. It does not assert, so callers check
        // the result afterwards.
        for (int i = 0; i < 400 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void dislikeLeadsToAReviewStoredWithItsFields() {
        List<DocumentReference> reviews = FirebaseFirestore.getInstance().collection("Reviews").listDocuments();
        // Counted first, so the checks below hold whatever earlier tests stored.
        int before = reviews.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.mustShowRateUs();
        // The dialog is looked up only after the pause and resume that follow mustShowRateUs.
        controller.pause().resume();
        DialogFragment rateUs = dialog(activity, RateUsDialogFragment.class.getName());
        // Disliking opens the bad review dialog that is looked up next.
        rateUs.requireView().findViewById(R.id.donTLike).performClick();

        View review = dialog(activity, BadReviewDialogFragment.class.getName()).requireView();
        // Subject and review are required: without them nothing is sent.
        ((SimpleRatingBar) review.findViewById(R.id.ratingBar)).setRating(4);
        review.findViewById(R.id.leaveReview).performClick();
        assertEquals(activity.getString(R.string.fields_are_required), ShadowToast.getTextOfLatestToast());
        // The refused send stored nothing.
        assertEquals(before, FirebaseFirestore.getInstance().collection("Reviews").listDocuments().size());

        ((TextView) review.findViewById(R.id.subject)).setText("Crashes");
        ((TextView) review.findViewById(R.id.review)).setText("It stops on the second video");
        review.findViewById(R.id.leaveReview).performClick();

        reviews = FirebaseFirestore.getInstance().collection("Reviews").listDocuments();
        assertEquals(before + 1, reviews.size());
        // The new review is the document at index before.
        Map<String, Object> fields = reviews.get(before).getData();
        assertEquals("Crashes", fields.get("subject"));
        assertEquals("It stops on the second video", fields.get("review"));
        // Compared as an Integer, so the rating must be stored as the whole number 4, not 4.0.
        assertEquals(4, fields.get("rating"));
        assertEquals("1.5.0 (45)", fields.get("buildVersion"));
        assertNotNull(dialog(activity, ReviewSentDialog.class.getName()));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndAnOlderOneDoesNot() throws Exception {
        // 1.6.0 is newer than 1.5.0 and 1.4.9 is older.
        String base = serveVersions("1.6.0", "1.4.9");

        // Set just before each build, so each activity asks the URL that is current when it
        // starts.
        System.setProperty("version.url", base + "1.4.9/");
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.setProperty("version.url", base + "1.6.0/");
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both are asked at once: the older answer has had as long as the newer one took.
        awaitAnswer(() -> newer.getSupportFragmentManager().findFragmentByTag("dialog_fragment_update_apk") != null);
        assertNull(dialog(older, "dialog_fragment_update_apk"));
        View update = dialog(newer, "dialog_fragment_update_apk").requireView();
        // The dialog's rn text contains the served version.
        assertTrue(((TextView) update.findViewById(R.id.text_view_rn)).getText().toString().contains("1.6.0"));

        update.findViewById(R.id.button_upload).performClick();
        // The update button opens the served APK link with ACTION_VIEW.
        Intent opened = shadowOf(newer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/app-1.6.0.apk", opened.getDataString());
    }

    /** Only the form "X.Y.Z" newer than 1.5.0 counts as an update. */
    @Test
    public void versionComparison() throws Exception {
        // 1.10.2 counts as newer only when the parts are compared as numbers, since 10 is above 5;
        // as text, "1.10.2" sorts before "1.5.0".
        List<String> served = Arrays.asList("2.0.0", "1.6.0", "1.5.1", "1.5.0", "1.4.9", "0.9.9", "1.10.2");
        String base = serveVersions(served.toArray(new String[0]));
        Map<String, String> answers = new LinkedHashMap<>();
        for (String version : served) {
            System.setProperty("version.url", base + version + "/");
            // A local class gives the helper a Context and the listener in one object, and each
            // instance captures its own loop pass's version.
            class Listener extends ContextWrapper implements GetCurrentVersionHelper.OnGetCurrentVersionObjectListener {
                Listener(Context base) {
                    super(base);
                }

                @Override
                public void onGetCurrentVersionObject(CurrentVersionObject answer) {
                    // Versions that are not newer than 1.5.0 arrive as null, as the expected map
                    // shows.
                    answers.put(version, answer.getVersion());
                }
            }
            new GetCurrentVersionHelper().checkCurrentVersionApk(new Listener(RuntimeEnvironment.getApplication()));
            awaitAnswer(() -> answers.containsKey(version));
        }
        // The LinkedHashMap keeps the served order, so the string is fixed.
        assertEquals("{2.0.0=2.0.0, 1.6.0=1.6.0, 1.5.1=1.5.1, 1.5.0=null, 1.4.9=null, 0.9.9=null, 1.10.2=1.10.2}",
                answers.toString());
    }

    @Test
    public void aDeniedRequestShowsTheExplainerWhichAsksAgainWithTheSameCode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A denial of request code 1 leads to the explainer dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        dialog(activity, "dialog_fragment_request_permissions").requireView()
                .findViewById(R.id.constraint_layout_got_it).performClick();

        // The new request keeps code 1, so the same result handling applies to it.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void logsAreSavedOnceTheSwitchIsOnListedAndCleared() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("shared_prefs_events", Context.MODE_PRIVATE);

        // With the switch off, the file manager tap stores no Firebase log.
        activity.showFileManager();
        idle();
        assertEquals("", prefs.getString("firebase_logs", ""));

        // What the eighth tap on the first tutorial page's hidden view stores.
        prefs.edit().putBoolean("shared_prefs_show_analytic_logs", true).apply();
        // An event without a GA category stores no GA entry, so the next one still reads the list.
        new SaveLogsHelper().saveLogs(prefs, "0", "c", "p", "v", null, null, null, null, null, null, null);
        activity.showFileManager();
        idle();
        activity.showFileManager();
        assertTrue(prefs.getString("firebase_logs", "").contains("bottom_menu_file_section_click"));

        activity.showDownloads();
        idle();
        View logsButton = activity.findViewById(R.id.button_analytic);
        // With the switch on, the downloads screen shows the logs button.
        assertEquals(View.VISIBLE, logsButton.getVisibility());
        logsButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Built from the intent the button started, and made visible so the pager lays out its
        // pages.
        AnalyticsActivity logs = Robolectric.buildActivity(AnalyticsActivity.class, started).setup().visible().get();
        idle();

        RecyclerView firebase = logs.findViewById(R.id.recycler_view_analytic_logs_firebase);
        // Both lists exist at once, since ViewPager by default keeps one page on each side of the
        // current one created.
        RecyclerView ga = logs.findViewById(R.id.recycler_view_analytic_logs_ga);
        assertEquals(3, firebase.getAdapter().getItemCount());
        assertEquals(2, ga.getAdapter().getItemCount());

        ((View) firebase.getParent()).findViewById(R.id.button_clear_logs).performClick();
        assertEquals(0, firebase.getAdapter().getItemCount());
        assertEquals("", prefs.getString("firebase_logs", ""));
    }
}
