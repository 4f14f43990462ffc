/*
 * A single check-in record covering location, Wi-Fi identifiers, photo ids, token, configuration,
 * remark, point details, clock-in type and time. DASignHelper writes it to the checkinsigndb table
 * and reads it back, using the column names in SignDBInfo. Each new instance gets a fresh UUID as
 * id from the constructor. fromCursor then overwrites the stored fields from a row, and toJson
 * serializes the whole object, attachments included, with Gson.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.database.DASignHelper.SignDBInfo;
import com.galvonex.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DASignData implements Serializable {
    public double lng = 0;
    public double lat = 0;
    public String ssid = "";
    public String bssid = "";
    public String photoIds = "";
    public String token = "";
    public String configId = "";
    public String feature = "";
    public String featureDetail = "";
    public String remark = "";
    public String recordId = "";
    public String pointId;
    public int pointIndex;
    public String pointType;

    /**
     * Set to a new UUID by the constructor. DASignHelper.update and query(String) match rows on
     * this value, but fromCursor reads no id column, so an object read back keeps the new UUID it
     * was built with.
     */
    public String id = "";

    public String faceRecognition;
    public String date = "";
    public int clockInType = 0;

    public long time = 0;
    //打卡时携带的图片
    public List<StatusAttachment> attachment = new ArrayList<>();

    public DASignData() {
        this.id = ResourceUtils.getUUID();
    }

    /**
     * Reads the row at the cursor's current position. Callers move the cursor first, as
     * DASignHelper.queryAll and query(String) do.
     */
    public static DASignData fromCursor(Cursor cursor) {
        DASignData data = new DASignData();
        try {
            data.date = cursor.getString(cursor.getColumnIndex(SignDBInfo.SIGN_DATE));
            // This value is replaced further down by the configid column. The final configId
            // therefore comes from configid, and DASignHelper writes the same field to both
            // columns.
            data.configId = cursor.getString(cursor.getColumnIndex(SignDBInfo.CONFIG_ID));
            // Longitude, latitude, time, clock-in type and point index sit in TEXT columns and are
            // parsed back here. A null or non-numeric value throws and ends the reading at that
            // field.
            data.lng = Double.parseDouble(cursor.getString(cursor
                    .getColumnIndex(SignDBInfo.LONGITUDE)));
            data.lat = Double.parseDouble(cursor.getString(cursor
                    .getColumnIndex(SignDBInfo.LATITUDE)));
            data.ssid = cursor.getString(cursor.getColumnIndex(SignDBInfo.SSID));
            data.bssid = cursor.getString(cursor.getColumnIndex(SignDBInfo.BSSID));
            data.photoIds = cursor.getString(cursor.getColumnIndex(SignDBInfo.PHOTOIDS));
            data.token = cursor.getString(cursor.getColumnIndex(SignDBInfo.TOKEN));
            data.configId = cursor.getString(cursor.getColumnIndex(SignDBInfo.CONFIGID));
            data.feature = cursor.getString(cursor.getColumnIndex(SignDBInfo.FEATURE));
            data.featureDetail = cursor.getString(cursor.getColumnIndex(SignDBInfo.FEATUREDETAIL));
            data.remark = cursor.getString(cursor.getColumnIndex(SignDBInfo.REMARK));
            data.recordId = cursor.getString(cursor.getColumnIndex(SignDBInfo.RECORDID));
            data.time = Long.parseLong(cursor.getString(cursor.getColumnIndex(SignDBInfo.TIME)));
            data.clockInType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(SignDBInfo.CLOCKINTYPE)));
            // DASignHelper writes pointIndex with String.valueOf, so a stored "2" parses back to
            // 2.
            data.pointIndex = Integer.parseInt(cursor.getString(cursor.getColumnIndex(SignDBInfo.POINTINDEX)));
            data.pointType = cursor.getString(cursor.getColumnIndex(SignDBInfo.POINTTYPE));
            data.pointId = cursor.getString(cursor.getColumnIndex(SignDBInfo.POINTID));
            data.faceRecognition = cursor.getString(cursor.getColumnIndex(SignDBInfo.FACE_RECOGNITION));

        } catch (Exception e) {
            // The exception is only logged, and the partly filled object is still returned. For
            // example, a null longitude makes parseDouble throw, leaving date and configId set
            // while lat, ssid and every later field keep their defaults.
            Logger.e(e.getMessage());
        }
        return data;
    }

    /**
     * A new Gson is built on each call. Every non-transient field, the attachment list included,
     * goes into the JSON.
     */
    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        return "DASignData{" +
                "lng=" + lng +
                ", lat=" + lat +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", photoIds='" + photoIds + '\'' +
                ", token='" + token + '\'' +
                ", configId='" + configId + '\'' +
                ", feature='" + feature + '\'' +
                ", featureDetail='" + featureDetail + '\'' +
                ", remark='" + remark + '\'' +
                ", recordId='" + recordId + '\'' +
                ", pointId='" + pointId + '\'' +
                ", pointIndex=" + pointIndex +
                ", pointType='" + pointType + '\'' +
                ", id='" + id + '\'' +
                ", date='" + date + '\'' +
                ", faceRecognition='" + faceRecognition + '\'' +
                ", clockInType=" + clockInType +
                ", time=" + time +
                ", attachment=" + attachment +
                '}';
    }
}
