/*
 * Holds one location fix: coordinates, accuracy, address parts, direction, timestamp, altitude,
 * satellite count and source type. An instance can be built empty, from a coordinate pair or as a
 * copy of another instance, then filled through setters. kdLocationToJson turns it into a
 * JSONObject, writing only the coordinates and accuracy plus, when asked, the address fields and
 * direction. It is Serializable, so all of its non-transient fields take part in Java
 * serialization.
 */
package com.galvonex.location.data;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class YZJLocation implements IProguardKeeper, Serializable {
    /**
     * Both coordinates start at 0 until a constructor or setter changes them; the float literal is
     * widened to double.
     */
    private double mLatitude = 0F;
    private double mLongitude = 0F;
    private float accuracy;// 位置精度
    private String address;// 详细地址信息
    /**
     * Never filled by the copy constructor and never written to JSON; only the setter and toString use
     * it.
     */
    private int locationType;// 定位类型
    private String province;// 所在省的名字
    private String city;
    private String district;// 城镇名字
    private String street;// 街道或行政
    private String featureName;// 某地/地址地名
    private float direction = 0F;// 方向
    private long time;// 定位时间（毫秒）
    private String adCode;// 区域编码
    private double altitude;// 海拔
    private int satelliteNumber;// 卫星数
    private int sourceType;// 定位来源类型（SDK 给出）

    public YZJLocation() {

    }

    /**
     * Only the coordinates are set; every other field keeps its default, such as null for strings
     * and 0 for numbers.
     */
    public YZJLocation(double lat, double lon) {
        this.mLatitude = lat;
        this.mLongitude = lon;
    }

    public YZJLocation(YZJLocation locationInfo) {
        // The argument must be non-null, or the first getter call throws NullPointerException.
        this.address = locationInfo.getAddress();
        this.mLatitude = locationInfo.getLatitude();
        this.mLongitude = locationInfo.getLongitude();
        this.featureName = locationInfo.getFeatureName();
        this.province = locationInfo.getProvince();
        this.direction = locationInfo.getDirection();
        this.street = locationInfo.getStreet();
        this.city = locationInfo.getCity();
        this.district = locationInfo.getDistrict();
        this.accuracy = locationInfo.getAccuracy();
        this.time = locationInfo.getTime();
        this.adCode = locationInfo.getAdCode();
        this.altitude = locationInfo.getAltitude();
        this.satelliteNumber = locationInfo.getSatelliteNumber();
        this.sourceType = locationInfo.getSourceType();
    }


    public static JSONObject kdLocationToJson(YZJLocation kdLocation) throws JSONException {
        // The one-argument form always includes the name and address fields.
        return kdLocationToJson(kdLocation, true);
    }

    public static JSONObject kdLocationToJson(YZJLocation kdLocation, boolean withName) throws JSONException {
        // Latitude, longitude and accuracy are always written, with accuracy widened from float to
        // double. A NaN or infinite value makes JSONObject.put throw JSONException, and a null
        // argument throws NullPointerException.
        JSONObject geoJson = new JSONObject();
        geoJson.put("latitude", kdLocation.getLatitude());
        geoJson.put("longitude", kdLocation.getLongitude());
        geoJson.put("accuracy", kdLocation.getAccuracy());
        if (withName) {
            // featureName is written under both "address" and "name", while the full address goes
            // to "addressdetail". A null string value leaves its key out, since JSONObject.put
            // removes the mapping for null. Street, time, adCode, altitude, satellite count and
            // source type are never written.
            geoJson.put("address", kdLocation.getFeatureName());
            geoJson.put("addressdetail", kdLocation.getAddress());
            geoJson.put("province", kdLocation.getProvince());
            geoJson.put("city", kdLocation.getCity());
            geoJson.put("district", kdLocation.getDistrict());
            geoJson.put("name", kdLocation.getFeatureName());
            geoJson.put("direction", kdLocation.getDirection());
        }
        return geoJson;
    }

    /**
     * Replaces both coordinates in one call; all other fields stay as they were.
     */
    public void setLocation(double latitude, double longitude) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public void setSatelliteNumber(int satelliteNumber) {
        this.satelliteNumber = satelliteNumber;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAsLatLongString() {
        // Joins the two values from String.valueOf with a comma and no spaces, so (31.5, 121.25)
        // gives "31.5,121.25" and an unset instance gives "0.0,0.0".
        return String.valueOf(mLatitude) + "," + String.valueOf(mLongitude);
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public float getDirection() {
        return direction;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        // Includes the coordinates, accuracy, address parts, location type and direction, but not
        // time, adCode, altitude, satellite count or source type.
        return "YZJLocation{" +
                "mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", accuracy=" + accuracy +
                ", address='" + address + '\'' +
                ", locationType=" + locationType +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", featureName='" + featureName + '\'' +
                ", direction=" + direction +
                '}';
    }
}
