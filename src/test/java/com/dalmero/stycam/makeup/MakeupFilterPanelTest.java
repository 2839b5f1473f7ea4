package com.dalmero.stycam.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import com.melnetor.collage.CollageManager;
import com.melnetor.gallery.GalleryActivity;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** J5: the makeup camera's own controls (MakeupFilterPanel): no filter, beauty or collage buttons; gallery. */
@RunWith(RobolectricTestRunner.class)
public class MakeupFilterPanelTest {

    @Test
    public void galleryKeepsTheMakeupChoice() throws Exception {
        // CameraConfig and FileProvider keep an earlier test's context and folders.
        Field instance = CameraConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Without the camera permission no preview image ever comes, and CameraActivity's poll for it
        // (message 32769) re-posts itself at once: setup(), which idles the main looper, would never return.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent start = new Intent().putExtra("makeup_resfolder_name", "rose");
        MKCameraActivity a = Robolectric.buildActivity(MKCameraActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, a.findViewById(R.id.ctfilter).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ctpercent).getVisibility());
        assertEquals(0f, a.filterView.getBeauty(), 0f);
        // The collage strip lists the collages and keeps the first.
        RecyclerView collages = a.findViewById(R.id.collage_recyclerView_view);
        int n = CollageManager.getInstance(a).getCollages().size();
        assertEquals(n, collages.getAdapter().getItemCount());
        assertEquals(CollageManager.getInstance(a).getCollages().get(0).getName(), a.collageConfig.getName());

        a.findViewById(R.id.ctphoto).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(4610, gallery.requestCode);
        assertTrue(gallery.intent.getBooleanExtra("fromMKCamera", false));
        assertEquals("rose", gallery.intent.getStringExtra("makeup_resfolder_name"));
        // The gallery's editor was left for the home screen: the camera passes that on and closes.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("toback", "com.dalmero.stycam.MainActivity"));
        assertTrue(a.isFinishing());
        assertEquals("com.dalmero.stycam.MainActivity", shadowOf(a).getResultIntent().getStringExtra("toback"));
    }
}
