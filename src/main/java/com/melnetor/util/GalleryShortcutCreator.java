/*
 * Asks the launcher to pin one shortcut with the fixed id "gallery" and records success in the
 * "gallery_shortcut" preferences, so later calls skip the request. The duplicate flag bypasses
 * that record.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Puts a shortcut to the gallery on the launcher, once.
 */
public class GalleryShortcutCreator {
    private static final String PREFS = "gallery_shortcut";

    public static boolean hasShortcut(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("created", false);
    }

    /** False when the launcher takes no shortcuts. */
    public boolean create(Context context, String name, Intent intent, int iconRes, boolean duplicate) {
        // A recorded shortcut counts as success without asking the launcher again.
        if (!duplicate && hasShortcut(context)) return true;
        // Nothing is recorded here, so a later call tries again.
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return false;
        // Shortcut intents must have an action. ACTION_VIEW is set only when the caller gave none,
        // and this changes the caller's own intent object.
        if (intent.getAction() == null) intent.setAction(Intent.ACTION_VIEW);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "gallery")
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        // True means the request reached the launcher; the user can still decline it, yet the flag
        // is set.
        boolean ok = ShortcutManagerCompat.requestPinShortcut(context, info, null);
        if (ok) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("created", true).apply();
        }
        return ok;
    }
}
