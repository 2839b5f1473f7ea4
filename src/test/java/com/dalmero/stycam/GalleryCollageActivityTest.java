/*
 * Runs the collage flow of GalleryCollageActivity with native graphics. Three solid-colour photos
 * are added through MediaStoreProvider and two are picked. A two-photo template is chosen, and
 * saving writes one new file to MediaSaver.DIRECTORY, whose pixels show where each photo went. The
 * top-bar button then starts ShareActivity with the saved path. A separate test checks that
 * recreation keeps a single GalleryFragment. The helpers lay out the window by hand and poll while
 * the app's worker threads load images.
 */
package com.dalmero.stycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cydelor.collage.CollageListItemView;
import com.cydelor.gallery.widget.PhotoView;
import com.dalmero.stycam.collage.GalleryFragment;
import com.dalmero.stycam.editor.CollageActivityTest;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.shadows.MediaStoreProvider;

/** Collage from the gallery: pick photos, choose a template, save, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryCollageActivityTest {

    /**
     * Lays out the decor view again on every call, at 480x800. Views added since the last call
     * then get a size, and their shown state is current before they are collected.
     */
    private static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    /**
     * Walks the tree depth-first, parents before children, so the list follows layout order.
     * photos.get(0) is therefore the first cell of the grid.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // isShown also rules out views whose ancestors are hidden.
        if (type.isInstance(view) && view.isShown()) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Idles the main looper while the app's worker threads run, until found or about 10 s passed. */
    private static <T extends View> List<T> await(Activity activity, Class<T> type, int count) throws InterruptedException {
        // Returns what it found even if that is fewer than count. The callers assert the size
        // themselves.
        List<T> views = shown(activity, type);
        for (int i = 0; i < 1000 && views.size() < count; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            views = shown(activity, type);
        }
        return views;
    }

    /**
     * Uses the same polling as await and returns null if nothing has started by the end.
     */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Recreated (a rotation), the activity keeps the one restored gallery instead of adding a second over it. */
    @Test
    public void recreationKeepsOneGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate() destroys the activity and rebuilds it from saved state, which restores the
        // gallery fragment. Exactly one afterwards means the activity does not add a second.
        GalleryCollageActivity activity = Robolectric.buildActivity(GalleryCollageActivity.class).setup().recreate().get();
        // Lets pending fragment transactions commit before the fragments are counted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        int galleries = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) galleries++;
        }
        assertEquals(1, galleries);
    }

    @Test
    public void picksTwoPhotosChoosesATemplateSavesAndShares() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider.install();
        File album = new File(MediaSaver.DIRECTORY);
        // Timestamps are in seconds and 10 s apart, so red is the newest, then blue, then green.
        // The pixel checks below expect the first two cells to hold red and blue.
        long now = System.currentTimeMillis() / 1000;
        MediaStoreProvider.addPicture(album, "red.jpg", 60, 80, Color.RED, now);
        MediaStoreProvider.addPicture(album, "blue.jpg", 60, 80, Color.BLUE, now - 10);
        MediaStoreProvider.addPicture(album, "green.jpg", 60, 80, Color.GREEN, now - 20);

        GalleryCollageActivity activity = Robolectric.buildActivity(GalleryCollageActivity.class).setup().visible().get();
        List<PhotoView> photos = await(activity, PhotoView.class, 3);
        assertEquals(3, photos.size());
        TextView confirm = activity.findViewById(R.id.two_btn_right);
        // Confirm stays disabled until two photos are selected.
        assertFalse(confirm.isEnabled());
        photos.get(0).performClick();
        photos.get(1).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();

        // the two-photo templates; the first is applied at once, the user picks the vertical one
        List<CollageListItemView> templates = await(activity, CollageListItemView.class, 2);
        assertEquals(2, templates.size());
        for (CollageListItemView item : templates) {
            List<TextView> labels = new ArrayList<>();
            collect(item, TextView.class, labels);
            // The first TextView in each item is its template name, and only "2_1_v" is clicked.
            if ("2_1_v".equals(labels.get(0).getText().toString())) item.performClick();
        }
        // Listing the album before saving lets awaitSaved return only the new files. Exactly one
        // is expected.
        List<String> before = Arrays.asList(album.list());
        activity.findViewById(R.id.iv_save_img).performClick();
        File[] files = CollageActivityTest.awaitSaved(album, before);
        File saved = files.length == 1 ? files[0] : null;
        assertNotNull(saved);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Bitmap collage = BitmapFactory.decodeFile(saved.getAbsolutePath());
        // Samples a quarter and three quarters of the way across, at mid height. With the vertical
        // split, the first pick fills the left half and the second the right. The thresholds
        // (above 200, below 60) allow for colour shifts from scaling and encoding.
        int left = collage.getPixel(collage.getWidth() / 4, collage.getHeight() / 2);
        int right = collage.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 2);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        activity.findViewById(R.id.iv_topbar_jump).performClick();
        Intent share = awaitStarted(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), share.getStringExtra("shareImagePath"));
        // The share intent carries the saved file's path and 3 in shareActivityCallFromCollage.
        assertEquals(3, share.getIntExtra("shareActivityCallFromCollage", 0));
    }
}
