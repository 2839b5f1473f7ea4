/* Stand-in for the MoPub SDK: the built-in privacy information icon, a plain grey square. */
package com.mopub.common.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON(0xFF9E9E9E);

    private final int color;

    Drawables(int color) {
        this.color = color;
    }

    public Drawable createDrawable(Context context) {
        return new ColorDrawable(color);
    }
}
