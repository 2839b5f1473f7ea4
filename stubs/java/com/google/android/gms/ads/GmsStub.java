/* Stand-in for Google Mobile Ads (legacy native formats): answers every load on the main thread, as the real SDK does. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class GmsStub {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private GmsStub() {
    }

    public static void post(Runnable runnable) {
        main.post(runnable);
    }
}
