/*
 * Computes where a watermark sits on a picture. Every variant ends in the Rect-based
 * computeBounds, which reads only the drawable's size, never its pixels.
 */
package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Places a watermark on a picture.
 */
public class WatermarkRenderer {

    /**
     * The bottom-right corner of the bound, the mark a quarter of the shorter side wide (its own
     * aspect kept), a fortieth of that side from the edges.
     */
    public static RectF computeBounds(Resources res, Watermark watermark, Rect bound) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded. If the drawable reports no width, the height falls back to a
        // quarter of the width.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, watermark.resId, options);
        int side = Math.min(bound.width(), bound.height());
        float width = side / 4f;
        // For a bound of 0,0 to 1000,800, the side is 800 and the mark is 200 wide. A 400x100
        // drawable gives a height of 50 and a margin of 20, so the result is 780,730 to 980,780.
        float height = options.outWidth > 0 ? width * options.outHeight / options.outWidth : width / 4f;
        float margin = side / 40f;
        return new RectF(bound.right - margin - width, bound.bottom - margin - height, bound.right - margin, bound.bottom - margin);
    }

    /**
     * The mark in the bound as computeBounds places it, at position 0 (lower right corner) and
     * the given scale of its size.
     */
    public static RectF computeBounds(int position, float scale, Watermark watermark, Resources res, RectF bound) {
        RectF r = computeBounds(res, watermark, new Rect((int) bound.left, (int) bound.top, (int) bound.right, (int) bound.bottom));
        // Scaling keeps the bottom-right corner fixed. A scale of zero, below zero or exactly one
        // leaves the rect unchanged, and position is not read.
        if (scale > 0 && scale != 1f) {
            float w = r.width() * scale, h = r.height() * scale;
            r.set(r.right - w, r.bottom - h, r.right, r.bottom);
        }
        return r;
    }

    /** The mark on the picture shown in imageRect, kept inside the visible clipRect. */
    public static Rect computeRect(Resources res, Watermark watermark, Rect imageRect, Rect clipRect) {
        Rect visible = new Rect(imageRect);
        // When the clip misses the picture, intersect returns false and the whole picture is used
        // instead.
        if (clipRect != null && !visible.intersect(clipRect)) visible = new Rect(imageRect);
        RectF r = computeBounds(res, watermark, visible);
        return new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
    }

    public static Rect computeWatermarkRect(Resources res, Watermark watermark, Rect imageRect, Rect clipRect) {
        return computeRect(res, watermark, imageRect, clipRect);
    }
}
