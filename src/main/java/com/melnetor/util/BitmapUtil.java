/*
 * Every decode entry point wraps its input in a Source and goes through one private decode. A
 * bounds-only pass reads the size, a power-of-two sample size is chosen, a mutable bitmap is
 * decoded, and fitRect scales it down to the requested box. The many methods with the same result
 * are aliases for decodeFile, decodeBitmap(Uri) and fitRect. rotate recycles its input when it
 * creates a new bitmap, so callers must keep only the returned reference.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images no larger than a given size, rotates them, and fits rectangles into bounds.
 */
public class BitmapUtil {

    /**
     * One way to read the image. decode calls it twice with different options, so each call must
     * read the source from the start.
     */
    private interface Source {
        Bitmap decode(BitmapFactory.Options options) throws IOException;
    }

    /** Decodes with a power-of-two sample size, then scales the result to fit maxWidth x maxHeight. */
    private static Bitmap decode(Source source, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the call returns no bitmap but fills outWidth and
            // outHeight. An unreadable source leaves them at -1, and the method then returns null.
            options.inJustDecodeBounds = true;
            source.decode(options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            // Doubles the sample while the halved image still covers the box in both dimensions,
            // so the sampled picture is never smaller than the box. For example, 4000x3000 into
            // 1000x1000 gives sample 2 (2000x1500), because at 4 the height would be 750.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // A fresh Options object drops the inJustDecodeBounds flag of the first pass.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Mutable, because the beauty and makeup engines and the filter read-back write into
            // the decoded picture in place.
            options.inMutable = true;
            Bitmap bitmap = source.decode(options);
            if (bitmap == null) return null;
            // Continuing the example, fitRect(1000, 1000, 2000, 1500) gives 1000x750, so the
            // bitmap is scaled. A picture already inside the box gives a fit at least as wide as
            // itself and is never enlarged.
            RectF fit = fitRect(maxWidth, maxHeight, bitmap.getWidth(), bitmap.getHeight());
            if (fit.width() < bitmap.getWidth()) {
                // Math.max(1, ...) keeps each side at least one pixel when the box is tiny.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(fit.width())),
                        Math.max(1, Math.round(fit.height())), true);
                // createScaledBitmap can hand back the same object, and recycling it then would
                // destroy the result.
                if (scaled != bitmap) bitmap.recycle();
                bitmap = scaled;
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap decodeFile(final String path, int maxWidth, int maxHeight) {
        if (path == null) return null;
        return decode(new Source() {
            @Override
            public Bitmap decode(BitmapFactory.Options options) {
                return BitmapFactory.decodeFile(path, options);
            }
        }, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
        return decodeFile(path, maxWidth, maxHeight);
    }

    public static Bitmap decodePath(String path, int maxWidth, int maxHeight) {
        return decodeFile(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        return decodeFile(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(final byte[] data, int maxWidth, int maxHeight) {
        if (data == null) return null;
        return decode(new Source() {
            @Override
            public Bitmap decode(BitmapFactory.Options options) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }, maxWidth, maxHeight);
    }

    public static Bitmap decodeBitmap(final Uri uri, final Context context, int maxWidth, int maxHeight) {
        if (uri == null) return null;
        return decode(new Source() {
            @Override
            public Bitmap decode(BitmapFactory.Options options) throws IOException {
                // A new stream is opened on every call because the bounds pass consumes the
                // previous one.
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    return BitmapFactory.decodeStream(in, null, options);
                } finally {
                    CommonUtil.closeQuietly(in);
                }
            }
        }, maxWidth, maxHeight);
    }

    public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
        return decodeBitmap(uri, context, maxWidth, maxHeight);
    }

    /** Compresses the bitmap at quality 90. */
    public static byte[] compress(Bitmap bitmap, CompressFormat format) {
        // Returns the whole encoded image in memory; the result is null only for a null bitmap.
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** Rotates clockwise by degrees; the source is recycled when a new bitmap is made. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        // A multiple of 360, including 0 and -360, returns the same object untouched. Negative
        // degrees rotate counter-clockwise.
        if (bitmap == null || degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // The filter flag smooths pixels for angles that are not multiples of 90.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) bitmap.recycle();
        return rotated;
    }

    public static Rect getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed read leaves -1 in outWidth and outHeight, which Math.max turns into an empty
        // 0x0 rectangle.
        return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    public static Rect getResourceBounds(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return new Rect(0, 0, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
    }

    /** The largest width x height rectangle of the same aspect inside the bounds, centred in them. */
    public static RectF fitRect(float boundWidth, float boundHeight, float width, float height) {
        // A non-positive size gives an empty rectangle at the origin instead of dividing by zero.
        if (width <= 0 || height <= 0) return new RectF(0, 0, 0, 0);
        // The smaller ratio makes the limiting side touch the bounds. For example, bounds
        // 1000x1000 and size 2000x1500 give scale 0.5, a 1000x750 rectangle, left 0 and top 125.
        float scale = Math.min(boundWidth / width, boundHeight / height);
        float w = width * scale;
        float h = height * scale;
        float left = (boundWidth - w) / 2;
        float top = (boundHeight - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    public static RectF getFitRect(float boundWidth, float boundHeight, float width, float height) {
        return fitRect(boundWidth, boundHeight, width, height);
    }

    public static RectF calculateFitRect(float boundWidth, float boundHeight, float width, float height) {
        return fitRect(boundWidth, boundHeight, width, height);
    }
}
