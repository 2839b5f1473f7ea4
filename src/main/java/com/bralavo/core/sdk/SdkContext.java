/*
 * Gives core classes the context held by SdkCore; it is null until SdkCore has been given one.
 */
package com.bralavo.core.sdk;

import android.content.Context;

import com.bralavo.common.core.SdkCore;

/**
 * The SDK's context, as held by SdkCore.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();

    public static SdkContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return SdkCore.getInstance().getContext();
    }
}
