/*
 * Reads the EXIF orientation tag through ExifInterface and maps the three pure rotations to
 * degrees; every other value maps to 0.
 */
package com.melnetor.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the rotation in degrees (0, 90, 180, 270) stored in a JPEG's EXIF orientation.
 */
public class ExifUtil {

    public static int getExifRotation(ExifInterface exif) {
        if (exif == null) return 0;
        // A missing tag defaults to normal. Mirrored orientations fall to the default case, so
        // they also give 0 and no flip is reported.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** 0 when the file is missing or has no EXIF data. */
    public static int getOrientation(String path) {
        try {
            // The ExifInterface constructor throws IOException when the file cannot be read.
            return getExifRotation(new ExifInterface(path));
        } catch (IOException e) {
            return 0;
        }
    }

    public static int readRotation(String path) {
        return getOrientation(path);
    }
}
