/*
 * Each download runs on a new thread of its own and posts its results through a main-looper
 * Handler. The package path fetches the URL into destPath with progress updates; for a .zip name
 * it then unpacks into the sibling folder and deletes the archive. Any IOException deletes the
 * destination and reports onFailed. The thumbnail path decodes the response straight into a Bitmap
 * and calls onLoaded only on success. Downloads can overlap, since only the handler is shared.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads resource packages (a ".zip" destination is unpacked into the folder of the same name
 * without ".zip") and thumbnails. Callbacks run on the main thread.
 */
public class ZipDownloader {

    public interface DownloadCallback {
        void onFailed(String errMsg);

        void onSuccess();

        void onProgress(int percent);
    }

    public interface Callback {
        void onLoaded(Bitmap bitmap, String url);
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(Context context, final DownloadCallback callback, final String url, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dest = new File(destPath);
                    // Missing parent folders are created before fetch opens the file.
                    if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
                    fetch(url, dest, callback);
                    if (destPath.endsWith(".zip")) {
                        // Drops the 4-character suffix, so /res/pack.zip unpacks into /res/pack.
                        unzip(dest, new File(destPath.substring(0, destPath.length() - 4)));
                        // The archive is deleted here only after a full unpack; on failure the
                        // catch block deletes it instead.
                        dest.delete();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (final IOException e) {
                    // Removes a partial download or the archive; entries already unpacked into the
                    // folder remain.
                    new File(destPath).delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text "null", so
                            // onFailed never receives null.
                            callback.onFailed(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }, "ZipDownloader").start();
    }

    /**
     * An undecodable response or an I/O error ends the thread with no callback, so callers must
     * not wait on onLoaded.
     */
    public void download(Context context, final String url, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    in = new BufferedInputStream(conn.getInputStream());
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data that is not an image; then nothing is
                    // posted.
                    if (bitmap == null) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(bitmap, url);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    CommonUtil.closeQuietly(in);
                }
            }
        }, "ZipDownloader").start();
    }

    private void fetch(String url, File dest, final DownloadCallback callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200 fails with a message such as "HTTP 404", and onFailed
            // receives that message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the length is unknown, and then no progress is posted.
            long total = conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // 300 of 1200 bytes gives 300 * 100 / 1200 = 25. done is a long, so done * 100
                    // does not overflow on large files.
                    final int percent = (int) (done * 100 / total);
                    // Posting only when the value changes keeps progress calls to at most 101 per
                    // download instead of one per buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                }
            }
        } finally {
            CommonUtil.closeQuietly(in);
            CommonUtil.closeQuietly(out);
            // The connection is disconnected after the streams close, including when the status
            // check throws.
            conn.disconnect();
        }
    }

    private static void unzip(File zip, File targetDir) throws IOException {
        // The target folder may already hold files; entries overwrite files of the same name.
        targetDir.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                // The trailing separator stops a sibling folder such as pack2 from passing as
                // inside pack.
                String base = targetDir.getCanonicalPath() + File.separator;
                // Canonical paths resolve ".." and links, so an entry like ../x is refused before
                // anything is written for it.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because an archive may list a file before its folder entry,
                // or with no folder entry at all.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
                } finally {
                    // Only this entry's output is closed; the ZipInputStream stays open for the
                    // next getNextEntry.
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
