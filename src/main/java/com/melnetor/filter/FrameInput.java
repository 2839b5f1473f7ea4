/*
 * Converts an NV21 frame on the GPU. The Y plane goes up as a luminance texture and the
 * interleaved VU plane as a half-size luminance-alpha texture. BaseFilter's pass then runs with
 * the Y texture as input, while onDrawExtras binds the VU texture to unit 1. setFrame keeps only a
 * reference, so the array must not change until draw has run. The textures are made on the first
 * draw and freed in recycle.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

import com.melnetor.gles.GlTexture;

import java.nio.ByteBuffer;

/**
 * Turns an NV21 camera frame into RGB: the Y plane and the interleaved VU plane go up as two
 * textures and the pass converts them (BT.601).
 */
public class FrameInput extends BaseFilter {
    /**
     * With luminance-alpha, each VU byte pair reaches the shader as .r (V) and .a (U); taking away
     * 0.5 centres the chroma on zero.
     */
    private static final String FUNCTION =
            "uniform sampler2D uVuTexture;\n" +
            "vec4 filterColor(vec4 color, vec2 uv) {\n" +
            "    float y = color.r;\n" +
            "    vec4 vu = texture2D(uVuTexture, uv);\n" +
            "    float v = vu.r - 0.5;\n" +
            "    float u = vu.a - 0.5;\n" +
            "    return vec4(clamp(vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u), 0.0, 1.0), 1.0);\n" +
            "}\n";

    private byte[] frame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int yTexture = 0;
    private int vuTexture = 0;
    private ByteBuffer yBuffer = null;
    private ByteBuffer vuBuffer = null;

    public FrameInput() {
        super(FUNCTION);
    }

    public void setFrame(byte[] data, int width, int height) {
        frame = data;
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    public void draw() {
        if (frame == null) {
            return;
        }
        if (yTexture == 0) {
            yTexture = GlTexture.createTextureId();
            vuTexture = GlTexture.createTextureId();
        }
        // The Y plane has width*height bytes and the VU plane half as many: 640x480 gives 307200
        // and 153600.
        int ySize = frameWidth * frameHeight;
        if (yBuffer == null || yBuffer.capacity() != ySize) {
            yBuffer = ByteBuffer.allocateDirect(ySize);
            vuBuffer = ByteBuffer.allocateDirect(ySize / 2);
        }
        yBuffer.position(0);
        yBuffer.put(frame, 0, ySize).position(0);
        vuBuffer.position(0);
        // The copy is limited to what the array holds past the Y plane, so a short array leaves
        // the rest of the VU buffer as it was.
        vuBuffer.put(frame, ySize, Math.min(ySize / 2, frame.length - ySize)).position(0);
        // An alignment of 1 lets rows whose byte length is not a multiple of 4 upload without
        // being skewed.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTexture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frameWidth, frameHeight, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vuTexture);
        // Half the resolution in each direction, with two bytes per texel holding one V and one U.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, frameWidth / 2, frameHeight / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, vuBuffer);
        setInputTexture(new GlTexture(yTexture, frameWidth, frameHeight));
        super.draw();
    }

    @Override
    protected void onDrawExtras() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vuTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uVuTexture"), 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void recycle() {
        if (yTexture != 0) {
            GLES20.glDeleteTextures(2, new int[]{yTexture, vuTexture}, 0);
            yTexture = 0;
            vuTexture = 0;
        }
        frame = null;
        super.recycle();
    }
}
