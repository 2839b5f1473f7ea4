/*
 * Picks a cache directory, names the file by the current time in ms, compresses the bitmap into it
 * as a quality-90 JPEG and returns the File to the caller.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG file that other apps can be handed for sharing: in the external cache
 * directory when there is one, else in the cache directory.
 */
public class BitmapFileUtil {

    /** The written file, or null when the bitmap is null or cannot be written. */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // Millisecond timestamps keep names distinct between calls unless two calls happen in the
        // same millisecond.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtil.closeQuietly(out);
        }
    }
}
