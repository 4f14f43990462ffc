/*
 * Holds one collected point as a mutable bean: its code and where it was taken; toString prints
 * all three fields for logging.
 */
package com.melvarex.x.collect.entities;

/**
 * A collected point: its code and where it was collected.
 */
public class CollectPoint {
    private String cpCode;
    /**
     * Latitude and longitude are plain doubles with no range check, and an instance never set
     * reports 0.0 for both.
     */
    private double latitude;
    private double longitude;

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "CollectPoint{cpCode=" + cpCode + ", latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
