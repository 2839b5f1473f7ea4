/*
 * Tracks which downloaded collage templates are on disk and reads photo counts out of text.
 * isInstalled and uninstall find a template's folder by its title under the app's files directory.
 * The two counters both take the first run of digits in a string and differ only in the value they
 * give when there is none.
 */
package com.cydelor.collage;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collage templates from the shop, each unpacked in <files>/new_collage_list/<title>. A title
 * names its photo count after a leading letter, e.g. "f3_hearts" holds three photos.
 */
public class CollageAvailability {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private static File getDir(Context context, String title) {
        return new File(context.getFilesDir(), "new_collage_list" + File.separator + title);
    }

    public static boolean isInstalled(Context context, String title) {
        // An empty title would name the parent folder itself, so it counts as not installed.
        if (title == null || title.length() == 0) {
            return false;
        }
        String[] files = getDir(context, title).list();
        // list() gives null when the folder is missing or is not a folder; an empty folder also
        // counts as not installed.
        return files != null && files.length > 0;
    }

    public static void uninstall(Context context, String title) {
        if (title != null && title.length() > 0) {
            delete(getDir(context, title));
        }
    }

    /**
     * Children go first because a folder must be empty before it can be removed; failed deletes
     * are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The number of photos a collage description asks for, e.g. "Pick 4 photos" gives 4; 1 when it
     * names none.
     */
    public static int getCollageLimit(String desc) {
        if (desc != null) {
            Matcher m = NUMBER.matcher(desc);
            if (m.find()) {
                // Only the first run of digits counts, so "2 of 10" gives 2; a run too long for an
                // int throws NumberFormatException.
                return Integer.parseInt(m.group());
            }
        }
        return 1;
    }

    /**
     * The photo count in a template title, e.g. "f3_hearts" gives 3; 0 when it has none.
     */
    public static int getPhotoCount(String title) {
        if (title != null) {
            Matcher m = NUMBER.matcher(title);
            if (m.find()) {
                return Integer.parseInt(m.group());
            }
        }
        return 0;
    }
}
