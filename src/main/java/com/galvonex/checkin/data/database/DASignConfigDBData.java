/*
 * Holds one cached check-in configuration row. fromCursor copies the savedate, configid, configlat
 * and configlon columns into public string fields, and toString prints them for logging.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

/**
 * description: 打卡的配置缓存数据
 */

public class DASignConfigDBData {
    public String configData;
    public String configId;
    public String configLat;
    public String configLon;

    public static DASignConfigDBData fromCursor(Cursor cursor) {

        DASignConfigDBData data = new DASignConfigDBData();
        try {
            // configData is filled from the savedate column, not from a column named after the
            // field.
            data.configData = cursor.getString(cursor.getColumnIndex("savedate"));
            data.configId = cursor.getString(cursor.getColumnIndex("configid"));
            data.configLat = cursor.getString(cursor.getColumnIndex("configlat"));
            data.configLon = cursor.getString(cursor.getColumnIndex("configlon"));
        } catch (Exception e) {
            // Any exception, such as a column lookup or read that fails, yields null rather than a
            // partly filled object, so callers have to check the result for null.
            return null;
        }
        return data;
    }

    @Override
    public String toString() {
        return "DASignConfigDBData: configId: " + configId
                + " configData: " + configData
                + " configLat: " + configLat
                + " configLon:" + configLon;
    }
}
