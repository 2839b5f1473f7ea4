/*
 * Feeds BitmapThumbnails.decodeThumbnail solid-red JPEGs written to a temporary folder. It checks
 * the size returned for kind 3 and kind 1, and null for an empty file. Native graphics mode makes
 * Bitmap encode and decode real pixels, so the measured sizes come from actual decoding.
 */
package com.dalmero.stycam.thumb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapThumbnailsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a w×h red JPEG at quality 90 and returns its path. The file name holds the size, so
     * each size can be written once per test.
     */
    private String jpeg(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = tmp.newFile(w + "x" + h + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    @Test
    public void microKindIsCroppedTo128Square() throws Exception {
        // Kind 3 returns 128×128 even from a 4:3 source, so the result is cropped, not only
        // scaled.
        Bitmap thumb = BitmapThumbnails.decodeThumbnail(jpeg(1600, 1200), 3);
        assertEquals(128, thumb.getWidth());
        assertEquals(128, thumb.getHeight());
    }

    @Test
    public void miniKindIsSampledDownByPowerOfTwo() throws Exception {
        // 1600x1200 at 320 px / 196608 pixels: min(5, 3) = 3 against ceil(sqrt(9.77)) = 4, so 4.
        Bitmap thumb = BitmapThumbnails.decodeThumbnail(jpeg(1600, 1200), 1);
        // Dividing 1600×1200 by a sample size of 4 gives 400×300.
        assertEquals(400, thumb.getWidth());
        assertEquals(300, thumb.getHeight());
    }

    @Test
    public void unreadableFileGivesNull() throws Exception {
        // A zero-length file cannot be decoded, and the method returns null instead of throwing.
        assertNull(BitmapThumbnails.decodeThumbnail(tmp.newFile("empty.jpg").getPath(), 1));
    }
}
