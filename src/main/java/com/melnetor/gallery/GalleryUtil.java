/*
 * Holds the parcelable photo and folder records that the media store query produces, and the
 * static helpers that turn a folder's photo list into grid rows. Photos are first cut into runs of
 * one calendar day; each day then becomes a date marker row followed by rows of up to ROW_SIZE
 * photos. The instance side is a singleton on the application context that loads thumbnails with
 * Glide and deletes photos.
 */
package com.melnetor.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Photo and bucket (folder) records of the gallery, grouping of photos by day into display rows,
 * thumbnail loading and photo deletion.
 */
public class GalleryUtil {
    /** Photos per row of the grid. */
    public static final int ROW_SIZE = 4;

    private static GalleryUtil instance;
    private final Context context;

    public static class PhotoInfo implements Parcelable {
        public String path;
        /** Seconds since the epoch. */
        public long dateAdded;

        public PhotoInfo() {
        }

        public PhotoInfo(String path, long dateAdded) {
            this.path = path;
            this.dateAdded = dateAdded;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PhotoInfo)) return false;
            PhotoInfo other = (PhotoInfo) o;
            // Photos are equal when their paths are equal; path-less date markers are equal when
            // they carry the same dateAdded.
            return path == null ? other.path == null && dateAdded == other.dateAdded : path.equals(other.path);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: the path's hash, or for a date marker the truncated dateAdded.
            return path == null ? (int) dateAdded : path.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in CREATOR.
            dest.writeString(path);
            dest.writeLong(dateAdded);
        }

        public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
            @Override
            public PhotoInfo createFromParcel(Parcel in) {
                return new PhotoInfo(in.readString(), in.readLong());
            }

            @Override
            public PhotoInfo[] newArray(int size) {
                return new PhotoInfo[size];
            }
        };
    }

    public static class BucketInfo implements Parcelable {
        /** The media store bucket id: the hash of the lower-case folder path. */
        public int id;
        public String name;
        public String displayName;
        public String coverPath;
        public int count;
        public int imageCount;
        /** Newest first. */
        public List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

        public BucketInfo() {
        }

        public int indexOf(PhotoInfo photo) {
            return photos.indexOf(photo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(displayName);
            dest.writeString(coverPath);
            dest.writeInt(count);
            dest.writeInt(imageCount);
            // photos is written last and read back into the list that the field initializer
            // creates.
            dest.writeTypedList(photos);
        }

        public static final Creator<BucketInfo> CREATOR = new Creator<BucketInfo>() {
            @Override
            public BucketInfo createFromParcel(Parcel in) {
                BucketInfo b = new BucketInfo();
                b.id = in.readInt();
                b.name = in.readString();
                b.displayName = in.readString();
                b.coverPath = in.readString();
                b.count = in.readInt();
                b.imageCount = in.readInt();
                in.readTypedList(b.photos, PhotoInfo.CREATOR);
                return b;
            }

            @Override
            public BucketInfo[] newArray(int size) {
                return new BucketInfo[size];
            }
        };
    }

    private GalleryUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GalleryUtil getInstance(Context context) {
        if (instance == null) instance = new GalleryUtil(context);
        return instance;
    }

    /** Splits photos (newest first) into one list per calendar day. */
    public static ArrayList<ArrayList<PhotoInfo>> groupByDate(List<PhotoInfo> photos) {
        ArrayList<ArrayList<PhotoInfo>> groups = new ArrayList<ArrayList<PhotoInfo>>();
        if (photos == null) return groups;
        // Uses the default time zone, so a day ends at local midnight.
        Calendar cal = Calendar.getInstance();
        int lastDay = -1;
        ArrayList<PhotoInfo> group = null;
        for (PhotoInfo photo : photos) {
            // dateAdded is in seconds, and Calendar takes milliseconds.
            cal.setTimeInMillis(photo.dateAdded * 1000L);
            // One number per calendar day: day 33 of year Y gives Y*1000+33, and because a day of
            // year never exceeds 366, two different days never share a key.
            int day = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
            // Only neighbouring photos are merged, so the input must already be in date order; a
            // day that turns up again later starts a new group.
            if (group == null || day != lastDay) {
                group = new ArrayList<PhotoInfo>();
                groups.add(group);
                lastDay = day;
            }
            group.add(photo);
        }
        return groups;
    }

    public static ArrayList<ArrayList<PhotoInfo>> groupPhotos(List<PhotoInfo> photos) {
        return groupByDate(photos);
    }

    /**
     * Turns day groups into grid rows: for each day a date row (one photo with no path carrying
     * the day), then rows of up to {@link #ROW_SIZE} photos.
     */
    public static ArrayList<ArrayList<PhotoInfo>> buildDisplayRows(ArrayList<ArrayList<PhotoInfo>> groups) {
        ArrayList<ArrayList<PhotoInfo>> rows = new ArrayList<ArrayList<PhotoInfo>>();
        if (groups == null) return rows;
        for (ArrayList<PhotoInfo> group : groups) {
            if (group.isEmpty()) continue;
            ArrayList<PhotoInfo> dateRow = new ArrayList<PhotoInfo>();
            // The marker copies the first photo's dateAdded and has no path, which is what
            // isDateRow tests for.
            dateRow.add(new PhotoInfo(null, group.get(0).dateAdded));
            rows.add(dateRow);
            // With ROW_SIZE 4 and a day of 6 photos, the loop yields one row for indices 0 to 3
            // and one for indices 4 to 5.
            for (int i = 0; i < group.size(); i += ROW_SIZE) {
                // The subList is copied, so each row is independent of the group list.
                rows.add(new ArrayList<PhotoInfo>(group.subList(i, Math.min(group.size(), i + ROW_SIZE))));
            }
        }
        return rows;
    }

    public static boolean isDateRow(List<PhotoInfo> row) {
        // Any one-photo row whose photo has no path counts as a date row, so real photos must
        // always carry a path.
        return row != null && row.size() == 1 && row.get(0).path == null;
    }

    public void loadImage(String path, ImageView view, Bitmap placeholder) {
        // A null path shows the placeholder directly, without starting a Glide request.
        if (path == null) {
            view.setImageBitmap(placeholder);
            return;
        }
        // centerCrop fills the view, and dontAnimate shows the loaded bitmap without a fade; the
        // placeholder bitmap is wrapped as a drawable for Glide.
        Glide.with(context).load(new File(path)).asBitmap().centerCrop().dontAnimate()
                .placeholder(new BitmapDrawable(context.getResources(), placeholder)).into(view);
    }

    /** Deletes the file and its media store row. */
    public void deletePhoto(String path, ContentResolver resolver) {
        // Removes the file first, then the media store row whose DATA column equals the same path.
        new File(path).delete();
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path});
    }
}
