/*
 * Exercises downloading end to end in Robolectric. setUp points external storage at a temp folder,
 * empties the app's download folder and launches MainActivity, while a local server answers GET
 * /<n> with n patterned bytes. Tests either click download and run the service the activity
 * starts, or start DownloadService directly. The download runs off the test thread, so waitFor
 * polls while idling the main looper. The gate latch holds a body after 1 KB to keep one download
 * running while others are queued, canceled or deleted.
 */
package com.jalmero.vdpfiles.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.App;
import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.fragment.gallery.GalleryFragment;
import com.jalmero.vdpfiles.model.DownloadObject;
import com.jalmero.vdpfiles.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import servers.LocalServer;

/** Jobs 4 and 5: the download queue, DownloadService and the downloads screen, files served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Static and set only while null, so every later test reuses the directory that the first test
     * made.
     */
    private static Path STORAGE;
    private File folder;
    /** A file's body waits on this gate after its first KB, so a download can be held in progress. */
    private volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        if (STORAGE == null) {
            STORAGE = Files.createTempDirectory("storage");
        }
        // GET /<n> answers n bytes (i % 251) with a Content-Length, on its own thread, so held bodies don't hold the server.
        server = new LocalServer(Map.of("/", exchange -> new Thread(() -> {
            // The path gives the size: "/3000" becomes "3000", which gives a 3000-byte body.
            byte[] body = body(Integer.parseInt(exchange.getRequestURI().getPath().substring(1)));
            try (OutputStream out = exchange.getResponseBody()) {
                // Content-Length is the body length. With the JDK server a length of 0 means a
                // chunked reply with no length, and the size-0 item uses this.
                exchange.sendResponseHeaders(200, body.length);
                out.write(body, 0, 1024);
                // Flushed so the client receives the first 1024 bytes and starts its file before
                // the gate is reached.
                out.flush();
                // The default latch has count 0 and passes at once. While a test's count-1 latch
                // is up, each body waits here until the test counts it down.
                gate.await();
                out.write(body, 1024, body.length - 1024);
            } catch (Exception e) {
                // Thrown on the handler's own thread, so it ends that thread and does not fail the
                // test directly.
                throw new RuntimeException(e);
            }
        }).start()));
        // One storage folder for the whole class: FileProvider keeps the root it first saw.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        folder = new File(STORAGE.toFile(), "VideoDownloaderPro");
        // Leftover files are deleted so each test's names start free, without copy numbers such as
        // clip(1).mp4; a missing folder gives an empty loop.
        for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
            file.delete();
        }
        // Set back to mounted every time because the last test unmounts the storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Opens any held gate first, so handler threads and downloads can finish before the
        // activity and the server go away.
        gate.countDown();
        controller.pause().stop().destroy();
        server.close();
    }

    /**
     * Byte i is i % 251. Since 1024 % 251 is 20, byte 1024 holds 20, so a chunk written at the
     * wrong offset breaks the array comparison.
     */
    private static byte[] body(int n) {
        byte[] body = new byte[n];
        for (int i = 0; i < n; i++) {
            body[i] = (byte) (i % 251);
        }
        return body;
    }

    private DownloadObject item(String title, int size) {
        // The URL ends in the size, so the server sends exactly size bytes; the item is MP4 at
        // 720p, and its title names the saved file.
        return new DownloadObject(server.baseUrl() + size, "MP4", "720p", false, title, null, size, "0:10", false);
    }

    /** The download button's call, then Android's answer to permission request code 1. */
    private void clickDownload(DownloadObject object) {
        activity.onDownloadClick(object, "127.0.0.1");
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /** Runs the service that MainActivity started last. */
    private ServiceController<DownloadService> runStartedService() {
        // getNextStartedService consumes one recorded start, oldest first, and gives null when
        // none is left, so later null checks see only new starts.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Taps a menu button and picks an item from the popup menu it shows. */
    private void choose(View menuButton, int itemId) {
        menuButton.performClick();
        idle();
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only the row whose MenuItem id matches is clicked, and an id that is not in the menu
            // clicks nothing.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    private View downloads(int id) {
        // Fails with an exception unless the downloads screen was shown, since the fragment tagged
        // downloads must exist and have a view.
        return activity.getSupportFragmentManager().findFragmentByTag("downloads").requireView().findViewById(id);
    }

    private View current(int id) {
        // The running item's views sit in the current-download block, and queue rows reuse the
        // same ids, so the search starts from that block.
        return downloads(R.id.constraint_layout_current_download_block).findViewById(id);
    }

    private View row(int position, int id) {
        RecyclerView queue = (RecyclerView) downloads(R.id.recycler_view_download_queue);
        // A RecyclerView has no child rows until it is laid out, so it is measured and then laid
        // out at 1000 by 1000 pixels; getChildAt then counts visible rows from the top.
        queue.measure(0, 0);
        queue.layout(0, 0, 1000, 1000);
        return queue.getChildAt(position).findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void idle() {
        // Advances the paused main looper's clock by 100 ms and runs everything that falls due,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of a 20 ms sleep and an idle, about 4 seconds of sleep; the last
        // check fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean broadcastSent(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void downloadsAnItemWholeWithTheFinishedBroadcastAndTheBadge() throws Exception {
        clickDownload(item("clip", 5000));
        runStartedService();
        // The test waits for the badge view to appear before it checks the file.
        waitFor(() -> activity.findViewById(R.id.notifications_badge) != null);
        assertTrue(broadcastSent("intent_filter_broadcast_download_finished"));

        assertArrayEquals(body(5000), Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
        assertEquals(100, App.downloadedLiveData.getValue().getProgress());
        assertEquals("1", text(activity.findViewById(R.id.notifications_badge)));
        assertEquals(app.getString(R.string.download_complete), shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(2355).extras.getString("android.text"));
        // The queue is empty, so finishing started no further service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void twoQueuedItemsRunOneAfterTheOther() throws Exception {
        // With the gate closed, the first body stops after 1024 bytes and the first download keeps
        // running.
        gate = new CountDownLatch(1);
        clickDownload(item("clip", 3000));
        runStartedService();
        waitFor(() -> broadcastSent("intent_filter_broadcast_pre_download"));

        clickDownload(item("clip", 4000));
        // While a download runs, the second click queues its item and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, App.downloadedQueue.getValue().size());

        gate.countDown();
        // peek leaves the intent in place, so runStartedService below still takes it; the queue is
        // already empty by then.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(0, App.downloadedQueue.getValue().size());
        runStartedService();
        waitFor(() -> activity.findViewById(R.id.notifications_badge) != null
                && text(activity.findViewById(R.id.notifications_badge)).equals("2"));

        assertArrayEquals(body(3000), Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
        // Both items have the same title, so the second file is saved as clip(1).mp4 and does not
        // overwrite the first.
        assertArrayEquals(body(4000), Files.readAllBytes(new File(folder, "clip(1).mp4").toPath()));
    }

    @Test
    public void downloadsScreenCancelsRestartsAndDeletes() throws Exception {
        gate = new CountDownLatch(1);
        activity.showDownloads();
        idle();
        clickDownload(item("first", 3000));
        ServiceController<DownloadService> first = runStartedService();
        // The gate holds the first download at 1024 bytes while the screen shows it as the current
        // item.
        waitFor(() -> new File(folder, "first.mp4").exists() && text(current(R.id.text_view_title)).equals("first"));
        clickDownload(item("second", 3000));
        // The running item sits in the current block, so the queued one is row 0.
        assertEquals("second", text(row(0, R.id.text_view_title)));
        assertEquals(app.getString(R.string.waiting_in_queue), text(row(0, R.id.text_view_status)));

        // Cancel: the running item goes to the tail as canceled, its partial file is removed and the next one starts.
        choose(current(R.id.image_view_menu), R.id.action_cancel);
        // Canceling asked Android to stop the first service, and Robolectric recorded that stop.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // Destroying runs the service's teardown, as Android would after the stop, and the partial
        // file is checked after it.
        first.destroy();
        assertFalse(new File(folder, "first.mp4").exists());
        ServiceController<DownloadService> second = runStartedService();
        waitFor(() -> new File(folder, "second.mp4").exists() && text(current(R.id.text_view_title)).equals("second"));
        assertEquals("first", text(row(0, R.id.text_view_title)));
        assertEquals(app.getString(R.string.canceled), text(row(0, R.id.text_view_status)));

        // Restart: the canceled row waits again, since another download runs; then delete it from the queue.
        choose(row(0, R.id.image_view_menu), R.id.action_restart);
        assertEquals(app.getString(R.string.waiting_in_queue), text(row(0, R.id.text_view_status)));
        // No new start was recorded, because the second download is still running.
        assertNull(shadowOf(app).getNextStartedService());
        choose(row(0, R.id.image_view_menu), R.id.action_delete);
        assertEquals(0, App.downloadedQueue.getValue().size());

        // Delete the running download: its file is removed and the next queued item starts.
        clickDownload(item("third", 3000));
        // Deleting the running download stops its service and starts the next one; the new start
        // intent carries third under current_download_object.
        choose(current(R.id.image_view_menu), R.id.action_delete);
        assertNotNull(shadowOf(app).getNextStoppedService());
        second.destroy();
        assertFalse(new File(folder, "second.mp4").exists());
        DownloadObject next = shadowOf(app).getNextStartedService().getParcelableExtra("current_download_object");
        assertEquals("third", next.getTitle());

        // The stopped downloads end without finishing.
        gate.countDown();
        // Once the gate opens, both held bodies finish and each service stops itself; third never
        // ran, so no file is written for it.
        waitFor(() -> shadowOf(first.get()).isStoppedBySelf() && shadowOf(second.get()).isStoppedBySelf());
        assertFalse(broadcastSent("intent_filter_broadcast_download_finished"));
        assertEquals(0, folder.list().length);

        // Back returns to the screen underneath.
        downloads(R.id.back).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container) instanceof GalleryFragment);
    }

    @Test
    public void cancelRightAfterTheScreenOpensStopsTheRunningDownload() throws Exception {
        gate = new CountDownLatch(1);
        clickDownload(item("first", 3000));
        ServiceController<DownloadService> first = runStartedService();
        waitFor(() -> new File(folder, "first.mp4").exists());
        clickDownload(item("second", 3000));
        // Here the screen opens after both clicks, while the test above opened it first.
        activity.showDownloads();
        idle();
        choose(current(R.id.image_view_menu), R.id.action_cancel);
        assertNotNull(shadowOf(app).getNextStoppedService());
        DownloadObject started = shadowOf(app).getNextStartedService().getParcelableExtra("current_download_object");
        assertEquals("second", started.getTitle());
        List<DownloadObject> queue = App.downloadedQueue.getValue();
        assertEquals(1, queue.size());
        assertEquals("first", queue.get(0).getTitle());
        assertTrue(queue.get(0).isCanceled());

        // Android ends the stopped service; its download then ends before the test does.
        first.destroy();
        gate.countDown();
        // Waiting for stopSelf keeps the download thread from outliving the test.
        waitFor(() -> shadowOf(first.get()).isStoppedBySelf());
    }

    @Test
    public void canceledHeadGoesToTheTailAndTheNextItemStarts() {
        DownloadObject canceled = item("canceled", 3000);
        canceled.setCanceled(true);
        activity.onDownloadFileIsCanceled(canceled);
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        clickDownload(item("next", 3000));
        // The click starts next at once, so the canceled entry does not hold up the queue, and it
        // stays there alone.
        DownloadObject started = shadowOf(app).getNextStartedService().getParcelableExtra("current_download_object");
        assertEquals("next", started.getTitle());
        assertEquals("canceled", App.downloadedQueue.getValue().get(0).getTitle());
        assertEquals(1, App.downloadedQueue.getValue().size());
    }

    @Test
    public void progressIsCountInKbOverLengthInKbAndTimeLeftIsShown() {
        activity.showDownloads();
        idle();
        // 2048000 bytes is 2000 KB, so a count of 500 KB gives 500 / 2000 = 25 percent, as checked
        // below.
        DownloadObject object = item("clip", 2048000);
        // A negative time left shows the calculating text. 45500 ms shows 45 seconds, with the
        // fraction dropped, and 125000 ms is 125 seconds, shown as 2 minutes 5 seconds.
        long[] timesLeft = {-456804802L, 45500L, 125000L};
        String[] shown = {app.getString(R.string.calculate_the_time), app.getString(R.string.time_in_seconds, "45"),
                app.getString(R.string.time_in_minutes, "2", "5")};
        for (int i = 0; i < timesLeft.length; i++) {
            app.sendBroadcast(new Intent("intent_filter_broadcast_download_progress").putExtra("count", 500)
                    .putExtra("file_lenght", 2048000).putExtra("download_object", object)
                    .putExtra("file_download_time", timesLeft[i]));
            idle();
            assertEquals(shown[i], text(current(R.id.text_view_time)));
        }
        assertEquals(25, App.downloadedLiveData.getValue().getProgress());
        assertEquals(25, ((ProgressBar) current(R.id.progress_bar_download)).getProgress());
        assertEquals("2.0", text(current(R.id.text_view_size)));
        assertEquals("video/mp4", text(current(R.id.text_view_format)));

        // A file under 1 KB counts as 1 KB; a download that starts is at 0.
        app.sendBroadcast(new Intent("intent_filter_broadcast_download_progress").putExtra("count", 1)
                .putExtra("file_lenght", 500).putExtra("download_object", object));
        idle();
        // 500 bytes counts as 1 KB and the count is 1, so 1 / 1 gives 100.
        assertEquals(100, App.downloadedLiveData.getValue().getProgress());
        app.sendBroadcast(new Intent("intent_filter_broadcast_pre_download").putExtra("file_lenght", 2048000)
                .putExtra("download_object", object));
        idle();
        assertEquals(0, App.downloadedLiveData.getValue().getProgress());
    }

    @Test
    public void fileNamesDropForbiddenCharactersAndLongTitlesAreCut() throws Exception {
        // The folder is made and v.webm is created first, so the WEBM item's plain name is already
        // taken.
        folder.mkdirs();
        new File(folder, "v.webm").createNewFile();
        // The first title loses its apostrophe, slash, backslash, asterisk, exclamation mark and
        // tilde but keeps its space, giving "Its abcde". The 120 x's are cut to 90, and the
        // extension follows the type, mp4 or webm.
        DownloadObject[] objects = {item("It's a/b\\c*d!~e", 1500), item("x".repeat(120), 1500),
                new DownloadObject(server.baseUrl() + 1500, "WEBM", "360p", false, "v", null, 1500, "0:10", false)};
        for (DownloadObject object : objects) {
            Intent intent = new Intent("service_start_action").putExtra("current_download_object", object);
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            // Each service must stop itself before the next one starts, so every run sees the
            // files the earlier runs left.
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        }
        assertTrue(new File(folder, "Its abcde.mp4").exists());
        assertTrue(new File(folder, "x".repeat(90) + ".mp4").exists());
        assertTrue(new File(folder, "v(1).webm").exists());

        // With the plain name gone, the taken copy number moves on to the next one.
        new File(folder, "v.webm").delete();
        ServiceController<DownloadService> again = Robolectric.buildService(DownloadService.class,
                new Intent("service_start_action").putExtra("current_download_object", objects[2])).create().startCommand(0, 1);
        waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        // Only v(1).webm is left, so this copy becomes v(2).webm, not v.webm.
        assertTrue(new File(folder, "v(2).webm").exists());
    }

    @Test
    public void aDownloadWithoutLengthOrStorageStopsWithoutTheFinishedBroadcast() throws Exception {
        // The server answers 0 bytes in chunks, with no length; then the storage is gone.
        for (DownloadObject object : new DownloadObject[]{item("chunked", 0), item("no card", 1500)}) {
            Intent intent = new Intent("service_start_action").putExtra("current_download_object", object);
            ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
            // The storage is unmounted after the first run, so only the second item finds no
            // mounted storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        }
        assertFalse(broadcastSent("intent_filter_broadcast_download_finished"));
        // The default of true means the check passes only if the flag was written as false.
        assertFalse(app.getSharedPreferences("shared_prefs_events", 0).getBoolean("shared_prefs_is_download_in_progress", true));
    }
}
