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
