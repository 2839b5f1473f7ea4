/*
 * Drives CameraActivity under Robolectric from the shutter to what it hands on. The tests cover
 * the pre-editor intent and its extras, a fast save into the album, the result returned to an
 * outside capture request, a two-shot collage, and the flash, delay and switch controls. Before
 * each test the camera config singleton, stored image uris and FileProvider's path cache are
 * cleared, and camera and storage permissions are granted; after each test fast save is turned off
 * again. The camera opens and captures on other threads, so each step idles the main looper in
 * short real-time slices and polls with a bound.
 */
package com.dalmero.stycam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import com.dalmero.stycam.AppSettings;
import com.melnetor.util.MediaSaver;
import stubs.shadows.MediaStoreProvider;
import android.support.v4.content.FileProvider;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.PreEditorActivity;
import com.dalmero.stycam.editor.CollageActivity;
import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.CollageManager;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Camera jobs: capture to the pre-editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * Grants through the application's shadow, so every activity built afterwards sees the
     * permissions as held.
     */
    private static void grant() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Idles the main looper while the camera opens on its own thread, until an activity starts or about 5 s passed. */
    static Intent awaitStarted(Activity activity) throws InterruptedException {
        Intent next = null;
        // 500 rounds of 10 ms looper time plus a 10 ms sleep; returns null if nothing started,
        // which callers assert against.
        for (int i = 0; i < 500 && next == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // getNextStartedActivity takes the intent off the shadow's queue, so a later call only
            // sees newer starts.
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    private static int rows(Activity activity) {
        // Counts every image row at the external images uri; only the fast-save test calls this,
        // after installing MediaStoreProvider.
        Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /**
     * Each round runs main-looper tasks due within the next 10 ms and then sleeps 10 ms so the
     * camera threads can move on; idle(50) gives about half a second of each.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** CameraConfig keeps the first test's context and preferences, FileProvider the first test's folders. */
    @Before
    public void reset() throws Exception {
        // Nulling the static instance makes the next CameraConfig.getInstance build one with this
        // test's application.
        Field instance = CameraConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops image uris an earlier shot left in AppSettings.
        AppSettings.instance().clearImageUris();
        // FileProvider keeps its path strategies in this static map; clearing it makes the next
        // lookup read this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        grant();
    }

    @Test
    public void shutterCapturesToPreEditor() throws Exception {
        // An intent with no action runs the activity as the app's own camera, not as a capture
        // service.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        // Lets the camera open and the preview start before the shutter is pressed.
        idle(50);
        activity.findViewById(R.id.takePic).performClick();
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(PreEditorActivity.class.getName(), next.getComponent().getClassName());
        Uri uri = next.getData();
        assertNotNull(uri);
        // The shot is saved as 0.jpg in the files folder before the pre-editor starts, and the uri
        // points at that file.
        assertEquals("0.jpg", uri.getLastPathSegment());
        assertTrue(new File(activity.getFilesDir(), "0.jpg").length() > 0);
        // 1 is the camera the activity opens on by default here; the switch test below sees 0
        // after switching.
        assertEquals(1, next.getIntExtra("cameraId", -1));
        assertNotNull(next.getStringExtra("filter"));
        assertTrue(next.hasExtra("strength"));
        assertTrue(next.hasExtra("filterDegree"));
    }

    /** Fast save stays on the camera and writes the rendered shot (blank pixels: GL is inert) to the album. */
    @Test
    public void fastSaveWritesTheAlbum() throws Exception {
        MediaStoreProvider.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // restore() sets this back to false after each test, so only this test takes the fast-save
        // path.
        AppSettings.instance().storeBoolean("set_faststycam", true);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        idle(50);
        // list() returns null while the album folder does not exist yet, which is counted as 0
        // below.
        String[] before = new File(MediaSaver.DIRECTORY).list();
        activity.findViewById(R.id.takePic).performClick();
        // Polls up to 500 rounds until the saved picture shows up as a row.
        for (int i = 0; i < 500 && rows(activity) < 1; i++) idle(1);
        assertEquals(1, rows(activity));
        assertEquals((before == null ? 0 : before.length) + 1, new File(MediaSaver.DIRECTORY).list().length);
        // Fast save starts no pre-editor, so the camera stays in front.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the save the camera must be back at state 1, the state the other tests wait for
        // once the preview runs.
        idle(20);
        assertEquals(1, activity.cameraState);
    }

    /** A third-party ACTION_IMAGE_CAPTURE gets the pre-editor's picture back; a cancelled edit keeps the camera. */
    @Test
    public void imageCaptureReturnsTheEditedPicture() throws Exception {
        // EXTRA_OUTPUT marks the request as an outside capture with its own output uri.
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg"));
        Intent request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, request).setup().get();
        idle(50);
        activity.findViewById(R.id.takePic).performClick();
        Intent next = awaitStarted(activity);
        // The pre-editor is told the shot came from an outside capture request.
        assertTrue(next.getBooleanExtra("camera_start_from_what_intent", false));
        // A cancelled edit leaves the camera open so the user can shoot again.
        shadowOf(activity).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        Uri edited = Uri.parse("file:///sdcard/edited.jpg");
        // Intent(null, edited) carries only the edited uri, which the camera passes back as its
        // own result.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent(null, edited));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(edited, shadowOf(activity).getResultIntent().getData());
        assertEquals("jpeg", shadowOf(activity).getResultIntent().getStringExtra("picFormat"));
    }

    /** With a two-cell collage chosen, two shots open CollageActivity with both pictures and their settings. */
    @Test
    public void collageCapturesEachCell() throws Exception {
        // Nulling CollageManager's instance makes getInstance load the collage list again with
        // this test's application.
        Field manager = CollageManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        List<CollageConfig> collages = CollageManager.getInstance(RuntimeEnvironment.getApplication()).getCollages();
        int index = 0;
        while (collages.get(index).cellCount() != 2) index++;
        // Set before the activity is built, so it opens with that collage chosen.
        CameraConfig.getInstance(RuntimeEnvironment.getApplication()).setLastCollageIndex(index);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        idle(50);
        activity.findViewById(R.id.takePic).performClick();
        // After the first shot only one cell is filled, so nothing may start yet.
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.takePic).performClick();
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
        // The collage is named by its path, and the uri and filter arrays hold one entry per cell.
        assertEquals(collages.get(index).getPath(), next.getStringExtra("collage"));
        assertEquals(2, next.getParcelableArrayExtra("uri").length);
        assertEquals(2, next.getStringArrayExtra("filter").length);
    }

    @After
    public void restore() {
        AppSettings.instance().storeBoolean("set_faststycam", false);
    }

    /** Flash, the delay timer of the more-menu (stored) and switch camera, then a delayed shot from the back camera. */
    @Test
    public void controlsStoreSettingsAndReachTheCapture() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent()).setup().get();
        idle(50);
        // The default camera before any switch.
        assertEquals(1, activity.cameraId);
        activity.findViewById(R.id.camera_btn_flash).performClick();
        // One tap moves the flash mode index from 0 to 1.
        assertEquals(1, activity.flashModeIndex);
        activity.findViewById(R.id.delay_time_image).performClick();
        // The more-menu's delay button stores 3 as the delay timer in CameraConfig.
        assertEquals(3, CameraConfig.getInstance(activity).getDelayCaptureTimer());
        activity.findViewById(R.id.camera_btn_switch).performClick();
        idle(50);
        // After the switch and a wait for the camera to reopen, the back camera 0 is active.
        assertEquals(0, activity.cameraId);
        activity.findViewById(R.id.takePic).performClick();
        idle(50);
        // The delay timer is counting down, so nothing has started yet; awaitStarted then waits
        // out the delay within its bound of about 5 s.
        assertTrue(activity.delayTimer.isCapturing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent next = awaitStarted(activity);
        assertNotNull(next);
        // The delayed shot carries the camera it was taken with, 0.
        assertEquals(0, next.getIntExtra("cameraId", -1));
    }
}
