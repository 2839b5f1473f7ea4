/*
 * Fetches and unpacks shop packages. download picks the target directory, runs downloadZip on a
 * new thread and forwards each progress change and the final result to the callback through a
 * main-looper handler. downloadZip streams the HTTP body straight into a ZipInputStream, counting
 * bytes on the way to report percent, and writes each entry under the directory. Success means at
 * least one file was written, and any IOException becomes an error message.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.network.NetworkConfig;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a package's zip on a worker thread and unpacks it into the package's directory
 * (ShopResourceManager.getResourceDir; filters go to rootDir + "filter_" + eventname). Callbacks
 * arrive on the main thread.
 */
public class ShopDownloader {
    /**
     * Every method is called on the main thread, and exactly one of onSuccess or onError follows
     * any number of onProgress calls.
     */
    public interface DownloadCallback {
        public void onSuccess();
        public void onError(String msg);
        public void onProgress(int percent);
    }

    /**
     * Called on the worker thread, once for each change in the whole percent.
     */
    public interface ProgressListener {
        public void onProgress(int percent);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(Context context, final DownloadCallback callback, final ShopResourcePackageV2 pkg) {
        // The directory is worked out on the calling thread before the worker starts.
        final String dir = getTargetDir(pkg);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                // A missing URL or an empty directory fails without a request. The error still
                // goes through the handler, so the callback is always asynchronous.
                if (pkg.getPackageUrl() == null || pkg.getPackageUrl().length() == 0 || dir.length() == 0) {
                    error = "no package";
                } else {
                    try {
                        downloadZip(pkg.getPackageUrl(), dir, new ProgressListener() {
                            @Override
                            public void onProgress(final int percent) {
                                // Posted so the callback runs on the main thread. Posts run in
                                // order, so every progress call comes before the result posted
                                // later.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(percent);
                                    }
                                });
                            }
                        });
                    } catch (IOException e) {
                        // Only IOException is caught, and the message carries the HTTP status or
                        // IO detail, e.g. "download error: http 404".
                        error = "download error: " + e.getMessage();
                    }
                }
                final String msg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callback.onSuccess();
                        } else {
                            callback.onError(msg);
                        }
                    }
                });
            }
        }, "ShopDownloader").start();
    }

    private static String getTargetDir(ShopResourcePackageV2 pkg) {
        // Category 4 packages are filters, which are placed by event name rather than in the
        // resource directory.
        if (pkg.getCategory() == 4) {
            return ShopResourceManager.rootDir + "filter_" + pkg.getEventname();
        }
        return ShopResourceManager.getResourceDir(pkg);
    }

    /**
     * Blocking: fetches the zip at url and unpacks it into dir, which is created. Returns the
     * paths of the files written. Entries that would leave dir are skipped.
     */
    public static List<String> downloadZip(String url, String dir, ProgressListener listener) throws IOException {
        // The URL passes through NetworkConfig.resolve first. Connecting may take up to 15 s, and
        // each read may wait up to 30 s.
        HttpURLConnection conn = (HttpURLConnection) new URL(NetworkConfig.resolve(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        List<String> files = new ArrayList<String>();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails here, before the directory is created.
                throw new IOException("http " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, and then progress is never
            // reported.
            final long total = conn.getContentLength();
            File target = new File(dir);
            target.mkdirs();
            // The trailing separator stops a sibling such as dir2 from passing the prefix check
            // meant for dir.
            String root = target.getCanonicalPath() + File.separator;
            final InputStream raw = conn.getInputStream();
            final ProgressListener progress = listener;
            // Counts bytes as the zip reader pulls them in. Example: with total 200000, reaching
            // 50000 bytes gives 50000*100/200000 = 25, and the listener fires only when that
            // number changes.
            InputStream counting = new java.io.FilterInputStream(raw) {
                long read = 0;
                int last = -1;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0 && total > 0 && progress != null) {
                        read += n;
                        int percent = (int) (read * 100 / total);
                        if (percent != last) {
                            last = percent;
                            progress.onProgress(percent);
                        }
                    }
                    return n;
                }
            };
            ZipInputStream zis = new ZipInputStream(counting);
            try {
                ZipEntry entry;
                byte[] buf = new byte[8192];
                while ((entry = zis.getNextEntry()) != null) {
                    File out = new File(target, entry.getName());
                    // Canonical paths resolve ".." and links, so an entry such as "../x" lands
                    // outside root and is skipped without an error.
                    if (!out.getCanonicalPath().startsWith(root)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parents are created because a file entry may come without entries for its
                    // directories.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int len;
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // stream.
                        while ((len = zis.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                    // A path is recorded only after its file is closed; directory entries and
                    // skipped entries are not counted.
                    files.add(out.getAbsolutePath());
                }
            } finally {
                zis.close();
            }
            // A body with no file entries leaves the list empty and counts as a failure, and files
            // already written stay in place.
            if (files.isEmpty()) {
                throw new IOException("empty package");
            }
        } finally {
            conn.disconnect();
        }
        return files;
    }
}
