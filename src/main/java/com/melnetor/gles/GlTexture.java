/*
 * Keeps a GL texture id with its pixel size and uploads bitmaps into it. JPEG bytes are turned
 * upright by their EXIF orientation, and a blurred copy can be blended over them first. A texture
 * made here is owned, and destroy deletes it. A texture wrapped from a frame buffer is not owned,
 * and the first upload into it switches to a fresh owned id instead of writing over the frame
 * buffer's. Every GL call needs the current context.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A 2D texture with its size. Uploads need the current GL context.
 */
public class GlTexture {
    private int textureId = 0;
    private int width = 0;
    private int height = 0;
    private boolean owned = true;

    public GlTexture() {
    }

    /** Wraps a texture that another object (a frame buffer) owns. */
    public GlTexture(int id, int w, int h) {
        textureId = id;
        width = w;
        height = h;
        owned = false;
    }

    /**
     * Leaves the new texture bound, which setBitmap relies on for its upload. GLES 2.0 needs
     * linear filtering without mipmaps plus edge clamping for textures whose sides are not powers
     * of two.
     */
    public static int createTextureId() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    public void setBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }
        // A wrapped id belongs to its frame buffer, so the upload goes into a new owned texture
        // instead.
        if (textureId == 0 || !owned) {
            textureId = createTextureId();
            owned = true;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        width = bmp.getWidth();
        height = bmp.getHeight();
    }

    /** The clockwise turn (0, 90, 180, 270) a JPEG's EXIF orientation asks for; 0 when unknown. */
    public static int readExifRotation(InputStream in) {
        try {
            // Mirrored and transposed orientations also give 0, as does any failure to read the
            // tag.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Decodes a JPEG turned upright by its EXIF orientation. */
    private static Bitmap decodeUpright(byte[] jpeg) {
        Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int degrees = readExifRotation(new ByteArrayInputStream(jpeg));
        if (bmp != null && degrees != 0) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            // A 90 or 270 degree turn swaps the sides: a 4000 x 3000 source comes back 3000 x
            // 4000.
            Bitmap turned = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            // createBitmap may return the source itself, so the source is recycled only when a new
            // bitmap was made.
            if (turned != bmp) {
                bmp.recycle();
            }
            bmp = turned;
        }
        return bmp;
    }

    public void loadBytes(byte[] jpeg) {
        Bitmap bmp = decodeUpright(jpeg);
        if (bmp != null) {
            setBitmap(bmp);
            bmp.recycle();
        }
    }

    /**
     * Decodes the JPEG (upright) and smooths it before the upload: a softened copy is laid over the picture
     * with the level (0..1) as its opacity.
     */
    public void loadBytesWithLevel(byte[] jpeg, float level) {
        Bitmap bmp = decodeUpright(jpeg);
        if (bmp == null) {
            return;
        }
        // Canvas needs a mutable bitmap, so an immutable decode is copied to ARGB_8888 and the
        // original is freed.
        Bitmap mutable = bmp.isMutable() ? bmp : bmp.copy(Bitmap.Config.ARGB_8888, true);
        if (mutable != bmp) {
            bmp.recycle();
        }
        int w = mutable.getWidth();
        int h = mutable.getHeight();
        // Blurs by shrinking to an eighth and scaling back with filtering: 800 x 600 goes to 100 x
        // 75 and back. Sides under 8 pixels clamp to 1.
        Bitmap small = Bitmap.createScaledBitmap(mutable, Math.max(1, w / 8), Math.max(1, h / 8), true);
        Bitmap soft = Bitmap.createScaledBitmap(small, w, h, true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The level is clamped to 0..1 and scaled to an alpha byte. 0.5 gives 127 after
        // truncation, and 1 hides the picture under the soft copy.
        paint.setAlpha((int) (Math.max(0f, Math.min(1f, level)) * 255));
        new Canvas(mutable).drawBitmap(soft, 0, 0, paint);
        small.recycle();
        soft.recycle();
        setBitmap(mutable);
        mutable.recycle();
    }

    public int getId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void destroy() {
        if (owned && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = 0;
        width = 0;
        height = 0;
    }
}
