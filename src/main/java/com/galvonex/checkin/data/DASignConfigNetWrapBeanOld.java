/*
 * Carries a response envelope that can be passed through a Parcel: a success flag, an error
 * message, a numeric code and a sign config payload. Fields are written and read in one order: a
 * byte for success, the message string, the int code, then the nested config bean as a Parcelable.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DASignConfigNetWrapBeanOld implements Parcelable {
    private boolean success;
    private String errorMessage;
    private int code;
    private DASignConfigDataBean data;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getCode() {
        return code;
    }

    public DASignConfigDataBean getData() {
        return data;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DASignConfigDataBean data) {
        this.data = data;
    }

    /**
     * Must read in exactly the order writeToParcel writes. success is true for any non-zero byte.
     */
    private DASignConfigNetWrapBeanOld(Parcel in) {
        success = in.readByte() != 0;
        errorMessage = in.readString();
        code = in.readInt();
        data = in.readParcelable(DASignConfigNetBean.class.getClassLoader());
    }

    public static final Creator<DASignConfigNetWrapBeanOld> CREATOR = new Creator<DASignConfigNetWrapBeanOld>() {
        @Override
        public DASignConfigNetWrapBeanOld createFromParcel(Parcel in) {
            return new DASignConfigNetWrapBeanOld(in);
        }

        @Override
        public DASignConfigNetWrapBeanOld[] newArray(int size) {
            return new DASignConfigNetWrapBeanOld[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 for success. The payload goes last through writeParcelable, which records
        // its class so the reader can rebuild it.
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(errorMessage);
        dest.writeInt(code);
        dest.writeParcelable(data, flags);
    }
}
