/*
 * Stand-in for the device's media provider (authority "media"): the image rows that
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI serves, in an SQLite table. As on a device, an insert
 * derives bucket_id (hash of the lower-case folder path) and bucket_display_name (folder name) from
 * _data. Tests register it with install() and put pictures on external storage with addPicture().
 * install() also puts the storage root where the app's album folder (MediaSaver.DIRECTORY) lies, as
 * on a device: Robolectric keeps the public folders apart from getExternalStorageDirectory(). The
 * paths FileProvider cached from an earlier root (tests share one sandbox) are dropped.
 */
package stubs.shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.melnetor.util.MediaSaver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Rows live in an in-memory SQLite table owned by this instance, so each install() starts empty;
 * unlike the device provider, every call accepts any URI and always works on the one images table.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        File root = new File(MediaSaver.DIRECTORY).getParentFile().getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h JPEG of one colour to dir/name and adds its row, added at dateSeconds; returns the path. */
    public static String addPicture(File dir, String name, int w, int h, int color, long dateSeconds) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateSeconds);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT,"
                + " mime_type TEXT, date_added INTEGER, datetaken INTEGER, orientation INTEGER, _size INTEGER, width INTEGER,"
                + " height INTEGER, latitude REAL, longitude REAL, bucket_id INTEGER, bucket_display_name TEXT)");
        return true;
    }

    private String where(Uri uri, String selection) {
        // Only item URIs such as .../external/images/media/5 (four path segments) narrow the call
        // to that row by _id, ANDed with any selection.
        if (uri.getPathSegments().size() < 4) return selection;
        String id = "_id=" + ContentUris.parseId(uri);
        return selection == null ? id : "(" + selection + ") AND " + id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        String path = values.getAsString(MediaStore.Images.ImageColumns.DATA);
        if (path != null) {
            File dir = new File(path).getParentFile();
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dir.getName());
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, where(uri, selection), args);
    }

    /** Serves the bytes of a row's file, as a device's provider does (thumbnails are decoded from them). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor row = query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
        try {
            if (!row.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // Opens read-only whatever mode is asked, where a device's provider honours write
            // modes.
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            row.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        // One fixed type for every URI, unlike a device, which gives a directory type for a
        // collection URI.
        return "image/jpeg";
    }
}
