/*
 * Carries one listed collected POI: its id, point code, name, address, collector, position and
 * collect time, each set through its own setter, with toString printing every field for logging.
 */
package com.melvarex.x.collect.entities;

/**
 * One collected POI as a query lists it.
 */
public class CollectQueryData {
    /**
     * String fields stay null until their setter is called.
     */
    private String poiId;
    private String cpCode;
    private String name;
    private String address;
    private String collectorId;
    /**
     * Coordinates are plain doubles without range checks; an unset bean reports 0.0, which
     * toString prints like any real value.
     */
    private double latitude;
    private double longitude;
    /**
     * collectTime is a long whose unit this class does not fix; it stays 0 until setCollectTime is
     * called.
     */
    private long collectTime;

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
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

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    @Override
    public String toString() {
        // Fields are concatenated directly, so a null string field prints as "null" instead of
        // failing.
        return "CollectQueryData{poiId=" + poiId + ", cpCode=" + cpCode + ", name=" + name + ", address=" + address + ", collectorId=" + collectorId + ", latitude=" + latitude + ", longitude=" + longitude + ", collectTime=" + collectTime + "}";
    }
}
