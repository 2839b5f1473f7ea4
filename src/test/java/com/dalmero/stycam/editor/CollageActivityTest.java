package com.dalmero.stycam.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.R;
import com.melnetor.collage.CollageConfig;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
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
import stubs.shadows.MediaStoreProvider;

/** The collage composer as the camera's collage capture starts it. */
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

    /** Idles the main looper until the latest dialog (the composer's progress) has come and gone. */
    private static void awaitProgressGone() throws InterruptedException {
        for (int i = 0; i < 1000 && (ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().isShowing()); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static int pixel(Bitmap b, double x, double y) {
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    private static void writePng(File file, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void composesSavesSharesAndRetakesACell() throws Exception {
        MediaStoreProvider.install();
        AppSettings.instance().clearImageUris(); // an earlier capture's file uri would be overwritten instead
        File album = new File(MediaSaver.DIRECTORY);
        Uri red = Uri.fromFile(new File(MediaStoreProvider.addPicture(album, "s0.jpg", 120, 160, Color.RED, 1)));
        Uri blue = Uri.fromFile(new File(MediaStoreProvider.addPicture(album, "s1.jpg", 90, 120, Color.BLUE, 1)));
        // a downloaded two-cell template with an emoji per cell
        File template = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new_collage_list/emo2");
        writePng(new File(template, "emoji/leaf.png"), Color.GREEN);
        writePng(new File(template, "emoji/rose.png"), Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(new File(template, "config.json"))) {
            out.write("{\"aspect\":0.75,\"cells\":[[0,0,0.5,1],[0.5,0,1,1]],\"emojis\":[\"leaf\",\"rose\"]}".getBytes("UTF-8"));
        }
        Intent intent = capture(template.getPath(), red, blue)
                .putExtra("filter", new String[] {"filters/basic/Mono", "filters/basic/Warm"})
                .putExtra("beauty", new float[] {0.5f, 0f}).putExtra("strength", new float[] {0.7f, 1f});
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().visible().get();
        // the processing (decode, GL filter per cell, crop, emoji) shows a progress dialog until it ends
        awaitProgressGone();

        List<String> before = Arrays.asList(album.list());
        activity.findViewById(R.id.iv_save_img).performClick();
        File[] saved = awaitSaved(album, before);
        awaitProgressGone();
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash[0]);
        assertEquals(1, saved.length);
        Bitmap collage = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(1080, collage.getWidth());
        assertEquals(1440, collage.getHeight());
        // each cell went through its GL filter, whose read-back is blank here (black, not red or blue) ...
        assertTrue(Color.luminance(pixel(collage, 0.25, 0.5)) < 0.05f);
        assertTrue(Color.luminance(pixel(collage, 0.75, 0.5)) < 0.05f);
        assertTrue(Color.luminance(pixel(collage, 0.5, 0.5)) > 0.95f); // the border between the cells
        // ... and then got its own emoji, bottom left
        assertTrue(Color.green(pixel(collage, 0.075, 0.94)) > 200 && Color.red(pixel(collage, 0.075, 0.94)) < 60);
        assertTrue(Color.red(pixel(collage, 0.575, 0.94)) > 200 && Color.green(pixel(collage, 0.575, 0.94)) < 60);
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }

        activity.findViewById(R.id.share_image).performClick();
        Intent share = null;
        for (int i = 0; i < 1000 && share == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String shared = share.getStringExtra("shareImagePath");
        assertTrue(shared.startsWith(MediaSaver.DIRECTORY + "/IMG_") && new File(shared).length() > 0);
        assertEquals("content", share.getData().getScheme());
        awaitProgressGone();

        // a tap on the right cell asks the camera to retake that photo
        View cells = activity.findViewById(R.id.collage_view);
        float x = cells.getWidth() * 3 / 4f, y = cells.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cells.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("replace", -1));
        assertEquals("com.dalmero.stycam.camera.CameraActivity", shadowOf(activity).getResultIntent().getStringExtra("toback"));
        assertTrue(activity.isFinishing());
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
