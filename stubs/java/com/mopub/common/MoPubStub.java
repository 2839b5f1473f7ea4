/* Stand-in for the MoPub SDK: answers every load on the main thread, as the real SDK does. */
package com.mopub.common;

import android.os.Handler;
import android.os.Looper;

public final class MoPubStub {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private MoPubStub() {
    }

    public static void post(Runnable runnable) {
        main.post(runnable);
    }
}
