/*
 * Appends a width query to an image URL.
 */
package com.cydelor.ad.util;

import android.text.TextUtils;

public class ImageUrlUtils {
    /**
     * Asks the image server for the image at the given width, e.g. a.jpg and 720 give a.jpg?w=720.
     */
    public static String buildUrl(String url, int width) {
        if (TextUtils.isEmpty(url) || width <= 0) {
            return url;
        }
        // A URL that already has a query gets "&", e.g. a.jpg?x=1 and 720 give a.jpg?x=1&w=720.
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }
}
