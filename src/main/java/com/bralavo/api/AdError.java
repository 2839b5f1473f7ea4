/*
 * Mutable holder of a failure code and message, filled by setters after construction; toString
 * prints both, as in AdError{code=2, message=null}.
 */
package com.bralavo.api;

/**
 * Why a load failed: 2 network, 3 server, 4 every ad's app is installed.
 */
public class AdError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
