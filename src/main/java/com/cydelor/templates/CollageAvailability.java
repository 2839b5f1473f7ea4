/*
 * Counts a template as downloaded only when <download dir>/<fileName>/config.json is a file. A
 * null name gives false.
 */
package com.cydelor.templates;

import android.content.Context;

import java.io.File;

/**
 * Whether a shop template has been downloaded into the app's template folder.
 */
public class CollageAvailability {

    public static boolean isDownloaded(Context context, String fileName) {
        return fileName != null && new File(TemplateLoader.getDownloadDir(context), fileName + "/config.json").isFile();
    }
}
