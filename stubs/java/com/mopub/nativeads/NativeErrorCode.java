/* Stand-in for the MoPub SDK: native load errors. */
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL, INVALID_RESPONSE, UNSPECIFIED
}
