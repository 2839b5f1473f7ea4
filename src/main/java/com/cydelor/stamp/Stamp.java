/*
 * Models one sticker set held in a directory: under the assets when the path starts "stamps/", on
 * the file system otherwise. The first constructor derives name and id from the folder name and
 * then lets config.json override them. The server constructor afterwards overwrites id, name and
 * version with the listed values. getItems lists picture paths lazily and caches them;
 * getItemBitmap, getThumbnail and needDownload all go through it. Downloaded versions are kept per
 * id in shared preferences, written by markDownloaded and compared by hasUpdate.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A set of stamps (stickers): pictures under one directory, in the assets for the bundled set
 * ("stamps/emojis") or under the app's files for a downloaded one
 * (<files>/.Candystycam/stamp_<name>/ with a config.json and picture folders). A set listed by the
 * shop server but not downloaded yet has no items and needs a download.
 */
public class Stamp {
    /**
     * Preferences file holding, under "stamp_<id>", the version last recorded by markDownloaded.
     */
    private static final String PREFS = "stamp_versions";

    public String path;
    private Context context;
    private int id;
    private String name;
    private String thumbUrl;
    private String packageUrl;
    private int version;
    private List<String> items;

    /**
     * A set read from its directory; config.json may give "id", "name" and "version".
     */
    public Stamp(Context context, String dir) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.path = dir;
        String base = new File(dir).getName();
        // A folder "stamp_hearts" gives the name "hearts", and other folders keep their whole
        // name. The id is the name's hash until config.json says otherwise.
        name = base.startsWith("stamp_") ? base.substring(6) : base;
        id = name.hashCode();
        readConfig();
    }

    /**
     * A set listed by the shop server, stored at dir once downloaded.
     */
    public Stamp(Context context, String dir, int id, String name, String thumbUrl, String packageUrl, int version) {
        // The directory is read first, so any config.json values are then replaced by the server's
        // id, name and version.
        this(context, dir);
        this.id = id;
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.packageUrl = packageUrl;
        this.version = version;
    }

    private void readConfig() {
        File config = new File(path, "config.json");
        if (!config.exists()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(config);
            // The buffer is sized from the file length. The loop stops when the buffer is full or
            // at end of stream, and only the bytes read are decoded as UTF-8.
            byte[] data = new byte[(int) config.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            JSONObject json = new JSONObject(new String(data, 0, off, "UTF-8"));
            // Each opt call keeps the current value when the key is absent, so a partial config
            // changes only the keys it has.
            id = json.optInt("id", id);
            name = json.optString("name", name);
            version = json.optInt("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAsset() {
        return path.startsWith("stamps/");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Paths of the pictures, sorted; asset paths for the bundled set.
     */
    public synchronized List<String> getItems() {
        // Listing is repeated while the cache is empty, so a set that had no pictures before its
        // download finds them on a later call.
        if (items == null || items.isEmpty()) {
            items = new ArrayList<String>();
            if (isAsset()) {
                try {
                    String[] names = context.getAssets().list(path);
                    if (names != null) {
                        Arrays.sort(names);
                        for (String n : names) {
                            if (isPicture(n)) {
                                items.add(path + "/" + n);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                collect(new File(path), items);
            }
        }
        return items;
    }

    /**
     * Walks the tree depth-first, with files and folders sorted together by path at each level. A
     * folder's pictures are inserted where the folder sorts, which gives the same order on every
     * call. A missing or unreadable directory adds nothing.
     */
    private static void collect(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (isPicture(f.getName())) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean isPicture(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".webp");
    }

    /**
     * The picture at index, decoded from the assets or the files.
     */
    public Bitmap getItemBitmap(int index) {
        List<String> list = getItems();
        // An index outside the list, including any index of an empty set, gives null instead of
        // throwing.
        if (index < 0 || index >= list.size()) {
            return null;
        }
        String item = list.get(index);
        try {
            if (isAsset()) {
                InputStream in = context.getAssets().open(item);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                return bmp;
            }
            return BitmapFactory.decodeFile(item);
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap getThumbnail() {
        return getItemBitmap(0);
    }

    public boolean needDownload() {
        return !isAsset() && getItems().isEmpty();
    }

    /**
     * True when the server lists a newer version than the one last downloaded for this id.
     */
    public boolean hasUpdate(Context context, int id) {
        if (isAsset() || needDownload()) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The key uses the id argument, not the field. A missing entry counts as version 0, so a
        // set never marked reports an update for any positive version.
        return version > prefs.getInt("stamp_" + id, 0);
    }

    /**
     * Records the downloaded version; called once the set is on the device.
     */
    public void markDownloaded(Context context) {
        // Clearing the cache makes the next getItems list the newly unpacked pictures. The version
        // is stored under the field id, which hasUpdate reads when it is given the same id.
        items = null;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("stamp_" + id, version).apply();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Stamp && ((Stamp) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
