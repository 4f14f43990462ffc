/*
 * Serializable flat carrier for file metadata passed around as JSON, converting to and from a
 * KdFileInfo and a JSONObject. construct and toKdDocInfo move fields between this object and
 * KdFileInfo. constructFromJson and toJson map the fields to JSON keys, storing thirdOnlinePreview
 * under the key "supportOnlinePreview".
 */
package com.melvenix.android.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.melvenix.android.data.prefs.UserPrefs;

public class JSFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String tpFileId;
    public String fileId;
    public String fileName;
    public String fileTime;
    public long fileSize;
    public String fileExt;
    public String md5;
    public String fileDownloadUrl;
    public boolean isReadOnly;
    //业务标识码
    public String bizkey;

    public boolean thirdOnlinePreview;//是否第三方demo预览

    /**
     * Returns null for null input. fileDownloadUrl and isReadOnly are not copied, so they keep
     * their defaults of null and false.
     */
    public static JSFileInfo construct(KdFileInfo info) {
        if (info != null) {
            JSFileInfo fileInfo = new JSFileInfo();
            fileInfo.fileId = info.getFileId();
            fileInfo.tpFileId = info.getTpFileId();
            fileInfo.md5 = info.getMd5();
            fileInfo.fileName = info.getFileName();
            fileInfo.fileExt = info.getFileExt();
            fileInfo.fileTime = info.getUploadDate();
            fileInfo.fileSize = info.getFileLength();
            fileInfo.bizkey = info.getBizKey();
            fileInfo.thirdOnlinePreview = info.isThirdDemonPreview();
            return fileInfo;
        }
        return null;
    }

    /**
     * 根据json对象构造实体类
     *
     * @param obj
     */
    public static JSFileInfo constructFromJson(JSONObject obj) {
        // Missing keys do not throw: the opt getters give "" for the strings, 0 for fileSize and
        // false for both flags.
        if (obj != null) {
            JSFileInfo fileInfo = new JSFileInfo();
            fileInfo.fileId = obj.optString("fileId");
            fileInfo.tpFileId = obj.optString("tpFileId");
            fileInfo.md5 = obj.optString("md5");
            fileInfo.fileName = obj.optString("fileName");
            fileInfo.fileExt = obj.optString("fileExt");
            fileInfo.fileTime = obj.optString("fileTime");
            fileInfo.fileSize = obj.optLong("fileSize");
            fileInfo.fileDownloadUrl = obj.optString("fileDownloadUrl");
            fileInfo.isReadOnly = obj.optBoolean("isReadOnly", false);
            fileInfo.bizkey = obj.optString("bizkey");
            // Read from "supportOnlinePreview", the same key toJson writes, so the flag survives a
            // round trip.
            fileInfo.thirdOnlinePreview = obj.optBoolean("supportOnlinePreview");
            return fileInfo;
        }
        return null;
    }

    /**
     * 根据实体类构造JSONObject
     *
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // fileDownloadUrl and isReadOnly are not written, so after toJson then constructFromJson
        // they come back as "" and false.
        JSONObject json = new JSONObject();
        json.put("fileId", fileId);
        json.put("tpFileId", tpFileId);
        json.put("md5", md5);
        json.put("fileName", fileName);
        json.put("fileExt", fileExt);
        json.put("fileTime", fileTime);
        json.put("fileSize", fileSize);
        json.put("bizkey", bizkey);
        json.put("supportOnlinePreview", thirdOnlinePreview);
        return json;
    }

    public KdFileInfo toKdDocInfo() {
        KdFileInfo fileInfo = new KdFileInfo(fileId, fileName, fileExt, fileSize, fileTime);
        fileInfo.setFileOnlyRead(isReadOnly);
        fileInfo.setTpFileId(tpFileId);
        fileInfo.setMd5(md5);
        // The owner is always the current user id from UserPrefs, not a value carried in this
        // object.
        fileInfo.setOwnerId(UserPrefs.getWbUserId());
        // Becomes the URL that KdFileInfo falls back to when there is no file id, or when
        // third-party preview is on.
        fileInfo.setNonFileIdDownloadUrl(fileDownloadUrl);
        fileInfo.setBizKey(bizkey);
        fileInfo.setThirdDemonPreview(thirdOnlinePreview);
        return fileInfo;
    }

}
