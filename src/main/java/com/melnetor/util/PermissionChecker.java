/*
 * Every public check funnels into checkOrRequest. It tests each permission in a group and, if any
 * is missing, starts the system request and returns false at once. Callers must treat false as
 * pending, not as denied. hasPermissions is the only method here that never prompts.
 */
package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. Each check returns true when the permission is granted, otherwise
 * asks for it; the answer arrives in the activity's onRequestPermissionsResult with request code
 * 10 (storage) or 1 (camera).
 */
public class PermissionChecker {
    public static final int REQUEST_STORAGE = 10;
    public static final int REQUEST_CAMERA = 1;

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * A single denial makes the result false; an empty array counts as granted.
     */
    private static boolean granted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static boolean checkOrRequest(Activity activity, String[] permissions, int requestCode) {
        if (granted(activity, permissions)) return true;
        // requestPermissions does not block. The outcome reaches the activity later under
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    public static boolean checkStoragePermission(Activity activity) {
        return checkOrRequest(activity, STORAGE, REQUEST_STORAGE);
    }

    /**
     * checkOrRequest(Activity), checkPermissions and requestStoragePermission are other names for
     * the storage check, and all of them may prompt.
     */
    public static boolean checkOrRequest(Activity activity) {
        return checkStoragePermission(activity);
    }

    public static boolean checkPermissions(Activity activity) {
        return checkStoragePermission(activity);
    }

    public static boolean requestStoragePermission(Activity activity) {
        return checkStoragePermission(activity);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return checkOrRequest(activity, CAMERA, REQUEST_CAMERA);
    }

    public static boolean requestCameraPermission(Activity activity) {
        return checkCameraPermission(activity);
    }

    /** Storage permission granted, without asking. */
    public static boolean hasPermissions(Activity activity) {
        return granted(activity, STORAGE);
    }

    /**
     * Unlike hasPermissions, this asks for the storage permission when it is missing.
     */
    public static boolean hasPermission(Activity activity) {
        return checkStoragePermission(activity);
    }
}
