/*
 * Uploads local files, given by path, as a multipart request to the document upload endpoint. It
 * returns a KdFileInfo for each file the server reports. The paths go into the "file" part through
 * getFilePaths, getParams adds the stored network and user ids plus optional openFile, bizkey and
 * applicationId values, and parse reads the reply array. The setters must be called before
 * sending, because these methods read the fields when the request is built.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendShareLocalFileRequest extends MultipartRequest<List<KdFileInfo>> {
    /**
     * Empty by default, so the "file" entry is not null even when no paths were set.
     */
    private List<String> mFilePaths = new ArrayList<String>();
    private boolean bOpenFile = false;
    private String mBizType;
    private String mApplicationId;

    @Deprecated
    public SendShareLocalFileRequest(Response.ResponseCallback<List<KdFileInfo>> responseCallback) {
        this(responseCallback,null);
    }

    /**
     * The host goes to UrlUtils.buildUrlWithHost; the deprecated constructor supplies null.
     */
    public SendShareLocalFileRequest(Response.ResponseCallback<List<KdFileInfo>> responseCallback,String host) {
        super(1, UrlUtils.buildUrlWithHost("/docrest/doc/file/uploadfile",host), responseCallback);
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        HashMap<String, List<String>> map = new HashMap<String, List<String>>();
        // The caller's list is put in directly, so paths added to it after setFilePaths but before
        // sending are uploaded too.
        map.put("file", mFilePaths);
        return map;
    }

    @Override
    public Map<String, String> getParams() {
        // Only non-empty values are added; openFile appears only as "true", and the business type
        // is sent as bizkey.
        Map<String, String> params = new HashMap<String, String>();
        String networkId = UserPrefs.getNetworkId();
        if (!TextUtils.isEmpty(networkId)) {
            params.put("networkId", networkId);
        }
        String userId = UserPrefs.getWbUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        if (bOpenFile) {
            params.put("openFile", "true");
        }
        if (!TextUtils.isEmpty(mBizType)) {
            params.put("bizkey", mBizType);
        }
        if (!TextUtils.isEmpty(mApplicationId)) {
            params.put("applicationId", mApplicationId);
        }
        return params;
    }

    /**
     * Absent fields become "" or 0 through the opt getters, so an info object is built for every
     * element that is a JSON object.
     */
    private KdFileInfo doParse(JSONObject object) {
        String fileId = object.optString("fileId");
        int length = object.optInt("length");
        String fileName = object.optString("fileName");
        String fileExt = getFileExt(fileName);
        String uploadDate = object.optString("uploadDate");
        KdFileInfo fileInfo = new KdFileInfo(fileId, fileName, fileExt, length, uploadDate);
        return fileInfo;
    }

    /**
     * Returns the lower-cased text after the last dot when the first dot is not at index 0:
     * "photo.JPG" gives "jpg", while ".profile" and "notes" give "".
     */
    private String getFileExt(String fileName) {
        String ext = "";
        fileName = fileName.toLowerCase();
        if (fileName.indexOf(".") > 0) {
            ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }

        return ext;
    }

    @Override
    protected List<KdFileInfo> parse(String result) throws ParseException {
        List<KdFileInfo> list = new ArrayList<KdFileInfo>();
        // A null or empty reply yields an empty list instead of a parse error.
        if (result == null || result.isEmpty()) {
            return list;
        }
        try {
            JSONArray arrule = new JSONArray(result);
            if (arrule.length() > 0) {
                for (int i = 0; i < arrule.length(); i++) {
                    // An element that is not a JSON object returns null here; doParse then throws,
                    // and the whole parse fails with ParseException.
                    JSONObject object = arrule.optJSONObject(i);
                    list.add(doParse(object));
                }
            }

        } catch (Exception e) {
            throw new ParseException(e);
        }
        return list;
    }

    public void setFilePaths(List<String> filePaths) {
        this.mFilePaths = filePaths;
    }

    public void setOpenFile(boolean openFile) {
        this.bOpenFile = openFile;
    }

    public void setBizType(String bizType) {
        this.mBizType = bizType;
    }

    /**
     * Sets the paths and the openFile flag together, storing the given list without copying it.
     */
    public void setParam(List<String> filePaths, boolean openFile) {
        this.mFilePaths = filePaths;
        this.bOpenFile = openFile;
    }

    public void setApplicationId(String appid) {
        this.mApplicationId = appid;
    }
}
