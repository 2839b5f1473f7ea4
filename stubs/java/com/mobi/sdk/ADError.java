/* Stand-in for the Altamob SDK (com.mobi.sdk): a load error. */
package com.mobi.sdk;

public class ADError {
    public int errorCode;
    private final String message;

    public ADError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
