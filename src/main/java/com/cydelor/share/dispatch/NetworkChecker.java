/*
 * Pre-share checks used by the share classes: network state comes from CommonUtil, and an app
 * counts as installed when the package manager can return its package info.
 */
package com.cydelor.share.dispatch;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnetor.util.CommonUtil;

/**
 * Checks made before sharing: a network is up, and the target app is installed.
 */
public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return CommonUtil.isNetworkConnected(context);
    }

    /**
     * A null context or package name counts as not installed rather than throwing, and a lookup
     * that raises NameNotFoundException also yields false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
