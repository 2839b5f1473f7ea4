/*
 * Reads one collage template's config.json once, at construction, and serves its layout and images
 * to the list and collage views. Cell rectangles are fractions of the collage, and cell ratios
 * combine them with the overall aspect. Emoji and cover bitmaps are decoded lazily for each cell
 * index. They are kept in two caches guarded by the object's lock until resetSelection clears
 * them. Identity is the folder path, so two instances of one folder are equal.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.SparseArray;

import com.melnetor.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One collage template: a folder (in the assets when the path is relative, else on storage)
 * holding config.json and its images. config.json:
 * {"name":..., "hidden":false, "lock":0, "new":false, "borderless":false, "aspect":0.75,
 *  "cells":[[left,top,right,bottom],...] (fractions of the collage), "emojis":["name",...]}.
 *  "covers":["name",...]}.
 * Emoji images are emoji/&lt;name&gt;.png, cover images (laid over the preview of a cell)
 * cover/&lt;name&gt;.png, the list icon icon.png (icon_&lt;cell&gt;.png while that cell is taken).
 */
public class CollageConfig {
    /** 1 while the template is new to the user, else 0. */
    public int state = 0;

    /**
     * Shared by all instances. Once it is set, configs loaded afterwards report state 0, while
     * configs already loaded keep their state.
     */
    private static boolean newFlagsReset = false;

    protected final Context context;
    private final String path;
    public String name;
    private boolean hidden;
    private boolean borderless;
    private int lockType;
    private double aspect = 0.75;
    private final List<RectF> cells = new ArrayList<RectF>();
    private String[] emojis = new String[0];
    private String[] covers = new String[0];
    private final SparseArray<Bitmap> emojiCache = new SparseArray<Bitmap>();
    private final SparseArray<Bitmap> coverCache = new SparseArray<Bitmap>();

    public CollageConfig(Context context, String path) {
        // Keeping the application context avoids holding on to the caller's Activity.
        this.context = context.getApplicationContext();
        this.path = path;
        int slash = path.lastIndexOf('/');
        // The default name is the last path segment, e.g. "a/b/heart" gives "heart"; config.json
        // may replace it.
        name = slash >= 0 ? path.substring(slash + 1) : path;
        load();
    }

    private void load() {
        String text = FileStore.readText(context, path + "/config.json");
        // A missing or unreadable config.json reads as "", which gives one cell covering the whole
        // collage with default settings.
        if (text.length() == 0) {
            cells.add(new RectF(0, 0, 1, 1));
            return;
        }
        try {
            JSONObject root = new JSONObject(text);
            name = root.optString("name", name);
            hidden = root.optBoolean("hidden", false);
            borderless = root.optBoolean("borderless", false);
            lockType = root.optInt("lock", 0);
            aspect = root.optDouble("aspect", aspect);
            // Example: "new":true before resetNewFlags gives 1; after it, or with "new" absent,
            // the state is 0.
            state = root.optBoolean("new", false) && !newFlagsReset ? 1 : 0;
            JSONArray list = root.optJSONArray("cells");
            for (int i = 0; list != null && i < list.length(); i++) {
                // Each cell is [left, top, right, bottom]. A short or non-numeric entry throws and
                // ends parsing, keeping the cells already added.
                JSONArray c = list.getJSONArray(i);
                cells.add(new RectF((float) c.getDouble(0), (float) c.getDouble(1),
                        (float) c.getDouble(2), (float) c.getDouble(3)));
            }
            emojis = readNames(root.optJSONArray("emojis"));
            covers = readNames(root.optJSONArray("covers"));
        } catch (JSONException e) {
            // On a parse error the fields read so far stay set, and emojis and covers keep their
            // empty defaults unless they were already read.
            e.printStackTrace();
        }
        // Guarantees at least one cell, so views can always index cell 0.
        if (cells.isEmpty()) cells.add(new RectF(0, 0, 1, 1));
    }

