/*
 * Uploads one or more input streams as a multipart request and returns the server's description of
 * each stored file. Callers fill the stream list and flags through the setters, and
 * getInputStreamMap puts the streams under the part name "file". getParams adds the stored network
 * and user ids plus optional flags, and parse maps each element of the reply array to a
 * KdFileInfo. The setters must run before the request is sent, because these methods read the
 * fields at that point.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.INamedInputStream;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.InputStreamMultipartRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendInputStreamUploadRequest extends InputStreamMultipartRequest<List<KdFileInfo>> {
    /**
     * Starts as an empty list, so an upload with no streams set sends an empty "file" list rather
     * than null.
     */
    private List<INamedInputStream> mInputStreamList = new ArrayList<INamedInputStream>();
    private boolean bOpenFile = false;
    private String mBizType;
    private String mApplicationId;

    @Deprecated
    public SendInputStreamUploadRequest(Response.ResponseCallback<List<KdFileInfo>> responseCallback) {
        this(responseCallback,null);
    }

    /**
     * The host goes to UrlUtils.buildUrlWithHost to build the upload URL; the deprecated
     * constructor passes null.
     */
    public SendInputStreamUploadRequest(Response.ResponseCallback<List<KdFileInfo>> responseCallback,String host) {
        super(1, UrlUtils.buildUrlWithHost("/docrest/doc/file/uploadfile",host), responseCallback);
    }

    @Override
    public Map<String, List<INamedInputStream>> getInputStreamMap() {
        HashMap<String, List<INamedInputStream>> map = new HashMap<String, List<INamedInputStream>>();
        // The stored list itself goes into the map, so streams the caller adds to it before
        // sending are included.
        map.put("file", mInputStreamList);
        return map;
    }

    @Override
    public Map<String, String> getParams() {
        // Each value is added only when non-empty, so a missing network id or user id is left out
        // rather than sent blank.
        Map<String, String> params = new HashMap<String, String>();
        String networkId = UserPrefs.getNetworkId();
        if (!TextUtils.isEmpty(networkId)) {
            params.put("networkId", networkId);
        }
        String userId = UserPrefs.getWbUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        // openFile is sent only as "true"; false is expressed by leaving the key out.
        if (bOpenFile) {
            params.put("openFile", "true");
        }
        if (!TextUtils.isEmpty(mBizType)) {
            // The business type travels under the key bizkey.
            params.put("bizkey", mBizType);
        }
        if (!TextUtils.isEmpty(mApplicationId)) {
            params.put("applicationId", mApplicationId);
        }
        return params;
    }

    /**
     * Missing fields fall back to optString's empty string and optInt's 0, so a bare {} becomes a
     * file with empty id and name and a length of 0.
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
     * Lower-cases the name and takes the text after the last dot, but only when the first dot is
     * past index 0. "Report.PDF" gives "pdf" and "a.tar.gz" gives "gz", while ".bashrc" and
     * "readme" give "".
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
        // A null or empty reply means no files, not an error.
        if (result == null || result.isEmpty()) {
            return list;
        }
        try {
            JSONArray arrule = new JSONArray(result);
            if (arrule.length() > 0) {
                for (int i = 0; i < arrule.length(); i++) {
                    // An element that is not a JSON object comes back as null and makes doParse
                    // throw; the catch turns that into ParseException for the whole reply.
                    JSONObject object = arrule.optJSONObject(i);
                    list.add(doParse(object));
                }
            }

        } catch (Exception e) {
            throw new ParseException(e);
        }
        return list;
    }

    public void setInputStreamList(List<INamedInputStream> mInputStreamList) {
        this.mInputStreamList = mInputStreamList;
    }

    public void setOpenFile(boolean bOpenFile) {
        this.bOpenFile = bOpenFile;
    }

    public void setBizType(String mBizType) {
        this.mBizType = mBizType;
    }

    public void setApplicationId(String appId) {
        this.mApplicationId = appId;
    }

    /**
     * Replaces the stream list and the openFile flag in one call; the list reference is stored,
     * not copied.
     */
    public void setParam(List<INamedInputStream> inputStreamList, boolean openFile) {
        this.mInputStreamList = inputStreamList;
        this.bOpenFile = openFile;
    }
}
