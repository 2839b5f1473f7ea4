/*
 * Writes the code to the debug log only; it keeps no state and changes nothing else.
 */
package com.pridefen.ads.listeners;

import com.pridefen.ads.utils.YeLog;

/**
 * Logs the error codes Facebook answers with.
 */
final class FacebookErrorHandler {
    static void handleErrorCode(int errorCode) {
        YeLog.d("Facebook error code " + errorCode);
    }
}
