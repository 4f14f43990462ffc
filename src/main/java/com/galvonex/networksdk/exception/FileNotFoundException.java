/*
 * Network error for a missing file that reports the fixed code 1000 and a message built by
 * formatting that code into the file_not_found string resource.
 */
package com.galvonex.networksdk.exception;

import com.melvenix.android.util.StringResUtils;
import com.galvonex.networksdk.R;

public class FileNotFoundException extends NetworkException {
    @Override
    public int getErrorCode() {
        return 1000;
    }

    @Override
    public String getErrorMessage() {
        return String.format(StringResUtils.getString(R.string.file_not_found), getErrorCode());
    }
}
