/*
 * Holds CameraWrapper, which forwards preview, focus, capture and parameter calls to an
 * android.hardware.Camera and skips them when no camera is held. Parameters are cached, and
 * RuntimeExceptions from reading or writing them are logged, while failures of preview start/stop
 * and focus reach the caller. release detaches the preview callback and queues the camera with
 * CameraReleaser. The camera field is kept, so the wrapper stays usable until
 * CameraReleaser.release runs.
 */
package com.melnetor.util;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera device as the camera screen drives it.
 */
public class FlashModeList {

    /**
     * One opened camera. After release calls still reach the camera until CameraReleaser frees it,
     * and the parameters last read stay available.
     */
    public static class CameraWrapper {
        private static final String TAG = "CameraWrapper";
        /**
         * Null only when the wrapper was constructed with null; release does not clear it.
         */
        private Camera camera;
        /**
         * The parameters last read from or written to the camera.
         */
        private Camera.Parameters parameters;

        public CameraWrapper(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }

        public Camera.Parameters getParameters() {
            if (camera != null) {
                try {
                    // Read fresh on each call. When the read fails, the previously cached value,
                    // possibly null, is returned.
                    parameters = camera.getParameters();
                } catch (RuntimeException e) {
                    Log.w(TAG, "getParameters", e);
                }
            }
            return parameters;
        }

        public void setParameters(Camera.Parameters params) {
            // Cached even when the camera rejects them, so a later failed read returns these
            // values.
            parameters = params;
            if (camera != null && params != null) {
                try {
                    // Rejected values throw a RuntimeException, which is logged here and not
                    // passed on.
                    camera.setParameters(params);
                } catch (RuntimeException e) {
                    Log.w(TAG, "setParameters", e);
                }
            }
        }

        public void setDisplayOrientation(int degrees) {
            if (camera != null) camera.setDisplayOrientation(degrees);
        }

        public void setPreviewDisplay(SurfaceHolder holder) {
            if (camera == null) return;
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.w(TAG, "setPreviewDisplay", e);
            }
        }

        public void startPreview() {
            // Not guarded, so a RuntimeException from the camera reaches the caller.
            if (camera != null) camera.startPreview();
        }

        public void stopPreview() {
            if (camera != null) camera.stopPreview();
        }

        /** One frame to the callback. */
        public void requestPreviewFrame(Camera.PreviewCallback callback) {
            // The callback runs for the next frame only and is then cleared.
            if (camera != null) camera.setOneShotPreviewCallback(callback);
        }

        public void addCallbackBuffer(byte[] buffer) {
            if (camera != null && buffer != null) camera.addCallbackBuffer(buffer);
        }

        /** Frames into the buffers given by addCallbackBuffer. */
        public void setPreviewCallback(Camera.PreviewCallback callback) {
            // Each queued buffer receives one frame and must be added again with
            // addCallbackBuffer; while no buffer is queued, frames are dropped.
            if (camera != null) camera.setPreviewCallbackWithBuffer(callback);
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            if (camera != null) camera.autoFocus(callback);
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            if (camera != null) camera.takePicture(shutter, raw, postview, jpeg);
        }

        /**
         * Hands the camera to the CameraReleaser, which frees it; the camera stays held until then,
         * so a collage cell restarts its preview on it.
         */
        public void release() {
            if (camera == null) return;
            // Clearing the callback stops frames from arriving on a camera that is only waiting to
            // be freed.
            camera.setPreviewCallback(null);
            CameraReleaser.getInstance().add(camera);
        }
    }
}
