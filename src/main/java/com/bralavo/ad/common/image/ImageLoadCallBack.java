/*
 * Result of one image request: either a bitmap with its url, or an error text.
 */
package com.bralavo.ad.common.image;

import android.graphics.Bitmap;

public interface ImageLoadCallBack {
    void onLoaded(Bitmap bitmap, String url);

    void onFailed(String url, String error);
}
