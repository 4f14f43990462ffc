/*
 * Holds a watermark's user name, time and address as strings and carries them between components
 * as a Parcelable. Parcel strings are read back by position, so writing and reading must keep the
 * same order: user name, time, address. Adding a field means updating writeToParcel and the Parcel
 * constructor together.
 */
package com.melvenix.android.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 水印信息。
 */
public class WatermarkInfo implements Parcelable {

    private String userName;

    private String time;

    private String address;

    public String getUserName() {
        return userName;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(time);
        dest.writeString(address);
    }

    /**
     * Android looks up CREATOR by name to rebuild instances from a Parcel; it delegates to the
     * private constructor.
     */
    public static final Parcelable.Creator<WatermarkInfo> CREATOR = new Creator<WatermarkInfo>() {

        public WatermarkInfo[] newArray(int size) {
            return new WatermarkInfo[size];
        }

        public WatermarkInfo createFromParcel(Parcel source) {
            return new WatermarkInfo(source);
        }
    };

    private WatermarkInfo(Parcel source) {
        userName = source.readString();
        time = source.readString();
        address = source.readString();
    }

    /**
     * All three fields stay null until their setters are called.
     */
    public WatermarkInfo() {
    }
}
