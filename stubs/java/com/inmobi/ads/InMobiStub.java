/* Stand-in for the InMobi SDK: answers every load on the main thread, as the real SDK does. */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;

final class InMobiStub {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private InMobiStub() {
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }
}
