/*
 * Turns a picked image's uri into a readable file path. A file uri already names a local file and
 * returns its own path. Any other uri is streamed through the content resolver into a new cache
 * file named by the current time, and that file's path is returned.
 */
package com.melnetor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file path for a picked image whose provider gives none: the image's content is copied to a
 * file in the cache directory.
 */
public class MediaPathUtil {

    /** The copy's path, or null when the uri cannot be read. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri needs no copy, so the content resolver is never opened for it.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // The millisecond time stamp gives each pick its own file name. The copies stay in the
            // cache directory after this returns.
            File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed on every path, including the early null return and the error
            // return.
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(out);
        }
    }
}
