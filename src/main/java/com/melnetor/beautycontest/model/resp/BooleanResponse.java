/*
 * Narrows BaseModel's success test for answers whose data is a Boolean, and adds a test for the
 * upload-limit code.
 */
package com.melnetor.beautycontest.model.resp;

import com.cydelor.common.network.BaseModel;

/**
 * Answer of the contest server to an upload, vote or delete: code 0 and data true when done.
 * Code 2 on an upload means this device reached its upload limit.
 */
public class BooleanResponse extends BaseModel<Boolean> {
    public static final int CODE_UPLOAD_LIMIT = 2;

    @Override
    public boolean isSuccess() {
        // An answer whose code passes but whose data is false or missing counts as a failure.
        return super.isSuccess() && Boolean.TRUE.equals(data);
    }

    public boolean isUploadLimitReached() {
        // Only the code is checked, whatever data holds. UploadTask tests this before it tests
        // success.
        return code == CODE_UPLOAD_LIMIT;
    }
}
