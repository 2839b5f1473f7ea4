/*
 * Reads the bound viewport to learn the output aspect, narrows the texture coordinates to a
 * centred window of matching shape, and then draws through the copy shader; no input or zero
 * height skips drawing.
 */
package com.melnetor.filter;

import android.opengl.GLES20;

/**
 * Crops the input around its centre to the aspect of the bound viewport, so a picture fits a new
 * size (4:3, 1:1, 16:9) without being stretched.
 */
public class ScaleFilter extends BaseFilter {
    private float scale = 0.75f;

    public ScaleFilter() {
        super(FilterManager.getCopyShader());
    }

    public void setScale(float value) {
        scale = value;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void draw() {
        if (inputTexture == null || inputTexture.getHeight() == 0) {
            return;
        }
        int[] viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        float inAspect = inputTexture.getWidth() * 1f / inputTexture.getHeight();
        // A zero-height viewport counts as matching the input, so no crop happens.
        float outAspect = viewport[3] == 0 ? inAspect : viewport[2] * 1f / viewport[3];
        float u0 = 0f, u1 = 1f, v0 = 0f, v1 = 1f;
        // A 4000x3000 input (1.333) into a square viewport gives half = 0.375 and u from 0.125 to
        // 0.875, which keeps the middle 3000 columns.
        if (outAspect < inAspect) {
            float half = outAspect / inAspect / 2f;
            u0 = 0.5f - half;
            u1 = 0.5f + half;
        } else if (outAspect > inAspect) {
            float half = inAspect / outAspect / 2f;
            v0 = 0.5f - half;
            v1 = 0.5f + half;
        }
        texCoordBuffer = toBuffer(new float[]{u0, v0, u1, v0, u0, v1, u1, v1});
        super.draw();
    }
}
