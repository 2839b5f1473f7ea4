/* Stand-in for the MoPub SDK: renders a native ad with a ViewBinder's layout. */
package com.mopub.nativeads;

public interface MoPubAdRenderer {
    ViewBinder getViewBinder();
}
