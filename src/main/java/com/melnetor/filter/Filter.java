/*
 * Describes one filter and loads its files lazily. The constructor derives the name and group from
 * the path, then reads config.json to override the title, id, group, type, lock, colour and
 * default params. open() is the single lookup for files: it tries the package directory from
 * FilterManager.getPackageDir first, then the assets. The shader and thumbnail are read through
 * open() on first request and cached.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * One filter, named by its path "filters/<category>/<name>". Its files (filter.glsl, config.json,
 * thumb.png) come from the downloaded package directory when one exists, else from the assets.
 * Two filters are equal when their paths are.
 */
public class Filter {
    private static final String TAG = "Filter";

    public String path = null;
    private Context context = null;
    private String name = null;
    private String title = null;
    private String filterId = null;
    private String groupId = null;
    private int type = 0;
    private int lockState = 0;
    private int color = Color.GRAY;
    private float[] params = null;
    private String shaderSource = null;
    private Bitmap thumbnail = null;

    public Filter(Context ctxt, String filterPath) {
        // The application context is kept when one exists, so filters held in FilterManager's
        // static lists do not hold an activity.
        context = ctxt.getApplicationContext() != null ? ctxt.getApplicationContext() : ctxt;
        path = filterPath;
        // Example: "filters/basic/warm" gives the name "warm" and the group "filters/basic"; a
        // path without an inner slash is its own group.
        name = filterPath.substring(filterPath.lastIndexOf('/') + 1);
        title = name;
        filterId = filterPath;
        groupId = filterPath.lastIndexOf('/') > 0 ? filterPath.substring(0, filterPath.lastIndexOf('/')) : filterPath;
        loadConfig();
    }

    private void loadConfig() {
        String text = readText("config.json");
        if (text == null) {
            return;
        }
        try {
            // An exception stops reading at that key: if Color.parseColor rejects the colour,
            // params stay unread, while the fields read before it keep their values.
            JSONObject json = new JSONObject(text);
            title = json.optString("title", title);
            filterId = json.optString("id", filterId);
            groupId = json.optString("group", groupId);
            type = json.optInt("type", 0);
            lockState = json.optInt("lock", 0);
            if (json.has("color")) {
                color = Color.parseColor(json.getString("color"));
            }
            JSONArray array = json.optJSONArray("params");
            if (array != null) {
                params = new float[array.length()];
                for (int i = 0; i < params.length; i++) {
                    // JSON numbers are read as doubles and narrowed to float.
                    params[i] = (float) array.getDouble(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad config of " + path, e);
        }
    }

    /** Opens one file of this filter, or null when neither a package nor the assets hold it. */
    InputStream open(String file) {
        try {
            File dir = FilterManager.getPackageDir(context, path);
            // A package overrides the assets file by file, so a package missing thumb.png still
            // takes it from the assets.
            if (dir != null && new File(dir, file).exists()) {
                return new FileInputStream(new File(dir, file));
            }
            return context.getAssets().open(path + "/" + file);
        } catch (Exception e) {
            // Any failure, including a missing asset, reads as absent rather than as an error.
            return null;
        }
    }

    String readText(String file) {
        InputStream in = open(file);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            // Copies 4 KB at a time until read() returns -1 at the end of the stream, then decodes
            // the text as UTF-8.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try { in.close(); } catch (Exception e) { }
        }
    }

    /** The fragment body of the filter: a function vec4 filterColor(vec4 color, vec2 uv). */
    public String getShaderSource() {
        if (shaderSource == null) {
            shaderSource = readText("filter.glsl");
            if (shaderSource == null) {
                // Without filter.glsl the filter draws its input unchanged.
                shaderSource = FilterManager.IDENTITY_FUNCTION;
            }
        }
        return shaderSource;
    }

    public String getFilterName() {
        return path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getFilterId() {
        return filterId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getType() {
        return type;
    }

    /** 0 free, 1 locked until the app is shared (FilterManager.unlockShareFilters). */
    public int getLockState() {
        // The share unlock lifts only state 1; any other value is returned as stored.
        return lockState == 1 && FilterManager.isShareUnlocked() ? 0 : lockState;
    }

    public int getColor() {
        return color;
    }

    public float[] getParams() {
        return params == null ? null : params.clone();
    }

    /** thumb.png of the filter, else a plain square in the filter's colour. */
    public Bitmap getThumbnail() {
        // Decoded once and kept; a recycled or released bitmap is decoded again on the next call.
        if (thumbnail == null || thumbnail.isRecycled()) {
            InputStream in = open("thumb.png");
            if (in != null) {
                thumbnail = BitmapFactory.decodeStream(in);
                try { in.close(); } catch (Exception e) { }
            }
            if (thumbnail == null) {
                // Reached when the file is missing or cannot be decoded; the colour comes from the
                // config and is grey by default.
                thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                thumbnail.eraseColor(color);
            }
        }
        return thumbnail;
    }

    void releaseThumbnail() {
        // Drops the reference only; the bitmap itself is not recycled here.
        thumbnail = null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && path != null && path.equals(((Filter) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
