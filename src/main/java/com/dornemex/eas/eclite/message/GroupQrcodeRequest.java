/*
 * Requests a group's QR code: the constructor fixes groupId and extId, getPureJSON sends them as a
 * two-key JSON body, and parse maps the reply onto GroupQrcodeInfo with Gson.
 */
package com.dornemex.eas.eclite.message;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.contact2.GroupQrcodeInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a group's QR code link and how long it stays valid.
 */
public class GroupQrcodeRequest extends PureJSONRequest<GroupQrcodeInfo> {

    private final String groupId;
    private final String extId;

    public GroupQrcodeRequest(String groupId, String extId, Response.ResponseCallback<GroupQrcodeInfo> callback) {
        super(UrlUtils.buildUrl("invite/c/groupQrcode/getQrcode"), callback);
        this.groupId = groupId;
        this.extId = extId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        // A null extId is left out of the body because org.json removes keys put with null.
        json.put("extId", extId);
        return json.toString();
    }

    @Override
    protected GroupQrcodeInfo parse(String json) throws ParseException {
        try {
            return new Gson().fromJson(json, GroupQrcodeInfo.class);
        } catch (Exception e) {
            // Catching Exception covers Gson's unchecked syntax errors, which are rethrown as
            // ParseException.
            throw new ParseException(e);
        }
    }
}
