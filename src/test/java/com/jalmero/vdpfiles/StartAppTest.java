/*
 * Launches the app in Robolectric the way a launcher would and checks its first screen. launch
 * finds the launcher activity in the manifest, brings it to a visible, resumed state and drains
 * the main looper. The first test also prints the view tree and saves a PNG of the decor view, and
 * the second activates a user before launch and expects a different tab and fragment.
 */
package com.jalmero.vdpfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalmero.vdpfiles.fragment.BrowserFragment;
import com.jalmero.vdpfiles.fragment.gallery.GalleryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the activity that the manifest's launcher intent names, prints the visible
 * views and writes a screenshot to target/screenshot.png (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    /**
     * Merges any extras in extra into the launcher intent, and a null extra launches the bare
     * intent.
     */
    static FragmentActivity launch(Intent extra) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extra != null) {
            intent.putExtras(extra);
        }
        // The activity class comes from the intent's component by reflection, so the test follows
        // whatever the manifest names; asSubclass throws ClassCastException for a class that is
        // not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through creation to resumed, and visible makes its window show
        // so the decor view is laid out with a size; the cast needs the launcher to be a
        // FragmentActivity.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(launcher, intent).setup().visible().get();
        // Runs tasks posted during start-up, so committed fragments are in place when the caller
        // looks them up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void startShowsTheBottomBarAndTheGallery() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity activity = launch(null);

        View root = activity.getWindow().getDecorView();
        printViews(root, "");
        // The qualifiers give a 360 by 640 dp screen at xhdpi, two pixels per dp, so a decor view
        // that fills it is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and if target does not exist
        // the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_bar);
        assertEquals(2, bar.getMenu().size());
        assertEquals(R.id.action_finished, bar.getMenu().getItem(0).getItemId());
        assertEquals(R.id.action_processing_link, bar.getMenu().getItem(1).getItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container)
                instanceof GalleryFragment);
    }

    @Test
    public void activatedUserStartsInTheBrowser() throws Exception {
        RuntimeEnvironment.getApplication();
        new com.jalmero.vdpfiles.auth.AuthManager(RuntimeEnvironment.getApplication()).activateUser();
        FragmentActivity activity = launch(null);

        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_bar);
        assertEquals(R.id.action_processing_link, bar.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container)
                instanceof BrowserFragment);
    }

    /**
     * Walks the tree depth-first with two more spaces per level; an invisible view is skipped
     * together with all its children.
     */
    private static void printViews(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an id with
     * no resource entry, such as one from View.generateViewId, and the bare number is printed
     * instead.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
