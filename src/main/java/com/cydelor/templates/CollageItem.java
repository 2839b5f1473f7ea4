/*
 * Extends the collage config with a funny flag that is fixed at construction. The name rule is
 * applied first, then a boolean "funny" in config.json, which wins when present.
 */
package com.cydelor.templates;

import android.content.Context;

import com.melnetor.collage.CollageConfig;
import com.melnetor.collage.FileStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collage template of the gallery collage, read from its folder like the camera's collages;
 * funny templates ("funny": true in config.json, or a name starting with "f") put photos into
 * drawn scenes and start without a border.
 */
public class CollageItem extends CollageConfig {
    private final boolean funny;

    public CollageItem(Context context, String path) {
        super(context, path);
        boolean f = super.getName().startsWith("f");
        String text = new FileStore(context, path).readText("config.json");
        if (text.length() > 0) {
            try {
                // optBoolean keeps the name-based value when the key is absent. Empty or
                // unparsable config text also leaves that value.
                f = new JSONObject(text).optBoolean("funny", f);
            } catch (JSONException e) {
                // keep the name rule
            }
        }
        funny = f;
    }

    public boolean isFunny() {
        return funny;
    }
}
