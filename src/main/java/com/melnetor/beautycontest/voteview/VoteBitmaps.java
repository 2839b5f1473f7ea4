/*
 * Decodes images from files or resources, shrinks them into a bounding box, optionally blurs them
 * with RenderScript, and paints small heart badge bitmaps onto fresh canvases. Every loader passes
 * its decoded bitmap through scaleToFit: the large loaders use a 450x600 box, the blurred loaders
 * a 270x360 box before blurring. Badge builders decode their drawables, compose them into a new
 * ARGB_8888 bitmap, then recycle the decoded sources so that only the returned bitmap stays alive.
 */
package com.melnetor.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

public class VoteBitmaps {

    /**
     * Decodes the file at the URI's path and scales it to at most 450x600, keeping its aspect
     * ratio.
     */
    public static Bitmap loadLargeFromFile(Uri path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path.getPath());
        return scaleToFit(bitmap, 450, 600);
    }

    public static Bitmap loadLargeFromResource(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return scaleToFit(bitmap, 450, 600);
    }

    /**
     * Works like loadLargeFromFile but scales to at most 270x360 first, so the blur runs over
     * fewer pixels.
     */
    public static Bitmap loadBlurredFromFile(Context context, Uri path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path.getPath());
        bitmap = scaleToFit(bitmap, 270, 360);
        // RenderScript blur is only applied above Jelly Bean
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            RenderScript rs = RenderScript.create(context);
            // The input allocation wraps the scaled bitmap, and the output gets the same type so
            // the blurred pixels can be copied straight back into that bitmap.
            final Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            script.setRadius(25f);
            script.setInput(input);
            script.forEach(output);
            // The blur result is written into the same bitmap object that is returned; the copy
            // has to happen before rs.destroy() tears down the allocations.
            output.copyTo(bitmap);
            rs.destroy();
        }
        return bitmap;
    }

    /**
     * Resource counterpart of loadBlurredFromFile, with the same 270x360 box and the same blur.
     */
    public static Bitmap loadBlurredFromResource(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        bitmap = scaleToFit(bitmap, 270, 360);
        // RenderScript blur is only applied above Jelly Bean
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            RenderScript rs = RenderScript.create(context);
            final Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(25f);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
            rs.destroy();
        }
        return bitmap;
    }

    /**
     * Width and height are checked in turn, each pass keeping the aspect ratio with integer
     * division. Example: 900x1200 into 450x600 becomes 450x600 after the width pass, and the
     * height pass is skipped. Example: 300x900 passes the width check, then becomes 300*600/900 =
     * 200 wide by 600 high. A bitmap that already fits is returned as the same instance, and a
     * bitmap that gets scaled is not recycled here.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap scaledBitmap = bitmap;
        if (scaledBitmap.getWidth() > maxWidth) {
            // The height is computed from the current width before it changes, so the ratio stays
            // intact.
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, maxWidth, scaledBitmap.getHeight() * maxWidth / scaledBitmap.getWidth(), true);
        }
        if (scaledBitmap.getHeight() > maxHeight) {
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth() * maxHeight / scaledBitmap.getHeight(), maxHeight, true);
        }
        return scaledBitmap;
    }

    /**
     * Returns a transparent width x height bitmap with the unlike heart drawn near its top-right
     * corner, so it can be laid over a card of that size.
     */
    public static Bitmap createLikeIcon(Context context, int width, int height) {
        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_unlike);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // The heart's right edge sits 19dp from the right border and its top sits 20dp from the
        // top. FloatingHeart uses the same offsets when it positions the liked icon.
        canvas.drawBitmap(iconBitmap, width - DensityUtil.dipToPx(context, 19.0F) - iconBitmap.getWidth(), DensityUtil.dipToPx(context, 20.0F), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        iconBitmap.recycle();
        return bitmap;
    }

    /**
     * Composes a 66x66 badge: a 40x40 back heart, a 30x30 heart inset 5px inside it, and a tiny
     * heart with "+1" text in the upper right.
     */
    public static Bitmap createRedHeartPlusOne(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap heart = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_red);
        Bitmap heartBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_red);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // The source rect is null, so each drawable is stretched into its target rect whatever its
        // native size. The back heart is drawn first so the front heart covers it.
        canvas.drawBitmap(heartBack, null, new Rect(0, 15, 40, 55), paint);
        canvas.drawBitmap(heart, null, new Rect(5, 22, 35, 52), paint);
        // plus one
        canvas.drawBitmap(heart, null, new Rect(30, 6, 38, 15), paint);
        paint.setColor(Color.parseColor("#ff3c5e"));
        // drawText treats y=15 as the text baseline, so the "+1" sits on the same line as the
        // bottom of the tiny heart.
        canvas.drawText("+1", 41, 15, paint);
        heart.recycle();
        heartBack.recycle();
        return bitmap;
    }

    /**
     * Same layout as the red badge but without the tiny heart, so the "+1" text moves left to
     * x=30.
     */
    public static Bitmap createGrayHeartPlusOne(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(66, 66, Bitmap.Config.ARGB_8888);
        Bitmap heart = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_gray);
        Bitmap heartBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_back_gray);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        canvas.drawBitmap(heartBack, null, new Rect(0, 15, 40, 55), paint);
        canvas.drawBitmap(heart, null, new Rect(5, 22, 35, 52), paint);
        paint.setColor(Color.parseColor("#b9b9b9"));
        canvas.drawText("+1", 30, 15, paint);
        heart.recycle();
        heartBack.recycle();
        return bitmap;
    }
}
