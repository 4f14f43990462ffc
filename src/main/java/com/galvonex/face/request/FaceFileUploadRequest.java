/*
 * Uploads local files as multipart part "file" to the document upload endpoint and turns the
 * returned JSON array into a list of KdFileInfo. Setters fill in the paths, the open-file flag, a
 * business key and an application id. getParams sends these together with the network and user ids
 * from UserPrefs, and each field goes only when it is set. parse maps each array element through
 * doParse, which derives the extension from the file name.
 */
package com.galvonex.face.request;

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

public class FaceFileUploadRequest extends MultipartRequest<List<KdFileInfo>> {

    /**
     * Starts as an empty list, so "file" maps to null only if a caller passes null to a setter.
     */
    private List<String> mFilePaths = new ArrayList<>();
    private boolean bOpenFile = false;
    private String mBizType;
    private String mApplicationId;

    public FaceFileUploadRequest(Response.ResponseCallback<List<KdFileInfo>> responseCallback) {
        super(1, UrlUtils.getUploadUrl("/docrest/doc/file/uploadfile"), responseCallback);
    }

    public void setParam(List<String> fileList, boolean openFile) {
        mFilePaths = fileList;
        bOpenFile = openFile;
    }

    public void setFilePaths(List<String> filePaths) {
        mFilePaths = filePaths;
    }

    public void setOpenFile(boolean isOpen) {
        bOpenFile = isOpen;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> map = new HashMap();
        map.put("file", mFilePaths);
        return map;
    }

    //设置上传的业务场景key
    public void setBizType(String biTqyep) {
        mBizType = biTqyep;
    }

    public void setApplicationId(String app) {
        mApplicationId = app;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        String networkId = UserPrefs.getNetworkId();
        if (!TextUtils.isEmpty(networkId)) {
            params.put("networkId", networkId);
        }
        String userId = UserPrefs.getWbUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        // openFile is only ever sent as "true"; a false flag leaves the field out rather than
        // sending "false".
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
     * A null or empty body gives an empty list. Any failure while reading the array is rethrown as
     * ParseException, including a non-object element, because optJSONObject returns null for it
     * and doParse then throws.
     */
    @Override
    protected List<KdFileInfo> parse(String response) throws ParseException {
        List<KdFileInfo> files = new ArrayList<>();
        if (response == null || response.isEmpty()) {
            return files;
        }

        try {
            JSONArray json = new JSONArray(response);
            if (json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    KdFileInfo file = doParse(json.optJSONObject(i));
                    files.add(file);
                }
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }

        return files;
    }

    /**
     * Missing keys fall back to the org.json defaults: empty strings for the id, name and date,
     * and 0 for the length.
     */
    private KdFileInfo doParse(JSONObject json) {
        String id = json.optString("fileId");
        int length = json.optInt("length");
        String name = json.optString("fileName");
        String fileExt = getFileExt(name);
        String uploadDate = json.optString("uploadDate");
        KdFileInfo fileInfo = new KdFileInfo(id, name, fileExt, length, uploadDate);
        return fileInfo;
    }

    /**
     * Takes the lowercased text after the last dot, e.g. "Scan.PDF" gives "pdf". A name with no
     * dot, or whose last dot is at index 0 such as ".hidden", gives an empty extension.
     */
    private String getFileExt(String fileName) {
        String lowerName = fileName.toLowerCase();
        return lowerName.lastIndexOf('.') > 0 ? lowerName.substring(lowerName.lastIndexOf('.') + 1, fileName.length()) : "";
    }

}
