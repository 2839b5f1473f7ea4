/* Stand-in for com.thirdparty.sdk.core: the callback handed to SdkClient; the app overrides nothing. */
package com.thirdparty.sdk.core;

public class SdkCallback {

    public void onStarted() {
    }
}
