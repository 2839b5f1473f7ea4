/*
 * Delegates to CameraHelper.roundOrientation, passing the raw orientation and the previous rounded
 * value.
 */
package com.melnetor.util;

/**
 * Device orientation rounded to a multiple of 90 degrees without flickering at the edges.
 */
public class OrientationUtil {

    public static int smoothOrientation(int orientation, int previous) {
        return CameraHelper.roundOrientation(orientation, previous);
    }
}
