/*
 * Tests the file manager on real files under Robolectric's external storage, reached through
 * MainActivity's all-files button. Each test starts on a fresh root listing. The helpers find rows
 * by their visible name, drive each row's popup menu and the dialogs it opens by tag, and wait for
 * new listings. A new listing counts as shown only when the container holds a new
 * FileManagerFragment instance whose current_path argument matches. The tests cover sorting,
 * opening and sharing, folder navigation, create/rename/delete checks, copy and move with numbered
 * names, and search.
 */
package com.jalmero.vdpfiles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalmero.vdpfiles.R;
import com.jalmero.vdpfiles.activity.MainActivity;
import com.jalmero.vdpfiles.activity.videoPlayer.VideoPlayerActivity;
import com.jalmero.vdpfiles.helper.FileManagerItemHelper;
import com.jalmero.vdpfiles.model.FileManagerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The file manager (gallery's "all files") and its search, on folders and files made under the
 * external storage root: root holds a.txt (300 B, oldest), b.mp4 (100 B, newest), Movies/Clips/deep.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FileManagerFragmentTest {

    /**
     * Root is Environment.getExternalStorageDirectory(), the folder every relative path in these
     * tests is resolved against.
     */
    private File root;
    private MainActivity activity;
    private ActivityController<MainActivity> controller;
    /**
     * The fragment that the last awaitListing accepted; a later listing is recognised only if it
     * is a different instance, which also covers a reload of the same path.
     */
    private Fragment shown;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        // Modified times put a.txt first, then deep.txt, then Movies, then b.mp4;
        // VideoDownloaderPro, made by the app at launch, is newer than all of them.
        file("a.txt", 300, 1_000_000_000_000L);
        file("b.mp4", 100, 1_000_000_300_000L);
        file("Movies/Clips/deep.txt", 10, 1_000_000_100_000L);
        // Movies' time is set after deep.txt is written, because creating entries inside a folder
        // updates the folder's own time.
        new File(root, "Movies").setLastModified(1_000_000_200_000L);
        // The tall screen set in @Config lets every row be laid out, and the name helpers only
        // read laid-out children.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        // The system's answer to the write permission asked for in onCreate.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A condition that never holds turns waitFor into a fixed wait: ten idles about 20 ms
        // apart.
        waitFor(() -> false, 10);
        activity.findViewById(R.id.allFiles).performClick();
        awaitListing("");
    }

    private File file(String path, int size, long modified) throws Exception {
        File f = new File(root, path);
        // Parent folders are made first, so nested paths such as Movies/Clips/deep.txt work in one
        // call.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // The time is set after the write, since writing the bytes updates it.
        f.setLastModified(modified);
        return f;
    }

    /**
     * Idles before each check and returns true as soon as the condition holds; it returns false
     * after the given number of rounds, leaving the caller to decide whether that fails.
     */
    private static boolean waitFor(BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    /** Waits for a new listing of the folder (relative path) and returns its names in shown order. */
    private List<String> awaitListing(String path) throws InterruptedException {
        // 1000 rounds of about 20 ms give up to about twenty seconds for the background listing.
        assertTrue("listing of '" + path + "'", waitFor(() -> current() instanceof FileManagerFragment && current() != shown
                && current().getView() != null && path.equals(current().getArguments().getString("current_path")), 1000));
        shown = current();
        // The extra idles let the fragment replacement finish; the container must then hold one
        // view, so the old listing is gone.
        waitFor(() -> false, 3);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.frame_layout_fragment_container)).getChildCount());
        return names(R.id.recycler_view_files);
    }

    private List<String> names(int recyclerId) {
        RecyclerView rv = current().requireView().findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            // Path-bar entries are TextViews themselves, while file rows keep their name in
            // text_view_name; both kinds are read the same way.
            names.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.text_view_name))).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        RecyclerView rv = current().requireView().findViewById(R.id.recycler_view_files);
        // On the search screen the files list is absent, so rows are looked up among the search
        // results.
        if (rv == null) rv = current().requireView().findViewById(R.id.recycler_view_found_files);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if (((TextView) child.findViewById(R.id.text_view_name)).getText().toString().equals(name)) return child;
        }
        // An AssertionError names the missing row, so the failure reads as a test failure.
        throw new AssertionError("no row " + name);
    }

    private void menu(String name, int action) {
        row(name).findViewById(R.id.view_click_area_menu).performClick();
        // Triggers the popup's item directly, the same path a tap on the item takes.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(action, 0);
        ShadowLooper.idleMainLooper();
    }

    private void sort(int action) throws InterruptedException {
        current().requireView().findViewById(R.id.image_view_sort).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(action, 0);
        waitFor(() -> false, 2);
    }

    private View dialog(String tag) {
        ShadowLooper.idleMainLooper();
        // The cast and requireView fail fast if no dialog with the tag is showing.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    private void ok(View dialog, int editText, String text) {
        ((EditText) dialog.findViewById(editText)).setText(text);
        dialog.findViewById(R.id.text_view_ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheFolderAndSortsIt() throws Exception {
        // The default order is newest first: VideoDownloaderPro, b.mp4, Movies, then the oldest,
        // a.txt.
        assertEquals(Arrays.asList("VideoDownloaderPro", "b.mp4", "Movies", "a.txt"), names(R.id.recycler_view_files));
        // A 300-byte file shows as 0.1 Mb; the 10-byte deep.txt in the search test shows the same.
        // Folders show no size at all.
        assertEquals("0.1 Mb \u2022", ((TextView) row("a.txt").findViewById(R.id.text_view_size)).getText().toString());
        assertTrue(((TextView) row("a.txt").findViewById(R.id.text_view_modified_date)).getText().toString().startsWith("Modified "));
        assertEquals(View.GONE, row("Movies").findViewById(R.id.text_view_size).getVisibility());

        sort(R.id.action_sort_by_name);
        // Name order ignores case, so Movies sorts after b.mp4; picking the same key again
        // reverses the order.
        assertEquals(Arrays.asList("a.txt", "b.mp4", "Movies", "VideoDownloaderPro"), names(R.id.recycler_view_files));
        sort(R.id.action_sort_by_name);
        assertEquals(Arrays.asList("VideoDownloaderPro", "Movies", "b.mp4", "a.txt"), names(R.id.recycler_view_files));
        // The first size pick puts the folders ahead of b.mp4 (100 B) and a.txt (300 B); the
        // second pick reverses that exactly.
        sort(R.id.action_sort_by_size);
        assertEquals(Arrays.asList("VideoDownloaderPro", "Movies", "b.mp4", "a.txt"), names(R.id.recycler_view_files));
        sort(R.id.action_sort_by_size);
        assertEquals(Arrays.asList("a.txt", "b.mp4", "VideoDownloaderPro", "Movies"), names(R.id.recycler_view_files));
        // Switching from size to modified and picking it again gives oldest first: a.txt, Movies,
        // b.mp4, VideoDownloaderPro.
        sort(R.id.action_sort_by_file_modified);
        sort(R.id.action_sort_by_file_modified);
        assertEquals(Arrays.asList("a.txt", "Movies", "b.mp4", "VideoDownloaderPro"), names(R.id.recycler_view_files));
        // The last sort choice is stored in shared_prefs_sorting and reads back as 1 here.
        assertEquals(1, activity.getSharedPreferences("shared_prefs_events", 0).getInt("shared_prefs_sorting", -1));
    }

    @Test
    public void opensPlaysAndSharesFilesAndGoesToMyDownloads() throws Exception {
        row("b.mp4").findViewById(R.id.view_click_area_item).performClick();
        // An mp4 opens the app's own player, with the tapped item as the first entry of the files
        // extra.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("b.mp4", ((FileManagerItem) play.getParcelableArrayListExtra("files").get(0)).getName());

        row("a.txt").findViewById(R.id.view_click_area_item).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/*", view.getType());
        // Other files open with ACTION_VIEW, a MIME type derived from the extension, and a content
        // URI under the app's provider authority.
        assertEquals("content://com.jalmero.vdpfiles.provider/external_files/a.txt", view.getData().toString());
        // The helper's mapping is checked on a zip item directly, with no file on disk.
        assertEquals("application/zip", new FileManagerItemHelper().getType(new FileManagerItem("a.zip", 0, "", "", "zip", 0, 0, null)));

        menu("a.txt", R.id.action_share);
        // Sharing starts a chooser, and the real ACTION_SEND rides in EXTRA_INTENT with the same
        // content URI as the view intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));

        current().requireView().findViewById(R.id.my_downloads).performClick();
        // My downloads replaces the file manager with GalleryFragment.
        assertTrue(waitFor(() -> current() instanceof com.jalmero.vdpfiles.fragment.gallery.GalleryFragment, 50));
    }

    @Test
    public void opensSubFoldersAndGoesBackUp() throws Exception {
        row("Movies").findViewById(R.id.view_click_area_item).performClick();
        assertEquals(Arrays.asList("Clips"), awaitListing("Movies"));
        assertEquals("Movies", ((TextView) current().requireView().findViewById(R.id.text_view_current_folder)).getText().toString());
        row("Clips").findViewById(R.id.view_click_area_item).performClick();
        assertEquals(Arrays.asList("deep.txt"), awaitListing("Movies/Clips"));
        // The path bar lists each level in upper case with a trailing space, with " " separators
        // between levels.
        assertEquals(Arrays.asList("HOME ", " ", "MOVIES ", " ", "CLIPS "), names(R.id.recycler_view_directory_path_elements));

        // The arrow goes up one level; back from Movies then reaches the root, which again has
        // four entries.
        current().requireView().findViewById(R.id.image_view_arrow_previous).performClick();
        awaitListing("Movies");
        activity.onBackPressed();
        assertEquals(4, awaitListing("").size());
        // The screen name is shown only on the root listing.
        assertEquals(View.VISIBLE, current().requireView().findViewById(R.id.text_view_screen_name).getVisibility());

        row("Movies").findViewById(R.id.view_click_area_item).performClick();
        awaitListing("Movies");
        RecyclerView path = current().requireView().findViewById(R.id.recycler_view_directory_path_elements);
        // The first path entry (HOME) jumps straight back to the root.
        path.getChildAt(0).performClick();
        awaitListing("");
    }

    @Test
    public void createsRenamesAndDeletesWithTheirNameChecks() throws Exception {
        current().requireView().findViewById(R.id.image_view_create_directory).performClick();
        View create = dialog("dialog_fragment_tag_create_directory");
        // Empty and existing names are refused with a toast, and the dialog stays open for the
        // next try.
        ok(create, R.id.edit_text_directory_name, "");
        assertEquals("The folder name cannot be empty", ShadowToast.getTextOfLatestToast());
        ok(create, R.id.edit_text_directory_name, "Movies");
        assertEquals("A folder with this name already exists", ShadowToast.getTextOfLatestToast());
        ok(create, R.id.edit_text_directory_name, "New");
        // A valid name makes the directory on disk and reloads the listing with it.
        assertTrue(awaitListing("").contains("New"));
        assertTrue(new File(root, "New").isDirectory());

        menu("a.txt", R.id.action_rename);
        View rename = dialog("dialog_fragment_tag_rename_file");
        assertEquals("a.txt", ((EditText) rename.findViewById(R.id.edit_text_file_name)).getText().toString());
        // The rename field starts with the current name; a name another file already has is
        // refused.
        ok(rename, R.id.edit_text_file_name, "b.mp4");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        // Characters such as * and ! are dropped, so "c*!.txt" becomes c.txt; the unchanged
        // 300-byte length shows it is the same file, renamed.
        ok(rename, R.id.edit_text_file_name, "c*!.txt");
        assertTrue(awaitListing("").contains("c.txt"));
        assertFalse(new File(root, "a.txt").exists());
        assertEquals(300, new File(root, "c.txt").length());

        menu("b.mp4", R.id.action_delete);
        dialog("dialog_fragment_tag_confirm_delete").findViewById(R.id.text_view_delete).performClick();
        waitFor(() -> false, 3);
        assertFalse(new File(root, "b.mp4").exists());
        assertFalse(names(R.id.recycler_view_files).contains("b.mp4"));

        // A folder goes with all it holds, sub-folders included.
        menu("Movies", R.id.action_delete);
        dialog("dialog_fragment_tag_confirm_delete").findViewById(R.id.text_view_delete).performClick();
        waitFor(() -> false, 3);
        assertFalse(new File(root, "Movies").exists());
        assertFalse(names(R.id.recycler_view_files).contains("Movies"));

        // A rotation while the question is open closes it, as its listener is gone.
        menu("c.txt", R.id.action_delete);
        ShadowLooper.idleMainLooper();
        // The delete question is still open when the activity is recreated.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("dialog_fragment_tag_confirm_delete"));
    }

    @Test
    public void copiesAndMovesIntoAnotherFolderWithTheNumberedNameOnAClash() throws Exception {
        file("clip.mp4", 50, 1_000_000_400_000L);
        // Same name in root and in Movies so the copy clashes; visiting Movies and going back
        // reloads the root listing, which then shows the new clip.mp4.
        file("Movies/clip.mp4", 7, 1_000_000_400_000L);
        row("Movies").findViewById(R.id.view_click_area_item).performClick();
        awaitListing("Movies");
        current().requireView().findViewById(R.id.image_view_arrow_previous).performClick();
        awaitListing("");

        menu("clip.mp4", R.id.action_copy_to);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint_layout_copy).getVisibility());
        // While a copy is pending, the copy bar shows and row menus are hidden, so no other action
        // can start.
        assertEquals(View.GONE, row("a.txt").findViewById(R.id.image_view_menu).getVisibility());
        row("Movies").findViewById(R.id.view_click_area_item).performClick();
        awaitListing("Movies");
        activity.findViewById(R.id.text_view_copy).performClick();
        // The clash gives clip(1).mp4 with the root file's 50 bytes, while the 7-byte clip.mp4 in
        // Movies and the root original both stay.
        assertTrue(awaitListing("Movies").contains("clip(1).mp4"));
        assertEquals(50, new File(root, "Movies/clip(1).mp4").length());
        assertTrue(new File(root, "clip.mp4").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.constraint_layout_copy).getVisibility());
        assertEquals(View.VISIBLE, row("clip(1).mp4").findViewById(R.id.image_view_menu).getVisibility());

        current().requireView().findViewById(R.id.image_view_arrow_previous).performClick();
        awaitListing("");
        menu("b.mp4", R.id.action_move_to);
        // Move uses its own paste bar; pasting in Movies removes the root file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint_layout_paste).getVisibility());
        row("Movies").findViewById(R.id.view_click_area_item).performClick();
        awaitListing("Movies");
        activity.findViewById(R.id.text_view_paste).performClick();
        assertTrue(awaitListing("Movies").contains("b.mp4"));
        assertFalse(new File(root, "b.mp4").exists());

        // A folder moves with its sub-folders, and its source goes.
        current().requireView().findViewById(R.id.image_view_arrow_previous).performClick();
        awaitListing("");
        menu("Movies", R.id.action_move_to);
        row("VideoDownloaderPro").findViewById(R.id.view_click_area_item).performClick();
        awaitListing("VideoDownloaderPro");
        activity.findViewById(R.id.text_view_paste).performClick();
        assertTrue(awaitListing("VideoDownloaderPro").contains("Movies"));
        // The moved folder keeps its nested content (Clips/deep.txt), and the old Movies is gone.
        assertTrue(new File(root, "VideoDownloaderPro/Movies/Clips/deep.txt").exists());
        assertFalse(new File(root, "Movies").exists());

        // A numbered copy without the plain name is not taken over: the next number is.
        file("Numbered/clip(1).mp4", 3, 1_000_000_400_000L);
        // copyFileOrDirectory returns the name it used: clip(1).mp4 is taken in Numbered, so
        // clip(2).mp4 is chosen even though clip.mp4 itself is absent there; the 3-byte
        // clip(1).mp4 is left as it was.
        assertEquals("clip(2).mp4", FileManagerFragment.copyFileOrDirectory(new File(root, "clip.mp4").getPath(), root + "/Numbered"));
        assertEquals(3, new File(root, "Numbered/clip(1).mp4").length());
    }

    @Test
    public void searchFindsAFileInASubFolderAndGoesToItsFolder() throws Exception {
        current().requireView().findViewById(R.id.image_view_search).performClick();
        // The search button replaces the listing with SearchFragment; the wait also requires its
        // view to exist.
        assertTrue(waitFor(() -> current() instanceof SearchFragment && current().getView() != null, 50));
        EditText query = current().requireView().findViewById(R.id.edit_text_search);
        query.setText("d");
        // A one-letter query leaves the results hidden.
        assertEquals(View.GONE, current().requireView().findViewById(R.id.recycler_view_found_files).getVisibility());
        query.setText("deep");
        // A longer query searches subfolders too and finds deep.txt two levels down.
        assertTrue(waitFor(() -> current().requireView().findViewById(R.id.recycler_view_found_files).getVisibility() == View.VISIBLE
                && !names(R.id.recycler_view_found_files).isEmpty(), 1000));
        assertEquals(Arrays.asList("deep.txt"), names(R.id.recycler_view_found_files));
        assertEquals("0.1 Mb \u2022", ((TextView) row("deep.txt").findViewById(R.id.text_view_size)).getText().toString());

        menu("deep.txt", R.id.action_go_to_folder);
        // Go to folder opens the result's own folder, Movies/Clips.
        assertEquals(Arrays.asList("deep.txt"), awaitListing("Movies/Clips"));

        // A renamed result keeps acting on its file: delete removes it under the new name.
        current().requireView().findViewById(R.id.image_view_search).performClick();
        assertTrue(waitFor(() -> current() instanceof SearchFragment && current().getView() != null, 50));
        ((EditText) current().requireView().findViewById(R.id.edit_text_search)).setText("deep");
        assertTrue(waitFor(() -> names(R.id.recycler_view_found_files).contains("deep.txt"), 1000));
        // A name taken in the file's folder is refused, though that file is not among the results.
        file("Movies/Clips/other.txt", 5, 1_000_000_100_000L);
        menu("deep.txt", R.id.action_rename);
        ok(dialog("dialog_fragment_tag_rename_file"), R.id.edit_text_file_name, "other.txt");
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        // The refused rename leaves the existing 5-byte other.txt untouched; it is then removed so
        // the next name is free.
        assertEquals(5, new File(root, "Movies/Clips/other.txt").length());
        new File(root, "Movies/Clips/other.txt").delete();
        ok(dialog("dialog_fragment_tag_rename_file"), R.id.edit_text_file_name, "quiz.txt");
        // The results list shows the new name in place.
        assertTrue(waitFor(() -> names(R.id.recycler_view_found_files).contains("quiz.txt"), 50));
        menu("quiz.txt", R.id.action_delete);
        dialog("dialog_fragment_tag_confirm_delete").findViewById(R.id.text_view_delete).performClick();
        ShadowLooper.idleMainLooper();
        // After quiz.txt is deleted, Movies/Clips is empty, which shows the delete reached the
        // renamed file.
        assertEquals(0, new File(root, "Movies/Clips").list().length);
        activity.onBackPressed();
        // The storage permission result is delivered again after back.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Back leaves search and returns to the folder listing last shown, Movies/Clips.
        awaitListing("Movies/Clips");
    }
}
