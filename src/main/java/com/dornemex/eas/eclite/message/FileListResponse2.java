/*
 * Decodes a paged file-list reply by turning each object in the "content" array of "data" into a
 * KdFileInfo, and keeps the folder and file offsets the server sends back.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListResponse2 extends NetResponse {

    public List<KdFileInfo> fileList;
    public int folderOffset;
    public int fileOffset;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONObject dataJsonObject = json.optJSONObject("data");
        // With no "data" object the method returns early, so fileList stays null and both offsets
        // stay 0.
        if (null == dataJsonObject) return;

        JSONArray list = dataJsonObject.optJSONArray("content");
        if (list != null) {
            int len = list.length();
            fileList = new ArrayList<KdFileInfo>(len);
            for (int i = 0; i < len; i++) {
                JSONObject childJsonObject = list.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so fileList can be shorter than
                // the array.
                if (childJsonObject == null) continue;

                KdFileInfo item = new KdFileInfo(childJsonObject);
                fileList.add(item);
            }
        }

        folderOffset = dataJsonObject.optInt("folderOffset");
        fileOffset = dataJsonObject.optInt("fileOffset");
    }

}
