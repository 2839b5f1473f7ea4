/* Stand-in for com.thirdparty.sdk.core: a client that, once started, reports to its callback. */
package com.thirdparty.sdk.core;

import android.content.Context;

public class SdkClient {

    private final SdkCallback callback;

    private SdkClient(SdkCallback callback) {
        this.callback = callback;
    }

    public static SdkClient create(Context context, SdkCallback callback) {
        return new SdkClient(callback);
    }

    public void start() {
        if (callback != null) callback.onStarted();
    }
}
