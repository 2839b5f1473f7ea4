/*
 * Deletes files and folders recursively, children first.
 */
package com.cydelor.common.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Deletes a file, or a directory with everything in it. False when something is left.
     */
    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children's results are ignored, but any child left behind makes the folder's
                // own delete fail, so false comes back.
                delete(child);
            }
        }
        // A path that is already gone counts as deleted.
        return !file.exists() || file.delete();
    }
}
