/*
 * Stores one string in a file at the given path: write creates missing parent directories and
 * replaces the content, read returns it trimmed, and clear deletes the file. Every I/O error is
 * printed and swallowed, so read then falls back to "" and write gives no sign of failure.
 */
package com.melnetor.beautycontest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the Instagram id last entered for the contest in a small file, so it is offered again
 * next time.
 */
public class IdCache {

    /** The saved id, or "" when none is saved. */
    public static String read(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is read into one buffer sized from its length; an empty file gives n of 0
            // and so "".
            byte[] data = new byte[(int) file.length()];
            int n = in.read(data);
            return n > 0 ? new String(data, 0, n, "UTF-8").trim() : "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void write(String path, String id) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(id.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clear(String path) {
        // The delete result is ignored, so a missing file is not an error.
        new File(path).delete();
    }
}
