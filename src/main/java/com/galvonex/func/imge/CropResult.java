/*
 * Carries the outcome of a crop as a result code plus an Intent of extras, and can be passed
 * between components as a Parcelable. IMGCropActivity builds it with 97 for success and 96 for
 * failure. isSuccess and getOutputPath read it back on the receiving side.
 */
package com.galvonex.func.imge;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑图片后的参数返回
 */
public class CropResult implements Parcelable {
    public int mResultCode;
    public Intent mResultData;

    public CropResult(int resultCode, Intent resultData) {
        mResultCode = resultCode;
        mResultData = resultData;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, the int first and then the Intent;
     * the two must stay matched.
     */
    protected CropResult(Parcel in) {
        mResultCode = in.readInt();
        mResultData = in.readParcelable(Intent.class.getClassLoader());
    }

    public boolean isSuccess() {
        // Success needs code 97 and a data Intent; an error from buildErrorResult carries 96 and
        // fails this check.
        return mResultCode == 97 && mResultData != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResultCode);
        dest.writeParcelable(mResultData, flags);
    }

    public static final Creator<CropResult> CREATOR = new Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel in) {
            return new CropResult(in);
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };

    public String getOutputPath() {
        if (mResultData != null) {
            // Returns the path of the output URI extra, or null when there is no data or no such
            // extra.
            Uri uri = mResultData.getParcelableExtra("com.galvonex.func.imageedit.OutputUri");
            if (uri != null) {
                return uri.getPath();
            }
        }
        return null;
    }
}
