/*
 * View helpers: resource lookup by name, dp-to-pixel conversion, and two builders of circular
 * bitmaps drawn with an anti-aliased paint.
 */
package com.bralavo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bralavo.core.utils.ResourceUtil;

public class UiUtil {
    public static int getResId(Context context, String name, String type) {
        return ResourceUtil.getId(context, name, type);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 1.5 dp at density 3.0 is 4.5, which
        // becomes 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The largest centred circle of the bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(out);
        // Shifts the canvas so a circle drawn at the source centre lands at the output centre; a
        // 200x100 bitmap gives size 100 and a shift of -50 in x.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        paint.setShader(shader);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return out;
    }

    /**
     * A filled circle of the colour, size pixels across.
     */
    public static Bitmap createCircleBitmap(int color, int size) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // A radius of half the size makes the circle touch all four edges.
        new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
