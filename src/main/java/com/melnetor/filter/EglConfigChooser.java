/*
 * Asks EGL for every config that supports ES 2.0 with at least 4 bits per colour channel, then
 * scans them for the caller's exact colour sizes and minimum depth and stencil. Example: (8, 8, 8,
 * 0, 16, 0) takes the first RGB888 config with no alpha and a depth of 16 or more.
 */
package com.melnetor.filter;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an ES 2.0 config with exactly the colour sizes asked for and at least the depth and
 * stencil sizes, else the first ES 2.0 config the display offers.
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL's ES 2.0 renderable bit, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private final int red, green, blue, alpha, depth, stencil;

    public EglConfigChooser(int r, int g, int b, int a, int depthSize, int stencilSize) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
        depth = depthSize;
        stencil = stencilSize;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] spec = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
        int[] count = new int[1];
        // This first pass passes a null array and only counts the matches, so the array can be
        // sized.
        egl.eglChooseConfig(display, spec, null, 0, count);
        if (count[0] <= 0) {
            throw new IllegalArgumentException("no EGL config");
        }
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, count[0], count);
        for (EGLConfig config : configs) {
            if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depth
                    && value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= stencil
                    && value(egl, display, config, EGL10.EGL_RED_SIZE) == red
                    && value(egl, display, config, EGL10.EGL_GREEN_SIZE) == green
                    && value(egl, display, config, EGL10.EGL_BLUE_SIZE) == blue
                    && value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alpha) {
                return config;
            }
        }
        // With no exact match, falls back to the first config EGL returned, whatever its sizes.
        return configs[0];
    }

    private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        // A failed query reads as 0, which fails any positive depth or stencil demand.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
