package com.dalmero.stycam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.PreEditorActivity;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Camera jobs: capture to the pre-editor (J2). */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private static void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Idles the main looper while the camera opens on its own thread, until an activity starts or about 5 s passed. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void shutterCapturesToPreEditor() throws Exception {
        grant();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        idle(50);
        activity.findViewById(R.id.takePic).performClick();
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        Uri uri = next.getData();
        assertNotNull(uri);
        assertEquals("0.jpg", uri.getLastPathSegment());
        assertTrue(new File(activity.getFilesDir(), "0.jpg").length() > 0);
        assertEquals(1, next.getIntExtra("cameraId", -1));
        assertNotNull(next.getStringExtra("filter"));
        assertTrue(next.hasExtra("strength"));
        assertTrue(next.hasExtra("filterDegree"));
    }
}
