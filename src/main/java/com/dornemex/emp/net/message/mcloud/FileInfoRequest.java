package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * Fetches the details of files (fileIds: ids joined by commas) of one type ("0": any).
 */
public class FileInfoRequest extends NetRequest {

    private String fileIds;
    private String fileType;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(2, "mcloud/file/fileInfo");
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public NameValuePair[] getParams() {
        return null;
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("fileIds", fileIds);
        json.put("fileType", fileType);
        return json;
    }
}
