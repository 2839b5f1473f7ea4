package com.dalmero.stycam.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import com.dalmero.stycam.R;
import com.dalmero.stycam.editor.advance.EditorActivityTest;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.ClickGuard;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1: the pre-editor as the camera starts it: save writes the picture, share hands it on. */
@RunWith(RobolectricTestRunner.class)
public class PreEditorActivityTest {

    @Test
    public void saveThenShare() throws Exception {
        stubs.shadows.MediaStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // No picture: the pre-editor refuses and closes.
        PreEditorActivity empty = Robolectric.buildActivity(PreEditorActivity.class, new Intent()).create().get();
        assertTrue(empty.isFinishing());

        File in = EditorActivityTest.makeFacePicture("preeditor_in.jpg");
        Intent intent = new Intent().setData(Uri.fromFile(in))
                .putExtra("strength", 0.7f).putExtra("blur", 0f).putExtra("vignette", 0f)
                .putExtra("brightness", 0.6f).putExtra("beauty", 0.5f).putExtra("mirror", true)
                .putExtra("cameraId", 1).putExtra("filterDegree", 0).putExtra("aspect", 0.75f)
                .putExtra("camera_start_from_what_intent", false).putExtra("deviceRotation", 0)
                .putExtra("faceRect", new RectF(0.25f, 0.2f, 0.75f, 0.8f)).putExtra("settingact_openeffect", true);
        PreEditorActivity a = Robolectric.buildActivity(PreEditorActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        File dir = new File(MediaSaver.DIRECTORY);
        int n = dir.isDirectory() ? dir.list().length : 0;
        // No storage mounted: nothing is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ClickGuard.setClicked(false);
        a.findViewById(R.id.iv_save_img).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(n, dir.isDirectory() ? dir.list().length : 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ClickGuard.setClicked(false);
        a.findViewById(R.id.iv_save_img).performClick();
        EditorActivityTest.waitFor(() -> a.savedUri != null);
        assertEquals(n + 1, dir.list().length);

        // Robolectric puts DCIM outside its external storage root; the FileProvider maps files under that root.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        a.findViewById(R.id.share_image).performClick();
        Intent[] started = new Intent[1];
        EditorActivityTest.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        Intent share = started[0];
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("shareImagePath"));
        assertEquals(dir, saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertEquals("content://com.dalmero.face.stycam.camera.provider/external/DCIM/Camera/" + saved.getName(),
                String.valueOf(share.getData()));
        assertEquals("an unchanged picture is not written twice", n + 1, dir.list().length);
    }
}
