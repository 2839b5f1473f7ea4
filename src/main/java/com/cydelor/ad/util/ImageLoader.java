/*
 * Loads an image into a view with Glide, first resolving paths that are relative to the app's
 * server; loadImage is a second name for load.
 */
package com.cydelor.ad.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydelor.common.network.NetworkConfig;

/**
 * Loads ad images into views through Glide.
 */
public class ImageLoader {
    public static void load(ImageView view, String url) {
        // A null view or an empty URL starts no request and leaves the view as it is.
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(view.getContext()).load(NetworkConfig.resolve(url)).into(view);
    }

    public static void loadImage(ImageView view, String url) {
        load(view, url);
    }
}
