/*
 * Tries to delete each path in turn, ignoring failures and skipping null entries, then passes the
 * whole array to MediaSaver.refreshMedia.
 */
package com.melnetor.util;

import android.app.Activity;

import java.io.File;

/**
 * Deletes photo files and removes them from the media store.
 */
public class FileDeleteUtil {

    public static void deleteFiles(Activity activity, String[] paths) {
        for (String path : paths) {
            if (path != null) new File(path).delete();
        }
        MediaSaver.refreshMedia(activity, paths);
    }
}
