/*
 * onDrawExtras uploads a changed bitmap on the GL thread, turns the pixel bounds into 0..1
 * coordinates of the input texture and binds the mark to unit 1. The shader keeps the input
 * outside the bounds and blends in the mark, stretched to fill them, inside.
 */
package com.melnetor.filter;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;

/**
 * Lays the watermark bitmap over the picture inside its bounds (pixels of the picture), by the
 * watermark's own alpha.
 */
public class WatermarkFilter extends BaseFilter {
    /**
     * Inside the bounds, uv is remapped so the mark spans them exactly: for bounds 0.8..1.0 in x,
     * uv.x 0.9 samples the mark at 0.5.
     */
    private static final String FUNCTION =
            "uniform sampler2D uMark;\n" +
            "uniform vec4 uBounds;\n" +
            "vec4 filterColor(vec4 color, vec2 uv) {\n" +
            "    if (uv.x < uBounds.x || uv.x > uBounds.z || uv.y < uBounds.y || uv.y > uBounds.w) {\n" +
            "        return color;\n" +
            "    }\n" +
            "    vec4 mark = texture2D(uMark, (uv - uBounds.xy) / (uBounds.zw - uBounds.xy));\n" +
            "    return vec4(mix(color.rgb, mark.rgb, mark.a), color.a);\n" +
            "}\n";

    private Bitmap bitmap = null;
    private boolean bitmapChanged = false;
    private GlTexture markTexture = null;
    private RectF bounds = new RectF();

    public WatermarkFilter() {
        super(FUNCTION);
    }

    /**
     * Only a reference is kept; the upload happens at the next draw and is skipped if the bitmap
     * has been recycled by then.
     */
    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        bitmapChanged = true;
    }

    public void setBounds(RectF rect) {
        // Copied so later changes to the caller's rect do not move the mark; null becomes an empty
        // rect.
        bounds = rect == null ? new RectF() : new RectF(rect);
    }

    @Override
    protected void onDrawExtras() {
        if (bitmapChanged && bitmap != null && !bitmap.isRecycled()) {
            if (markTexture == null) {
                markTexture = new GlTexture();
            }
            markTexture.setBitmap(bitmap);
            bitmapChanged = false;
        }
        // The floor of 1 avoids dividing by zero; in a 4000-wide picture, bounds.left 3600 becomes
        // 0.9.
        float w = Math.max(1, inputTexture.getWidth());
        float h = Math.max(1, inputTexture.getHeight());
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "uBounds"), bounds.left / w, bounds.top / h, bounds.right / w, bounds.bottom / h);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Until a bitmap has been uploaded, texture 0 is bound to unit 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, markTexture == null ? 0 : markTexture.getId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMark"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void recycle() {
        if (markTexture != null) {
            markTexture.destroy();
            markTexture = null;
        }
        super.recycle();
    }
}
