/*
 * Generic reply wrapper whose fields are named as the JSON keys, so a parser fills them directly;
 * data holds the typed payload.
 */
package com.cydelor.common.network;

/**
 * Envelope of every JSON answer of the app's server: {"code":0,"message":"...","data":...}.
 */
public class BaseModel<T> {
    public int code;
    public String message;
    public T data;

    /** The ad server answers 200 for success, the other servers 0. */
    public boolean isSuccess() {
        // Every other code is a failure; ResponseCallback relies on this check.
        return code == 0 || code == 200;
    }

    @Override
    public String toString() {
        return "BaseModel{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
