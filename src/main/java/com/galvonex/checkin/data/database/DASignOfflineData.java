/*
 * An offline check-in record built on BaseData. Besides fields like those of DASignData, it
 * carries an upload state, an xtoken, a positionId and a JSON copy of its attachment list.
 * fromCursor fills it from a row by literal column names and rebuilds the attachment list from the
 * attachmentjson column. fromJson restores a whole object with Gson, and attachmentToJson
 * refreshes attachmentJson from the list. That refresh must run after the list changes and before
 * attachmentJson is read.
 */
package com.galvonex.checkin.data.database;

import android.database.Cursor;

import com.google.gson.reflect.TypeToken;
import com.melvenix.android.data.BaseData;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description: 打卡 离线记录 数据结构
 */

public class DASignOfflineData extends BaseData implements Serializable {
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
    public String id = "";
    public long time = 0;
    public int clockInType = 0;
    /**
     * The text form of attachment. It is kept in step with the list only by attachmentToJson, and
     * fromCursor reads it back.
     */
    String attachmentJson = "";
    //打卡时携带的图片,用于缓存。
    public List<StatusAttachment> attachment = new ArrayList<>();
    /**
     * fromCursor does not read this field, so it stays 0 on objects built from a row.
     */
    public int uploadState = 0;
    public String xtoken;
    public String positionId;

    /**
     * The constructor's UUID is kept by fromJson only when the JSON has no id, and fromCursor
     * replaces it with the stored id column.
     */
    public DASignOfflineData() {
        this.id = ResourceUtils.getUUID();
    }

    public static DASignOfflineData fromCursor(Cursor cursor) {
        DASignOfflineData data = new DASignOfflineData();
        try {
            data.id = cursor.getString(cursor.getColumnIndex("id"));
            data.configId = cursor.getString(cursor.getColumnIndex("configid"));
            data.attachmentJson = cursor.getString(cursor.getColumnIndex("attachmentjson"));
            data.lng = Double.parseDouble(cursor.getString(cursor
                    .getColumnIndex("longitude")));
            data.lat = Double.parseDouble(cursor.getString(cursor
                    .getColumnIndex("latitude")));
            data.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
            data.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
            data.photoIds = cursor.getString(cursor.getColumnIndex("photoids"));
            data.token = cursor.getString(cursor.getColumnIndex("token"));
            data.xtoken = cursor.getString(cursor.getColumnIndex("xtoken"));
            // Reads the same configid column a second time, so configId is unchanged.
            data.configId = cursor.getString(cursor.getColumnIndex("configid"));
            data.feature = cursor.getString(cursor.getColumnIndex("feature"));
            data.featureDetail = cursor.getString(cursor.getColumnIndex("featuredetail"));
            data.remark = cursor.getString(cursor.getColumnIndex("remark"));
            data.recordId = cursor.getString(cursor.getColumnIndex("recordid"));
            data.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
            data.clockInType = Integer.parseInt(cursor.getString(cursor.getColumnIndex("clockintype")));


            // Gson returns null for a null or empty attachmentjson, so attachment can be null
            // after this line rather than an empty list.
            data.attachment = GsonHolder.getDefaultGson().fromJson(data.attachmentJson, new TypeToken<List<StatusAttachment>>() {
            }.getType());
            // This is read after the attachment parse. A malformed attachmentjson therefore throws
            // first and leaves positionId null.
            data.positionId = cursor.getString(cursor.getColumnIndex("positionid"));
        } catch (Exception e) {
            // Logged only; the object is returned with every field read before the failure set and
            // the rest at their defaults.
            Logger.e(e.getMessage());
        }
        return data;
    }


    /**
     * Gson uses the no-argument constructor, so a field absent from the JSON keeps its initial
     * value, and an id absent from the JSON keeps a new UUID.
     */
    public static DASignOfflineData fromJson(String json) {
        return GsonHolder.getDefaultGson().fromJson(json, DASignOfflineData.class);
    }

    /**
     * 将附件集合转换为JSON
     */
    public void attachmentToJson() {
        // A list of two attachments becomes a two-element JSON array, and an empty list becomes
        // "[]".
        attachmentJson = GsonHolder.getDefaultGson().toJson(attachment);
        if (attachmentJson == null) attachmentJson = "";
    }

    /**
     * 将附件外部使用的集合进行存储
     */
    public void setStatusAttachment(List<StatusAttachment> statusAttachments) {
        // Replaces the contents in place, keeping the same list object, and leaves attachmentJson
        // unchanged until attachmentToJson runs. Passing the field's own list clears it, because
        // the list is emptied before the copy.
        attachment.clear();
        attachment.addAll(statusAttachments);
    }

}
