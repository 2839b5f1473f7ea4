/*
 * Reads image rows from the media store, newest first, and builds either bucket summaries or a
 * photo list. Both readers skip rows whose file path is null or no longer exists on disk. Both
 * catch runtime errors from the query and return whatever they collected so far. A media store
 * image with two folders, A holding the newest and one more photo and B holding one, gives [All
 * photos (3), A (2), B (1)].
 */
package com.cydelor.gallery.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Buckets (folders) and photos of the media store for the collage gallery. The first bucket,
 * {@link #ALL_PHOTOS_ID}, holds every photo.
 */
public class GalleryUtil {
    /** Id of the bucket of all photos. */
    public static final int ALL_PHOTOS_ID = -4097;

    /**
     * Used only by formatDate; the static readers take a ContentResolver instead.
     */
    private final Context context;

    /**
     * coverPath is the newest existing photo of the bucket, and count is the number of existing
     * files found for it.
     */
    public static class BucketInfo {
        public int id;
        public String name;
        public String coverPath;
        public int count;
    }

    public static class PhotoInfo {
        public String path;
        public int bucketId;

        public PhotoInfo(String path, int bucketId) {
            this.path = path;
            this.bucketId = bucketId;
        }

        /**
         * Equality and hash depend on path alone, with bucketId ignored, so the same file found
         * through different buckets matches in sets and lists.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof PhotoInfo && path != null && path.equals(((PhotoInfo) o).path);
        }

        @Override
        public int hashCode() {
            return path == null ? 0 : path.hashCode();
        }
    }

    public GalleryUtil(Context context) {
        this.context = context;
    }

    /** The date of a time in ms, in the user's date format. */
    public String formatDate(long time) {
        return DateFormat.getDateFormat(context).format(new Date(time));
    }

    private static Cursor query(ContentResolver cr, String selection, String[] args) {
        // Column order is fixed: index 0 is the file path, 1 the bucket id and 2 the bucket
        // display name. Rows are sorted by DATE_ADDED, newest first, which is what makes the first
        // row seen for a bucket its cover.
        return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                selection, args, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
    }

    /** All photos first, then one bucket per folder, ordered by their newest photo. */
    public static ArrayList<BucketInfo> getBuckets(ContentResolver cr) {
        // LinkedHashMap keeps the order in which buckets first appear. Rows come newest first, so
        // buckets end up ordered by their newest photo.
        Map<Integer, BucketInfo> map = new LinkedHashMap<Integer, BucketInfo>();
        BucketInfo all = new BucketInfo();
        all.id = ALL_PHOTOS_ID;
        all.name = "All photos";
        Cursor c = null;
        try {
            c = query(cr, null, null);
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                // A missing file is neither counted nor used as a cover.
                if (path == null || !new File(path).exists()) continue;
                int id = c.getInt(1);
                BucketInfo b = map.get(id);
                if (b == null) {
                    b = new BucketInfo();
                    b.id = id;
                    // When the store has no display name, the name of the photo's parent folder is
                    // used.
                    b.name = c.isNull(2) ? new File(path).getParentFile().getName() : c.getString(2);
                    b.coverPath = path;
                    map.put(id, b);
                }
                b.count++;
                // The first existing row overall is the newest photo, which becomes the cover of
                // "All photos".
                if (all.coverPath == null) all.coverPath = path;
                all.count++;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        ArrayList<BucketInfo> list = new ArrayList<BucketInfo>();
        // "All photos" is always first, even when no photo was found, in which case its count is 0
        // and its cover is null.
        list.add(all);
        list.addAll(map.values());
        return list;
    }

    /** The photos of a bucket, newest first. */
    public static List<PhotoInfo> getPhotos(ContentResolver cr, int bucketId) {
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        Cursor c = null;
        try {
            // ALL_PHOTOS_ID queries with no selection; any other id is passed as the argument of a
            // BUCKET_ID filter.
            c = bucketId == ALL_PHOTOS_ID ? query(cr, null, null)
                    : query(cr, MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{String.valueOf(bucketId)});
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).exists()) photos.add(new PhotoInfo(path, c.getInt(1)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return photos;
    }
}
