/* Stand-in for the Facebook Audience Network SDK: answers every load on the main thread, as the real SDK does. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class AdSdkStub {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AdSdkStub() {
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }
}
