/*
 * Builds a process-wide list of photo folders from the media store and shares it between screens.
 * reload runs the query on a worker thread and posts the result to the main thread, where it
 * replaces the cached list and then calls every registered listener. getBuckets instead queries on
 * the calling thread when nothing is cached yet. Folders come out in the order of their newest
 * photo, and each holds its photos newest first.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photos of the media store grouped into buckets (folders), newest first, and tells
 * its listeners on the main thread after each load.
 */
public class GalleryQuery {

    public interface QueryListener {
        /**
         * Implementers may override either method: the default update forwards to onRefresh, whose
         * default does nothing.
         */
        default void onLoaderUpdate(GalleryQuery query) {
            onRefresh(query);
        }

        default void onRefresh(GalleryQuery query) {
        }
    }

    private static GalleryQuery instance;
    private final Context context;
    /**
     * Bound to the main looper, so the cached list is replaced and listeners are called on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QueryListener> listeners = new ArrayList<QueryListener>();
    private List<GalleryUtil.BucketInfo> buckets = null;
    private Thread loadThread = null;

    private GalleryQuery(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GalleryQuery getInstance(Context context) {
        if (instance == null) instance = new GalleryQuery(context);
        return instance;
    }

    /** Starts the first load unless one was made. */
    public void init() {
        if (buckets == null) reload();
    }

    public void addListener(QueryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(QueryListener listener) {
        listeners.remove(listener);
    }

    /** Loads again in the background. */
    public synchronized void reload() {
        // At most one load runs at a time; a call made while one is still running is dropped, not
        // queued.
        if (loadThread != null && loadThread.isAlive()) return;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<GalleryUtil.BucketInfo> result = query();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        buckets = result;
                        // Iterating a copy lets a listener add or remove listeners from inside its
                        // own callback.
                        for (QueryListener l : new ArrayList<QueryListener>(listeners)) {
                            l.onLoaderUpdate(GalleryQuery.this);
                        }
                    }
                });
            }
        }, "GalleryQuery");
        loadThread.start();
    }

    /** The buckets of the last load; loads at once if none was made. */
    public List<GalleryUtil.BucketInfo> getBuckets() {
        // Runs the query on the caller's thread, so a first call made before any load has finished
        // can block.
        if (buckets == null) buckets = query();
        return buckets;
    }

    /** The bucket with the newest photo. */
    public GalleryUtil.BucketInfo getDefaultBucket() {
        List<GalleryUtil.BucketInfo> list = getBuckets();
        return list.isEmpty() ? null : list.get(0);
    }

    public GalleryUtil.BucketInfo getBucket(int id) {
        for (GalleryUtil.BucketInfo bucket : getBuckets()) {
            if (bucket.id == id) return bucket;
        }
        return null;
    }

    private List<GalleryUtil.BucketInfo> query() {
        // A LinkedHashMap keeps folders in first-seen order; since rows are sorted by DATE_ADDED
        // descending, the first folder holds the newest photo, which getDefaultBucket relies on.
        Map<Integer, GalleryUtil.BucketInfo> map = new LinkedHashMap<Integer, GalleryUtil.BucketInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED,
                            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file no longer exists on disk are skipped, so they are never listed.
                if (path == null || !new File(path).exists()) continue;
                File dir = new File(path).getParentFile();
                // When the media store has no bucket id, the lower-cased parent folder path is
                // hashed instead, so files in the same folder still share a bucket.
                int id = cursor.isNull(2) ? dir.getAbsolutePath().toLowerCase().hashCode() : cursor.getInt(2);
                GalleryUtil.BucketInfo bucket = map.get(id);
                if (bucket == null) {
                    bucket = new GalleryUtil.BucketInfo();
                    bucket.id = id;
                    bucket.name = cursor.isNull(3) ? dir.getName() : cursor.getString(3);
                    bucket.displayName = bucket.name;
                    // The first row seen for a folder is its newest photo, so it becomes the
                    // cover.
                    bucket.coverPath = path;
                    map.put(id, bucket);
                }
                bucket.photos.add(new GalleryUtil.PhotoInfo(path, cursor.getLong(1)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        List<GalleryUtil.BucketInfo> result = new ArrayList<GalleryUtil.BucketInfo>(map.values());
        for (GalleryUtil.BucketInfo bucket : result) {
            bucket.count = bucket.photos.size();
            bucket.imageCount = bucket.count;
        }
        return result;
    }
}
