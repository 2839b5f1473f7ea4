/*
 * Starts the makeup camera with a chosen makeup folder, presses the shutter and checks the intent
 * it sends to MakeupActivity. prepareCamera must run before the activity is built. After setup the
 * test idles and sleeps in 10 ms steps. It first waits about half a second for the preview, then
 * tries up to 500 rounds until an activity start appears.
 */
package com.dalmero.stycam.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import com.dalmero.stycam.R;
import com.dalmero.stycam.camera.CameraConfig;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The makeup camera hands its shot and the chosen makeup package to MakeupActivity. */
@RunWith(RobolectricTestRunner.class)
public class MKCameraActivityTest {

    /**
     * CameraConfig and FileProvider keep an earlier test's context and folders. Without the camera
     * permission no preview image ever comes, and CameraActivity's poll for it (message 32769)
     * re-posts itself at once: setup(), which idles the main looper, would never return.
     */
    static void prepareCamera() throws Exception {
        // The CameraConfig singleton is cleared by reflection, so the next one is made in this
        // test's context.
        Field instance = CameraConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Emptying the static sCache map makes FileProvider look up its paths again against the
        // current Application.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void shutterOpensMakeupEditor() throws Exception {
        prepareCamera();
        Intent start = new Intent().putExtra("makeup_resfolder_name", "lipstick_red");
        MKCameraActivity activity = Robolectric.buildActivity(MKCameraActivity.class, start).setup().get();
        // Fifty rounds of looper time and wall time let preview frames arrive before the shutter
        // is pressed.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        activity.findViewById(R.id.takePic).performClick();
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MakeupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("lipstick_red", next.getStringExtra("makeup_resfolder_name"));
        // The camera passes 1 in share_from_activity and the shot's file path in path, and that
        // file must not be empty.
        assertEquals(1, next.getIntExtra("share_from_activity", 0));
        assertTrue(new File(next.getStringExtra("path")).length() > 0);
    }
}