    private static String[] readNames(JSONArray list) throws JSONException {
        // A missing array gives an empty array, never null.
        if (list == null) return new String[0];
        String[] names = new String[list.length()];
        for (int i = 0; i < names.length; i++) names[i] = list.getString(i);
        return names;
    }

    /** Marks every template as seen. */
    public static void resetNewFlags() {
        newFlagsReset = true;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBorderless() {
        return borderless;
    }

    /** 0 unlocked, 1 unlocked by sharing the app. */
    public int getLockType() {
        return lockType;
    }

    public int getCellCount() {
        return cells.size();
    }

    public int cellCount() {
        return getCellCount();
    }

    /** Width over height of the whole collage. */
    public double getAspectRatio() {
        return aspect;
    }

    /** The cell's bounds as fractions of the collage. */
    public RectF cellAt(int index) {
        return cells.get(index);
    }

    /** Width over height of the cell. */
    public double getCellRatio(int index) {
        RectF c = cells.get(index);
        // Example: aspect 0.75 and a cell 0.5 wide and 1 tall give 0.375. A zero-height cell falls
        // back to the whole collage's aspect.
        return c.height() <= 0 ? aspect : aspect * c.width() / c.height();
    }

    public double aspectAt(int index) {
        return getCellRatio(index);
    }

    /** The emoji of each cell, or null when the template draws none. */
    public String[] getEmojis() {
        // Returns null instead of an empty array, so callers test for null.
        return emojis.length == 0 ? null : emojis;
    }

    public Bitmap getEmojiBitmap(String emoji) {
        return emoji == null ? null : loadBitmap(path + "/emoji/" + emoji + ".png");
    }

    /** The emoji drawn on the photo of the cell, if any. */
    public synchronized Bitmap emojiAt(int index) {
        // Emojis pair with cells by position; an index past the list gives null.
        if (index >= emojis.length) return null;
        Bitmap b = emojiCache.get(index);
        if (b == null) {
            b = getEmojiBitmap(emojis[index]);
            // A null result is stored too, but it reads back as absent, so a missing image is
            // looked for again on each call.
            emojiCache.put(index, b);
        }
        return b;
    }

    public Bitmap getEmoji(int index) {
        return emojiAt(index);
    }

    /** The image laid over the camera preview while the cell is taken, if any. */
    public synchronized Bitmap coverAt(int index) {
        // Covers pair with cells by position, the same way as emojis.
        if (index >= covers.length) return null;
        Bitmap b = coverCache.get(index);
        if (b == null) {
            b = loadBitmap(path + "/cover/" + covers[index] + ".png");
            coverCache.put(index, b);
        }
        return b;
    }

    public Bitmap getCover(int index) {
        return coverAt(index);
    }

    /** The zoom of the camera preview while the cell is taken: the cell's width over height. */
    public double getFilterIndex(int index) {
        return aspectAt(index);
    }

    /** Loads the emoji and cover images of every cell. */
    public void loadResources() {
        // Each call takes the lock separately, so a resetSelection from another thread may land
        // between cells.
        for (int i = 0; i < cells.size(); i++) {
            emojiAt(i);
            coverAt(i);
        }
    }

    /** Frees the loaded images; they are read again when next asked for. */
    public synchronized void resetSelection() {
        emojiCache.clear();
        coverCache.clear();
    }

    public Bitmap getIcon() {
        return loadBitmap(path + "/icon.png");
    }

    /** The list icon while the cell is taken. */
    public Bitmap getIcon(int index) {
        Bitmap icon = loadBitmap(path + "/icon_" + index + ".png");
        // Falls back to icon.png when the cell has no icon of its own; the result may still be
        // null.
        return icon != null ? icon : getIcon();
    }

    private Bitmap loadBitmap(String file) {
        InputStream in = null;
        // A missing file throws IOException and yields null, and data decodeStream cannot decode
        // also yields null.
        try {
            in = FileStore.open(context, file);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            CommonUtil.closeQuietly(in);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the path, so configs of the same folder match in sets and
        // lists whatever their parsed content.
        return o instanceof CollageConfig && path.equals(((CollageConfig) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
