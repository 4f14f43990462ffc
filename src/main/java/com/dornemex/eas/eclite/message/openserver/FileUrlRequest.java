package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.SignedApiRequest;

import org.json.JSONObject;

/**
 * Asks where a stored file can be downloaded.
 */
public class FileUrlRequest extends SignedApiRequest {

    public String userId;
    public String networkId;
    public String fileId;

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openaccess/newrest/getFileUrl");
    }

    /**
     * Keys whose value is null are left out.
     */
    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("networkId", networkId);
        json.put("fileId", fileId);
        return json;
    }
}
