/*
 * Drives the image browser over one media store bucket named by the hash of its lower-cased folder
 * path. Pictures are added to a stubbed store and the gallery loader singleton is cleared so it
 * reads them afresh; the browser then pages, shares, edits and deletes through its buttons. A
 * second test shows that a bucket with nothing in it finishes the browser at start.
 */
package com.melnetor.gallery.imgbrowse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.dalmero.stycam.editor.advance.EditorActivity;
import com.melnetor.gallery.GalleryQuery;
import com.melnetor.util.ClickGuard;
import com.melnetor.share.ShareActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.shadows.MediaStoreProvider;

/** The image browser over one media store bucket. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseImgActivityTest {

    /**
     * The extras name the bucket id, the starting page and whether the browser was opened from the
     * camera, which changes where edit leads.
     */
    private static BrowseImgActivity open(int bucket, int index, boolean fromCamera) {
        Intent intent = new Intent().putExtra("img_list_dir", bucket).putExtra("index", index).putExtra("isFromCamera", fromCamera);
        return Robolectric.buildActivity(BrowseImgActivity.class, intent).setup().get();
    }

    private static void tap(BrowseImgActivity activity, int id) {
        // The click guard flag is cleared before every tap, so each tap starts with it reset
        // rather than following on the last one.
        ClickGuard.setClicked(false);
        activity.findViewById(id).performClick();
    }

    @Test
    public void pagesSharesEditsAndDeletes() throws Exception {
        MediaStoreProvider.install();
        // the gallery's loader keeps the buckets an earlier gallery run loaded
        org.robolectric.util.ReflectionHelpers.setStaticField(GalleryQuery.class, "instance", null);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        long now = System.currentTimeMillis() / 1000;
        List<String> paths = new ArrayList<>();
        // Dates now, now-1 and now-2 seconds order the pages b0, b1, b2.
        for (int i = 0; i < 3; i++) paths.add(MediaStoreProvider.addPicture(dir, "b" + i + ".jpg", 32, 24, 0xff3060a0 + i, now - i));
        int bucket = dir.getAbsolutePath().toLowerCase().hashCode();

        BrowseImgActivity browser = open(bucket, 1, false);
        ViewPager pager = browser.findViewById(R.id.pager_img);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Page 2 is b2, so share and edit below both name that file.
        pager.setCurrentItem(2);
        tap(browser, R.id.ibtn_share);
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(paths.get(2), share.getStringExtra("shareImagePath"));
        // Share passes the path and 5 under "shareActivityCallFromBrowseimage"; edit passes the
        // file URI and 4 under "shareActivityCallFromBrowse".
        assertEquals(5, share.getIntExtra("shareActivityCallFromBrowseimage", 0));
        tap(browser, R.id.ibtn_editor);
        Intent edit = shadowOf(browser).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getData().getPath().endsWith("/b2.jpg"));
        assertEquals(4, edit.getIntExtra("shareActivityCallFromBrowse", 0));

        // delete the page shown: the file and its row go, the pager keeps the others
        tap(browser, R.id.ibtn_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.back_dialog_confirm).performClick();
        assertFalse(new File(paths.get(2)).exists());
        assertEquals(2, pager.getAdapter().getCount());
        // With b2 gone the pager holds b0 and b1 and stays on index 1, now b1.
        assertEquals(1, pager.getCurrentItem());

        // a file removed behind the browser's back: no share, a toast
        new File(paths.get(1)).delete();
        tap(browser, R.id.ibtn_share);
        assertEquals(browser.getString(R.string.edt_tst_load_failed), ShadowToast.getTextOfLatestToast());

        // opened from the camera, edit goes to the quick editor
        BrowseImgActivity fromCamera = open(bucket, 0, true);
        tap(fromCamera, R.id.ibtn_editor);
        Intent pre = shadowOf(fromCamera).getNextStartedActivity();
        assertEquals(PreEditorActivity.class.getName(), pre.getComponent().getClassName());
        assertTrue(pre.getBooleanExtra("isFromCamera", false));
        assertEquals(4, pre.getIntExtra("shareActivityCallFromGallery", 0));
        // The camera button returns type 2 under "shareActivityReturnType", as the gallery's
        // camera tile does.
        tap(fromCamera, R.id.iv_camera);
        assertEquals(2, shadowOf(fromCamera).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void anEmptyMediaStoreClosesTheBrowser() throws InterruptedException {
        MediaStoreProvider.install();
        // the gallery's loader, which the browser reads, has loaded the empty store
        GalleryQuery loader = GalleryQuery.getInstance(RuntimeEnvironment.getApplication());
        // reload is asynchronous; the loop idles the looper up to 500 times until the loader
        // reports no buckets.
        loader.reload();
        for (int i = 0; i < 500 && !loader.getBuckets().isEmpty(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // With no buckets, bucket 0 has no pages and the browser finishes during setup.
        assertTrue(open(0, 1, false).isFinishing());
    }
}
