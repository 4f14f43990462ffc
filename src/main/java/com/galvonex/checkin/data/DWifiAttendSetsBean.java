/*
 * Passes one Wi-Fi network of the attendance config between Android components as a Parcelable,
 * with a no-arg constructor and setters for building one by hand. Only ssid and bssid travel:
 * writeToParcel writes them, and the private Parcel constructor reads them back in that same
 * order.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network of the attendance config: signing in while connected to it counts as inside.
 */
public class DWifiAttendSetsBean implements Parcelable {
    private String ssid;
    private String bssid;

    public DWifiAttendSetsBean() {
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Both fields are strings, so swapping the read order would not throw; it would quietly
     * exchange ssid and bssid.
     */
    private DWifiAttendSetsBean(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
    }

    /**
     * The Android runtime finds this by name when unparceling; newArray returns a typed array
     * filled with nulls.
     */
    public static final Creator<DWifiAttendSetsBean> CREATOR = new Creator<DWifiAttendSetsBean>() {
        @Override
        public DWifiAttendSetsBean createFromParcel(Parcel in) {
            return new DWifiAttendSetsBean(in);
        }

        @Override
        public DWifiAttendSetsBean[] newArray(int size) {
            return new DWifiAttendSetsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
    }
}
