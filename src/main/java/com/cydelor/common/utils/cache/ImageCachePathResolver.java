/*
 * Both methods return the full URL that UrlUtil gives, so an image's cache path is simply its URL.
 */
package com.cydelor.common.utils.cache;

import android.content.Context;

import com.cydelor.common.utils.url.UrlUtil;

/**
 * Where an image of the app's servers is loaded from: its full URL, which the image loader also
 * keys its disk cache on.
 */
public class ImageCachePathResolver {

    public static String resolve(String url, Context context) {
        return UrlUtil.getImageUrl(url, context);
    }

    public static String getCachePath(String url, Context context) {
        return resolve(url, context);
    }
}
