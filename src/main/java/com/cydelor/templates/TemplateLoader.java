/*
 * Collects collage templates from two sources and filters them by photo count. Bundled templates
 * come first, in the order of the asset list, followed by downloaded folders sorted by path.
 */
package com.cydelor.templates;

import android.content.Context;

import com.melnetor.collage.FileStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collage templates on the device: those of the app (assets "collage", listed in its
 * config.json) and those downloaded from the shop (files "new_collage_list").
 */
public class TemplateLoader {

    public static File getDownloadDir(Context context) {
        return new File(context.getFilesDir(), "new_collage_list");
    }

    /** Templates for that many photos; with one photo every template, which repeats it. */
    public static List<CollageItem> loadTemplates(Context context, int photoCount) {
        List<CollageItem> all = new ArrayList<CollageItem>();
        try {
            // Any JSON error here skips all bundled templates, but the downloaded ones are still
            // loaded.
            JSONArray list = new JSONObject(new FileStore(context, "collage").readText("config.json")).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                all.add(new CollageItem(context, "collage/" + list.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File[] dirs = getDownloadDir(context).listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                // A folder counts only when config.json is a file in it, the same test
                // CollageAvailability uses.
                if (new File(dir, "config.json").isFile()) {
                    all.add(new CollageItem(context, dir.getAbsolutePath()));
                }
            }
        }
        List<CollageItem> result = new ArrayList<CollageItem>();
        for (CollageItem item : all) {
            // With photoCount 1 every template passes. With 3, only those whose getCellCount is 3
            // pass, so a count no template has gives an empty list.
            if (photoCount == 1 || item.getCellCount() == photoCount) {
                result.add(item);
            }
        }
        return result;
    }
}
