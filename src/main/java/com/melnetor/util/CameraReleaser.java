/*
 * Collects cameras in one process-wide list and releases them all at once when release is called,
 * so several handed-off cameras are freed together.
 */
package com.melnetor.util;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Frees the cameras the camera screen let go of.
 */
public class CameraReleaser {
    private static final CameraReleaser instance = new CameraReleaser();
    private final List<Camera> pending = new ArrayList<Camera>();

    public static CameraReleaser getInstance() {
        return instance;
    }

    public synchronized void add(Camera camera) {
        // Duplicates and nulls are skipped, so each camera is released once per batch.
        if (camera != null && !pending.contains(camera)) pending.add(camera);
    }

    public synchronized void release() {
        for (Camera camera : pending) {
            // A failure on one camera is caught, so the rest are still released and the list is
            // still cleared.
            try {
                camera.release();
            } catch (RuntimeException e) {
                // already freed
            }
        }
        pending.clear();
    }
}
