/*
 * setImage only keeps the RGBA bytes; the next draw uploads them on the GL thread, and every draw
 * binds the table to unit 1 for the shader.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;

import java.nio.ByteBuffer;

/**
 * Maps each colour through a lookup image: a 512x512 RGBA picture of 8x8 tiles, one 64x64
 * red/green tile per blue level.
 */
public class LutFilter extends BaseFilter {
    /**
     * The blue level picks two neighbouring tiles, the floor and ceil of blue*63, each at row
     * level/8 and column level%8. Red and green address the inside of a tile with a half-texel
     * inset so no tile bleeds into the next, and the two samples mix by the fraction. For blue 0.5
     * (31.5), tiles 31 (row 3, col 7) and 32 (row 4, col 0) mix half and half, and alpha stays the
     * input's.
     */
    private static final String FUNCTION =
            "uniform sampler2D uLut;\n" +
            "vec4 filterColor(vec4 color, vec2 uv) {\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 q1; q1.y = floor(floor(blue) / 8.0); q1.x = floor(blue) - q1.y * 8.0;\n" +
            "    vec2 q2; q2.y = floor(ceil(blue) / 8.0); q2.x = ceil(blue) - q2.y * 8.0;\n" +
            "    vec2 t1 = q1 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    vec2 t2 = q2 * 0.125 + 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    vec4 c = mix(texture2D(uLut, t1), texture2D(uLut, t2), fract(blue));\n" +
            "    return vec4(c.rgb, color.a);\n" +
            "}\n";

    private byte[] pending = null;
    private int lutWidth = 0;
    private int lutHeight = 0;
    private int lutTexture = 0;

    public LutFilter() {
        super(FUNCTION);
    }

    public void setImage(byte[] rgba, int width, int height) {
        pending = rgba;
        lutWidth = width;
        lutHeight = height;
    }

    @Override
    protected void onDrawExtras() {
        if (pending != null) {
            if (lutTexture == 0) {
                lutTexture = GlTexture.createTextureId();
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
            ByteBuffer buffer = ByteBuffer.allocateDirect(pending.length);
            buffer.put(pending).position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, lutWidth, lutHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            // Cleared so the table is uploaded once; a new setImage is needed before it uploads
            // again.
            pending = null;
        }
        // Until an image has been set, lutTexture is 0 and unit 1 gets no texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uLut"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void recycle() {
        if (lutTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
            lutTexture = 0;
        }
        super.recycle();
    }
}
