package com.dalmero.stycam.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dalmero.stycam.R;
import com.melnetor.collage.CollageConfig;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.MediaSaver;
import java.io.File;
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

/** The collage composer (editor J2) as the camera's collage capture starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    private static Intent capture(String collage, Uri... uris) {
        int n = uris.length;
        return new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("collage", collage).putExtra("uri", uris).putExtra("filter", new String[n])
                .putExtra("strength", new float[n]).putExtra("blur", new float[n]).putExtra("vignette", new float[n])
                .putExtra("brightness", new float[n]).putExtra("beauty", new float[n]).putExtra("mirror", new boolean[n])
                .putExtra("filterDegree", new int[n]).putExtra("cameraId", new int[n]).putExtra("faceRect", new Parcelable[n])
                .putExtra("emoji", new CollageConfig(RuntimeEnvironment.getApplication(), collage).getEmojis());
    }

    /** Idles the main looper while the app's threads run, until a new picture is written whole (about 10 s at most). */
    public static File[] awaitSaved(File album, List<String> before) throws InterruptedException {
        File[] saved = new File[0];
        for (int i = 0; i < 1000 && saved.length == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            saved = album.listFiles((dir, name) -> name.startsWith("IMG_") && !before.contains(name) && decodes(new File(dir, name)));
        }
        return saved;
    }

    private static boolean decodes(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options) != null;
    }

    @Test
    public void composesSavesSharesAndRetakesACell() throws Exception {
        MediaStoreProvider.install();
        // a caller's file uris (an earlier capture) would be overwritten instead of a new picture
        com.dalmero.stycam.AppSettings.instance().clearImageUris();
        File album = new File(MediaSaver.DIRECTORY);
        long now = System.currentTimeMillis() / 1000;
        Uri red = Uri.fromFile(new File(MediaStoreProvider.addPicture(album, "s0.jpg", 60, 80, Color.RED, now)));
        Uri blue = Uri.fromFile(new File(MediaStoreProvider.addPicture(album, "s1.jpg", 60, 80, Color.BLUE, now)));
        // the composer's worker thread must not die (on a device that ends the app)
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, capture("collage/2_1_v", red, blue))
                .setup().visible().get();

        List<String> before = Arrays.asList(album.list());
        // the processing thread starts once the GL surface is there; a save before that does nothing
        for (int i = 0; i < 500 && org.robolectric.util.ReflectionHelpers.getField(activity, "saveThread") == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        activity.findViewById(R.id.iv_save_img).performClick();
        File[] saved = awaitSaved(album, before);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash[0]);
        assertEquals(1, saved.length);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        int left = collage.getPixel(collage.getWidth() / 4, collage.getHeight() / 3);
        int right = collage.getPixel(collage.getWidth() * 3 / 4, collage.getHeight() / 3);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);

        Intent share = null;
        for (int i = 0; i < 1000 && share == null; i++) {
            if (i % 50 == 0) activity.findViewById(R.id.share_image).performClick();
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("shareImagePath").startsWith(MediaSaver.DIRECTORY + "/IMG_"));

        // a tap on the right cell asks the camera to retake that photo
        View cells = activity.findViewById(R.id.collage_view);
        float x = cells.getWidth() * 3 / 4f, y = cells.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("replace", -1));
        assertEquals("com.dalmero.stycam.camera.CameraActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }

    @Test
    public void aPictureThatCannotBeReadEndsTheComposer() throws Exception {
        MediaStoreProvider.install();
        File missing = new File(MediaSaver.DIRECTORY, "gone.jpg");
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class,
                capture("collage/2_1_v", Uri.fromFile(missing), Uri.fromFile(missing))).setup().visible().get();
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }
}
