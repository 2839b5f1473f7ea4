/*
 * Keeps process-wide static flags for the gallery session and reads two values from AppSettings.
 * The flags are plain statics, so they last until the process ends or some code assigns them.
 */
package com.melnetor.gallery;

import com.dalmero.stycam.AppSettings;

/**
 * Gallery session flags and the settings the gallery reads.
 */
public class PrefsHelper {
    /** The gallery was opened to pick a photo for a sticker. */
    public static boolean goToSticker = false;
    /** A collage was asked for from a screen opened by the gallery. */
    public static boolean openCollage = false;

    public static boolean isAdRemoved() {
        return AppSettings.instance().isVipAdsEnabled();
    }

    /** The home screen is kept open, so it is brought back when a share finishes. */
    public static boolean shouldRestartHome() {
        return AppSettings.instance().isSettingHomeOpen();
    }
}
