/*
 * Reads versionName from this package's PackageInfo. A failed package lookup returns an empty
 * string, and a package with no version name gives null.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version name of the app.
 */
public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
