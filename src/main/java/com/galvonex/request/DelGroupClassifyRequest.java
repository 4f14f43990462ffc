/*
 * Removes a group from a classify on the server and returns the classify entity built from the
 * reply. Both ids are fixed at construction. Every call also carries an app key and a signature
 * header on top of the base headers.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DelGroupClassifyRequest extends PureJSONRequest<GroupClassifyEntity> {

    private String groupId;
    private String classifyId;

    public DelGroupClassifyRequest(Response.ResponseCallback<GroupClassifyEntity> callback, String groupId, String classifyId) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/delGroupClassify"), callback);
        this.groupId = groupId;
        this.classifyId = classifyId;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The two entries are added to the map the base class returns, so its own headers are kept
        // and any same-named ones are overwritten.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        json.put("classifyId", classifyId);
        return json.toString();
    }

    @Override
    protected GroupClassifyEntity parse(String rawData) throws ParseException {
        // The whole reply object is handed to the GroupClassifyEntity constructor. Malformed JSON,
        // or a failure inside that constructor, becomes a ParseException.
        try {
            JSONObject jb = new JSONObject(rawData);
            GroupClassifyEntity entity = new GroupClassifyEntity(jb);
            return entity;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
