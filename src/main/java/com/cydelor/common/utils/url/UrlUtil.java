/*
 * Turns an image address from the server into a URL that can be loaded.
 */
package com.cydelor.common.utils.url;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.network.NetworkConfig;

/**
 * Image addresses from the app's servers: an absolute URL (http, https, file, content) is kept,
 * a path is taken relative to the server's base URL.
 */
public class UrlUtil {

    public static String getImageUrl(String url, Context context) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return NetworkConfig.resolve(url);
    }
}
