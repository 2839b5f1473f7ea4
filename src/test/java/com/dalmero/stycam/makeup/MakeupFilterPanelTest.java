/*
 * Drives the makeup camera end to end under Robolectric. It starts MKCameraActivity with a makeup
 * folder extra, then checks that the filter and percent controls are hidden, that beauty is zero,
 * and that the collage strip mirrors CollageManager's list with the first entry chosen. It then
 * follows the photo button into the gallery and back. The camera must be prepared before the
 * activity is built, and the looper is idled so posted setup runs before any view is read.
 */
package com.dalmero.stycam.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.dalmero.stycam.R;
import com.melnetor.collage.CollageManager;
import com.melnetor.gallery.GalleryActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The makeup camera's own controls (MakeupFilterPanel): no filter, beauty or collage buttons; gallery. */
@RunWith(RobolectricTestRunner.class)
public class MakeupFilterPanelTest {

    @Test
    public void galleryKeepsTheMakeupChoice() throws Exception {
        // Runs before the activity is built, because the activity's setup reads the camera state
        // this prepares.
        MKCameraActivityTest.prepareCamera();

        Intent start = new Intent().putExtra("makeup_resfolder_name", "rose");
        MKCameraActivity a = Robolectric.buildActivity(MKCameraActivity.class, start).setup().get();
        // Half a second of main-looper time lets posted layout and strip loading finish, so the
        // views checked below hold their final state.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, a.findViewById(R.id.ctfilter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ctpercent).getVisibility());
        assertEquals(0f, a.filterView.getBeauty(), 0f);
        // The collage strip lists the collages and keeps the first.
        RecyclerView collages = a.findViewById(R.id.collage_recyclerView_view);
        // The strip's item count must equal CollageManager's list size, so every collage appears
        // and none is filtered out.
        int n = CollageManager.getInstance(a).getCollages().size();
        assertEquals(n, collages.getAdapter().getItemCount());
        assertEquals(CollageManager.getInstance(a).getCollages().get(0).getName(), a.collageConfig.getName());

        a.findViewById(R.id.ctphoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(4610, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra("fromMKCamera", false));
        // The folder name given at start is passed on to the gallery, which is how the makeup
        // choice survives the round trip.
        assertEquals("rose", gallery.intent.getStringExtra("makeup_resfolder_name"));
        // The gallery's editor was left for the home screen: the camera passes that on and closes.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.dalmero.stycam.MainActivity"));
        // A RESULT_OK answer carrying toback makes the camera finish and copy that extra into its
        // own result, so the request reaches the screen that opened the camera.
        assertTrue(a.isFinishing());
        assertEquals("com.dalmero.stycam.MainActivity", shadowOf(a).getResultIntent().getStringExtra("toback"));
    }
}
