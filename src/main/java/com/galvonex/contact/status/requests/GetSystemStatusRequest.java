/*
 * Fetches the preset system statuses for the current user and turns the response into StatusInfo
 * objects. The request sends the user's personId and eid as parameters, with appkey and signature
 * headers. parse stamps the same two ids onto every entry and onto the JSON it stores.
 */
package com.galvonex.contact.status.requests;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取预置的一些状态，即系统状态
 */
public class GetSystemStatusRequest extends Request<List<StatusInfo>> {

    /**
     * Builds the request for the getStatus gateway path; the listener receives the list that parse
     * returns.
     */
    public GetSystemStatusRequest(Response.ResponseCallback<List<StatusInfo>> listener) {
        super(1, UrlUtils.getFullUrl("gateway/statusUserService/status/getStatus"), listener);
    }

    @Override
    protected List<StatusInfo> parse(String response) throws ParseException {
        try {
            JSONArray array = new JSONArray(response);
            List<StatusInfo> list = null;
            if (array.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        // The entry is built before the ids are put into the object, so its fields
                        // come from the response; the setters and setJsonObject then replace the
                        // ids and the stored JSON with the current user's.
                        StatusInfo statusInfo = new StatusInfo(object);
                        object.put("personId",Me.get().id);
                        object.put("eid",Me.get().open_eid);
                        statusInfo.setJsonObject(object.toString());
                        statusInfo.setPersonId(Me.get().id);
                        statusInfo.setEid(Me.get().open_eid);
                        list.add(statusInfo);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("personId",Me.get().id);
        params.put("eid",Me.get().open_eid);
        return params;
    }
}
