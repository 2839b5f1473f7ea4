/* Stand-in for the myTarget SDK: shared helper that answers on the main thread, as the SDK does. */
package com.my.target;

import android.os.Handler;
import android.os.Looper;

public final class TargetStub {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private TargetStub() {
    }

    public static void post(Runnable r) {
        main.post(r);
    }
}
