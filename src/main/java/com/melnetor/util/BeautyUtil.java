/*
 * Keeps the beauty engine's flags in static fields guarded by the class lock. beautify runs face
 * detection, then smoothing, then lightening on the given bitmap. It calls init itself when the
 * state says it is not initialized, so callers need not call init first.
 */
package com.melnetor.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.engine.jni.FaceNative;

/**
 * The beauty engine: smooths and lightens the skin of a picture in place. init/uninit keep the
 * engine's state; beautify uses the face when one is found, else the whole picture.
 */
public class BeautyUtil {
    private static boolean initialized = false;
    private static boolean needInit = true;
    private static boolean useBeauty4 = false;
    private static boolean beautyEnabled = true;

    public static synchronized void init(boolean force) {
        // Any of three conditions re-runs setup: a forced call, a setNeedInit(true) request, or an
        // earlier beautifyUnInit.
        if (force || needInit || !initialized) {
            initialized = true;
            needInit = false;
        }
    }

    public static synchronized void beautifyUseBeauty4(boolean use) {
        useBeauty4 = use;
    }

    public static synchronized void beautifyUnInit() {
        initialized = false;
    }

    public static synchronized void setNeedInit(boolean need) {
        needInit = need;
    }

    public static synchronized void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
    }

    /** level 0..100; the bitmap must be mutable. */
    public static synchronized void beautify(Bitmap bitmap, int level) {
        if (bitmap == null || !bitmap.isMutable() || level <= 0) {
            return;
        }
        if (!initialized) {
            init(true);
        }
        Rect face = FaceNative.detectFace(bitmap);
        if (face == null) {
            // With no face found, the whole bitmap is treated as the region.
            face = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Levels above 100 are clamped, so level 150 gives strength 1.0. Level 40 gives 0.4, which
        // smooths at 0.32 without useBeauty4 or 0.4 with it, and lightens at 0.2.
        float strength = Math.min(100, level) / 100f;
        FaceNative.smooth(bitmap, face, useBeauty4 ? strength : strength * 0.8f);
        FaceNative.lighten(bitmap, face, strength * 0.5f);
    }
}
