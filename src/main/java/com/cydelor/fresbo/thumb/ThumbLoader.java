/*
 * Fetches images by URL through two caches: an LRU memory cache of decoded bitmaps and a folder of
 * downloaded files named by the MD5 of the URL. A single shared instance owns one background
 * thread that does all downloading and decoding. load first checks memory, then downloads if
 * needed, decodes, fills the memory cache and posts the result to the main thread. preload only
 * fills the file cache. Files appear under their final name only after a complete download, so a
 * file that exists is taken as cached.
 */
package com.cydelor.fresbo.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.cydelor.common.network.NetworkConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads remote images (home images and button icons) through a file cache in the app's cache
 * folder ("thumbs") and a memory cache. Results are delivered on the main thread, null when the
 * image cannot be had.
 */
public class ThumbLoader {
    private static final String TAG = "ThumbLoader";
    private static ThumbLoader instance;

    /**
     * deliver always calls onThumbLoaded, which by default forwards to onLoaded. An implementer
     * may override either one; with neither overridden, the result is dropped.
     */
    public interface Callback {
        default void onThumbLoaded(Bitmap bitmap) {
            onLoaded(bitmap);
        }

        default void onLoaded(Bitmap bitmap) {
        }
    }

    /**
     * The limit is counted in bytes because sizeOf returns getByteCount. 8 * 1024 * 1024 =
     * 8,388,608 bytes. A 512x512 ARGB_8888 bitmap takes 1,048,576 bytes, so about eight of those
     * fit before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * One worker thread runs downloads strictly one after another. A second request for the same
     * URL therefore finds the file already written instead of downloading it in parallel. The
     * thread is a daemon, so it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazy creation under the class lock, so concurrent first calls still get the same instance.
     */
    public static synchronized ThumbLoader getInstance() {
        if (instance == null) instance = new ThumbLoader();
        return instance;
    }

    public boolean isCached(Context context, String url) {
        // Only checks that a bitmap or a file exists; a cached file is not checked for whether it
        // decodes.
        return url != null && (memory.get(url) != null || cacheFile(context, url).exists());
    }

    /** Downloads the image into the file cache without decoding it. */
    public void preload(final Context context, final String url) {
        if (url == null || url.length() == 0) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(context, url);
            }
        });
    }

    public void load(final Context context, final String url, final Callback callback) {
        Bitmap cached = url == null ? null : memory.get(url);
        // A memory hit is still posted through deliver. The callback therefore never runs inside
        // load itself and always runs on the main thread.
        if (cached != null) {
            deliver(callback, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A null or empty URL skips all work and still calls back with null.
                if (url != null && url.length() > 0) {
                    File file = download(context, url);
                    if (file != null) bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Only bitmaps that decoded are kept in memory. A file that fails to decode
                    // stays in the file cache, so later loads try to decode it again without
                    // downloading.
                    if (bitmap != null) memory.put(url, bitmap);
                }
                deliver(callback, bitmap);
            }
        });
    }

    private void deliver(final Callback callback, final Bitmap bitmap) {
        // Without a callback nothing is posted, but a loaded bitmap has already been put in the
        // memory cache.
        if (callback == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onThumbLoaded(bitmap);
            }
        });
    }

    private File cacheFile(Context context, String url) {
        // The same URL always maps to the same file in <cacheDir>/thumbs, because the name depends
        // only on the URL string.
        return new File(new File(context.getCacheDir(), "thumbs"), md5(url));
    }

    /** The cached file of url, downloading it first if needed; null on failure. */
    private File download(Context context, String url) {
        File file = cacheFile(context, url);
        if (file.exists()) return file;
        // The result of mkdirs is not checked. If the folder cannot be made, opening the
        // FileOutputStream throws an IOException, which is handled below.
        file.getParentFile().mkdirs();
        // Bytes are written to "<name>.tmp" and renamed at the end, so an interrupted download
        // never sits under the final name that exists() checks in isCached and download.
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(NetworkConfig.resolve(url)).openConnection();
            // A non-200 status returns null before any temporary file is created; the finally
            // block still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            } finally {
                out.close();
                in.close();
            }
            // The final file is returned only if the rename succeeded; otherwise the caller gets
            // null.
            return tmp.renameTo(file) ? file : null;
        } catch (IOException e) {
            Log.e(TAG, url + ": " + e);
            // Removes any partial temporary file after a network or write failure.
            tmp.delete();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuilder sb = new StringBuilder();
            // "%02x" renders each digest byte as two lowercase hex digits, negatives included (-1
            // becomes "ff"). The 16 MD5 bytes therefore give a 32-character name.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal String.hashCode of the URL as the file name.
            return String.valueOf(s.hashCode());
        }
    }
}
