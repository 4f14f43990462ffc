/*
 * Carries one GPS check point as a Parcelable so it can be passed between Android components.
 * writeToParcel writes feature, lat, lng and offset in that order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order. The public no-arg
 * constructor and the setters are for code that builds or fills a point directly.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A check-in point of the attendance config: where it is, the range (offset, metres) around it
 * that counts as inside, and the feature text a sign-in there records.
 */
public class DGpsAttendSetsBean implements Parcelable {
    private String feature;
    private double lat;
    private double lng;
    private int offset;

    public DGpsAttendSetsBean() {
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Must read in exactly the order writeToParcel writes: a string, two doubles, then an int.
     * Reordering either side shifts the later values, so for example lat would be read from lng's
     * bytes.
     */
    private DGpsAttendSetsBean(Parcel in) {
        feature = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        offset = in.readInt();
    }

    /**
     * Android looks this field up by name to rebuild instances, so it must stay public static
     * final and named CREATOR.
     */
    public static final Creator<DGpsAttendSetsBean> CREATOR = new Creator<DGpsAttendSetsBean>() {
        @Override
        public DGpsAttendSetsBean createFromParcel(Parcel in) {
            return new DGpsAttendSetsBean(in);
        }

        @Override
        public DGpsAttendSetsBean[] newArray(int size) {
            return new DGpsAttendSetsBean[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used; a null feature is written as a null string and reads back as null.
        dest.writeString(feature);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(offset);
    }
}
