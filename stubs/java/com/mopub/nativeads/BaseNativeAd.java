/* Stand-in for the MoPub SDK: the network ad inside a NativeAd. */
package com.mopub.nativeads;

public abstract class BaseNativeAd {
    public void destroy() {
    }
}
