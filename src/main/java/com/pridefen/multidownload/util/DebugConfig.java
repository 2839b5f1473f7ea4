/*
 * A static switch DownloadService reads before logging a failed download; it starts off.
 */
package com.pridefen.multidownload.util;

/**
 * Log switch of the download module.
 */
public class DebugConfig {
    public static boolean enabled = false;
}
