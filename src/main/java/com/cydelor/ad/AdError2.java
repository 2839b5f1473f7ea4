/*
 * Immutable code and message pairs, with shared constants for the SDK's own failures in the 1000
 * to 1006 range.
 */
package com.cydelor.ad;

/**
 * Error reported by an ad channel: a code and a message.
 */
public class AdError2 {
    public static final AdError2 NO_CONFIG = new AdError2(1000, "No ad config.");
    public static final AdError2 NO_FILL = new AdError2(1001, "No fill.");
    public static final AdError2 CREATE_FAILED = new AdError2(1002, "Create ad failed.");
    /**
     * Same instance as CREATE_FAILED, so both names match by identity and report code 1002.
     */
    public static final AdError2 CREATE_AD_FAILED = CREATE_FAILED;
    public static final AdError2 UNKNOWN_CHANNEL = new AdError2(1003, "Unknown channel id.");
    public static final AdError2 INVALID_PLACEMENT_ID = new AdError2(1004, "Invalid placement id.");
    public static final AdError2 LOAD_FAILED = new AdError2(1005, "Load failed.");
    public static final AdError2 NO_AD = new AdError2(1006, "No ad.");

    /**
     * equals is not overridden, so two errors with the same code are equal only when they are the
     * same instance; comparing getCode avoids that.
     */
    private final int code;
    private final String message;

    public AdError2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError2{code=" + code + ", message=" + message + "}";
    }
}
