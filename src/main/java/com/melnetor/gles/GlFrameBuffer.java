/*
 * Manages an off-screen render target: create makes the frame buffer and its texture, setSize
 * allocates the texture storage and attaches it, and bind and unbind send drawing into it and
 * back. The order is create, setSize, then bind and unbind in pairs, all with a current GL
 * context. getTexture lends the texture to GlTexture while this object keeps ownership.
 */
package com.melnetor.gles;

import android.opengl.GLES20;

/**
 * An off-screen frame buffer drawing into its own RGBA texture; setSize reallocates the texture
 * when the size changes. bind() also sets the viewport to the buffer.
 */
public class GlFrameBuffer {
    private int frameBufferId = 0;
    private int textureId = 0;
    private int width = 0;
    private int height = 0;
    /**
     * bind saves the viewport here and unbind restores it; it holds one level only.
     */
    private int[] savedViewport = new int[4];

    public void create() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        textureId = GlTexture.createTextureId();
    }

    public void setSize(int w, int h) {
        // An unchanged size skips reallocation. A first call asking for 0 x 0 matches the initial
        // fields, so it returns before attaching anything.
        if (w == width && h == height) {
            return;
        }
        width = w;
        height = h;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A null data pointer allocates w x h RGBA storage without filling it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, savedViewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(savedViewport[0], savedViewport[1], savedViewport[2], savedViewport[3]);
    }

    public GlTexture getTexture() {
        return new GlTexture(textureId, width, height);
    }

    public void destroy() {
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        frameBufferId = 0;
        textureId = 0;
        width = 0;
        height = 0;
    }
}
