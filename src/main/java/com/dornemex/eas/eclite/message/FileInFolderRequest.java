/*
 * Wraps the folder-lookup call as a PureJSONRequest: setParams fills three fields, getPureJSON
 * serializes them as the body, and parse turns the reply text into a JSONObject.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which folder of a group a sent file is kept in; the reply carries its fileId.
 */
public class FileInFolderRequest extends PureJSONRequest<JSONObject> {

    private String groupId;
    private String fileId;
    private String messageId;

    public FileInFolderRequest(Response.ResponseCallback<JSONObject> callback) {
        super(UrlUtils.buildUrl("docrest/v1/group/file/folder"), callback);
    }

    /**
     * Must be called before the body is built; fields left null are dropped from the JSON, since
     * org.json removes keys put with null.
     */
    public void setParams(String groupId, String fileId, String messageId) {
        this.groupId = groupId;
        this.fileId = fileId;
        this.messageId = messageId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("fileId", fileId);
        json.put("messageId", messageId);
        return json.toString();
    }

    @Override
    protected JSONObject parse(String json) throws ParseException {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Wraps malformed reply text in the network library's ParseException so it is reported
            // as a parse failure.
            throw new ParseException(e);
        }
    }
}
