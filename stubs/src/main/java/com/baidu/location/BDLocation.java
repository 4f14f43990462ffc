package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's result. Without the Baidu location service a result only
 * carries its type code (e.g. 62: no basis for a location); the other fields stay empty.
 */
public class BDLocation {
    public static final int TypeCriteriaException = 62;

    private final int locType;

    public BDLocation(int locType) {
        this.locType = locType;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return Double.MIN_VALUE;
    }

    public double getLongitude() {
        return Double.MIN_VALUE;
    }

    public double getAltitude() {
        return Double.MIN_VALUE;
    }

    public float getRadius() {
        return 0f;
    }

    public float getDirection() {
        return -1f;
    }

    public int getSatelliteNumber() {
        return -1;
    }

    public String getTime() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getBuildingName() {
        return null;
    }

    public String getAdCode() {
        return null;
    }
}
