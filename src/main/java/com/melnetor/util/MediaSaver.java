/*
 * Saves photos: checks storage and the album folder, writes JPEGs from a bitmap or from raw bytes,
 * and registers files with the media store. Several public names run the same check. A caller
 * checks isStorageAvailable, ensures the folder, writes the file, then inserts it so the gallery
 * lists it; the byte-array insertImage does the last two steps in that order. refreshMedia goes
 * the other way, keeping the store's rows in step with files that were removed.
 */
package com.melnetor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes photos into the app's album folder and registers them with the media store.
 */
public class MediaSaver {
    /** The album folder: DCIM/Camera on external storage. */
    public static final String DIRECTORY = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
    /**
     * ensureDirectory creates DIRECTORY, not savePath, so changing this field does not change the
     * folder that gets created.
     */
    public static String savePath = DIRECTORY;

    public static boolean isStorageAvailable() {
        // Only the fully mounted state counts; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageReady() {
        return isStorageAvailable();
    }

    public static boolean ensureDirectory() {
        File dir = new File(DIRECTORY);
        // True if the folder already exists or mkdirs created it together with its parents; false
        // when a plain file occupies the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * ensureSaveDir, prepare and prepareFolder all delegate to ensureDirectory and give the same
     * result.
     */
    public static boolean ensureSaveDir() {
        return ensureDirectory();
    }

    public static boolean prepare() {
        return ensureDirectory();
    }

    public static boolean prepareFolder() {
        return ensureDirectory();
    }

    /** Writes the bitmap as a JPEG of quality 100; false if the file cannot be written. */
    public static boolean writeBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress's own result is returned. The stream is closed in finally whether
            // compression succeeds or not.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            CommonUtil.closeQuietly(out);
        }
    }

    /**
     * Adds the JPEG at path to the media store, taken at time (ms) with the given rotation, and
     * returns its content uri.
     */
    public static Uri insertImage(String path, long time, int orientation, long pixels, Location location,
                                  ContentResolver cr) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues();
        // TITLE is the file name without a trailing .jpg, so IMG_1.jpg becomes IMG_1; a name with
        // another extension keeps it.
        values.put(MediaStore.Images.ImageColumns.TITLE, name.replaceAll("\\.jpg$", ""));
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, time);
        // DATE_TAKEN stays in milliseconds, but DATE_ADDED is in seconds by integer division, so a
        // time of 5432 stores 5.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        // SIZE is read from disk at this moment, so the file must be completely written before
        // this call. A missing file gives 0.
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        // Without a location, the latitude and longitude columns are left unset.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        // The resolver's result, which may be null, is returned unchanged.
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * addImage is another name for the path-based insertImage.
     */
    public static Uri addImage(String path, long time, int orientation, long pixels, Location location,
                               ContentResolver cr) {
        return insertImage(path, time, orientation, pixels, location, cr);
    }

    /** Writes the JPEG bytes to path, then adds it to the media store. */
    public static Uri insertImage(ContentResolver cr, String path, long time, Location location, byte[] jpeg,
                                  int orientation, int pixels) throws IOException {
        // Any existing file at path is replaced. A write failure throws IOException before the
        // media store is touched.
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(jpeg);
        } finally {
            CommonUtil.closeQuietly(out);
        }
        return insertImage(path, time, orientation, pixels, location, cr);
    }

    /**
     * saveMedia is another name for the byte-array insertImage.
     */
    public static Uri saveMedia(ContentResolver cr, String path, long time, Location location, byte[] jpeg,
                                int orientation, int pixels) throws IOException {
        return insertImage(cr, path, time, location, jpeg, orientation, pixels);
    }

    /**
     * Removes the photos the user deleted: each file is deleted and its media store row dropped; a
     * file that cannot be deleted is rescanned and keeps its row.
     */
    public static void refreshMedia(Context context, String[] paths) {
        for (String path : paths) {
            // The array itself must not be null; null entries inside it are skipped.
            if (path == null) continue;
            File file = new File(path);
            // A file that is already gone counts as deleted, so its stale row is removed too. Rows
            // match only by exact DATA path.
            if (!file.exists() || file.delete()) {
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path});
            } else {
                // The scan broadcast is asynchronous, so this method returns before the media
                // store updates.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
        }
    }
}
