/*
 * Wraps a drawable resource id. Both bitmap methods decode that resource anew on each call, and
 * createBitmap simply delegates to getBitmap.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A watermark picture, given by its drawable resource.
 */
public class Watermark {
    public int resId;

    public Watermark(int resId) {
        this.resId = resId;
    }

    public Bitmap getBitmap(Resources res) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public Bitmap createBitmap(Resources res) {
        return getBitmap(res);
    }
}
