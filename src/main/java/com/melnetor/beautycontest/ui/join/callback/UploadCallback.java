/*
 * Receives the result of an upload, which UploadTask delivers on the main thread.
 */
package com.melnetor.beautycontest.ui.join.callback;

import com.melnetor.beautycontest.model.resp.BooleanResponse;

/**
 * Outcome of a contest upload, on the main thread.
 */
public interface UploadCallback {
    /** response is null when the server could not be reached. */
    void onUploadResponse(BooleanResponse response);

    /**
     * Called instead of onUploadResponse whenever the answer carries the limit code, whatever its
     * data.
     */
    void onUploadLimitReached();
}
