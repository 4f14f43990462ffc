/*
 * Describes one position: latitude and longitude, a network id, and address, floor and building
 * text. It can be passed through a Parcel on its own or inside a typed list. Every field is
 * written by writeToParcel and read back by the private constructor in the same order.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DAttAidPosition implements Parcelable {
    private String positionId;

    /**
     * Primitive doubles, so an unset coordinate is 0.0 rather than null.
     */
    private double lat;
    private double lng;
    private String networkId;
    private String addressName;
    private String floor;
    private String buildingName;
    private String address;

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Reads the eight fields in the order writeToParcel writes them: positionId, the two doubles,
     * then five strings. Reordering either side shifts every later value.
     */
    private DAttAidPosition(Parcel in) {
        positionId = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        networkId = in.readString();
        addressName = in.readString();
        floor = in.readString();
        buildingName = in.readString();
        address = in.readString();
    }

    /**
     * Used by createTypedArrayList when DASignConfigDataBean rebuilds its attAidPositions list.
     */
    public static final Creator<DAttAidPosition> CREATOR = new Creator<DAttAidPosition>() {
        @Override
        public DAttAidPosition createFromParcel(Parcel in) {
            return new DAttAidPosition(in);
        }

        @Override
        public DAttAidPosition[] newArray(int size) {
            return new DAttAidPosition[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(positionId);
        // Latitude is written before longitude. The reader must keep the same order, or the two
        // values are swapped without any error.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(networkId);
        dest.writeString(addressName);
        dest.writeString(floor);
        dest.writeString(buildingName);
        dest.writeString(address);
    }
}
