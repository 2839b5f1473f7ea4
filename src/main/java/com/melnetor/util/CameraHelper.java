/*
 * Builds album paths for photos from a timestamp and converts between display rotation, sensor
 * orientation and device orientation with modular arithmetic over 0..359. roundOrientation turns
 * raw sensor degrees into a stable multiple of 90. computeOutputRotation combines that value with
 * the camera's mounting angle. computeDisplayOrientation does the same for the preview, using the
 * result of getDisplayRotation.
 */
package com.melnetor.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo file paths in the album folder, and camera/display orientation arithmetic.
 */
public class CameraHelper {

    /** The album path of a photo taken at time (ms): IMG_yyyyMMdd_HHmmss_SSS.jpg. */
    public static String createFileName(long time) {
        // Formatted in the device's default time zone. The quoted IMG is copied as is, and the
        // milliseconds keep apart pictures taken within the same second.
        String name = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(time));
        return MediaSaver.DIRECTORY + "/" + name + ".jpg";
    }

    public static String createImagePath(long time) {
        return createFileName(time);
    }

    public static String buildFilePath(long time) {
        return createFileName(time);
    }

    public static String createPhotoPath(long time) {
        return createFileName(time);
    }

    public static String getOutputPath(long time) {
        return createFileName(time);
    }

    /** The display's rotation in degrees. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The preview rotation that shows the camera's image upright on a display rotated by degrees. */
    public static int computeDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Front images are mirrored, so the mounting angle and display rotation are added and then
        // negated: sensor 270 on an upright display gives (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: sensor 90 with the display turned 90 gives 0. Adding 360 keeps the result
        // non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    /** The rotation to store with a picture taken with the device held at orientation degrees. */
    public static int computeOutputRotation(int cameraId, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // An unknown device orientation counts as upright.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) orientation = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: sensor 270 held at 90 gives (270 - 90 + 360) % 360 = 180.
            return (info.orientation - orientation + 360) % 360;
        }
        // Back camera: sensor 90 held at 90 gives 180.
        return (info.orientation + orientation) % 360;
    }

    /**
     * Rounds a sensor orientation to a multiple of 90, keeping the previous value until the
     * device has turned 50 degrees past it.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance is measured around the circle, so 350 against 0 counts as 10.
            dist = Math.min(dist, 360 - dist);
            // The 50-degree margin keeps the result from flickering near the 45-degree borders:
            // with history 0, a reading of 40 stays at 0 and a reading of 60 moves.
            changeOrientation = dist >= 45 + 5;
        }
        if (changeOrientation) {
            // Integer division rounds to the nearest 90, and % 360 folds 315..359 onto 0. For
            // example, 60 gives 105 / 90 * 90 = 90.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /** Opens the camera; throws when it cannot be had. */
    public static FlashModeList.CameraWrapper openCamera(Activity activity, int cameraId) {
        // Camera.open throws a RuntimeException when the camera is in use or missing, and that
        // exception reaches the caller.
        return new FlashModeList.CameraWrapper(Camera.open(cameraId));
    }
}
