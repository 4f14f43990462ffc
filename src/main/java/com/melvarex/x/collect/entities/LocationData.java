/*
 * Holds one located position with its accuracy, city, street, name, address, the collected POI it
 * falls in and a time, as a mutable bean whose toString lists every field.
 */
package com.melvarex.x.collect.entities;

/**
 * A located position, with the id of the collected POI it lies in (empty when none).
 */
public class LocationData {
    private double latitude;
    private double longitude;
    /**
     * accuracy is a double whose unit this class does not fix; an unset value is 0.0.
     */
    private double accuracy;
    private String city;
    private String street;
    private String name;
    private String address;
    /**
     * A fresh instance has a null poiId, not an empty one, so a test for no POI has to allow both
     * null and empty.
     */
    private String poiId;
    /**
     * time is a long whose unit this class does not fix; it stays 0 until setTime is called.
     */
    private long time;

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

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "LocationData{latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy + ", city=" + city + ", street=" + street + ", name=" + name + ", address=" + address + ", poiId=" + poiId + ", time=" + time + "}";
    }
}
