/*
 * Captures an administrator token, a target person id and the new name in final fields at
 * construction, so the request body cannot change afterwards; getPureJSON serialises the three as
 * one JSON object and parse returns null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An administrator renames a colleague; the token is the administrator's openToken.
 */
public class ChangeNameByManageRequest extends PureJSONRequest<Void> {
    private final String token;
    private final String personId;
    private final String name;

    public ChangeNameByManageRequest(String token, String personId, String name, Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/changeNameByManager"), callback);
        this.token = token;
        this.personId = personId;
        this.name = name;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // All three values go into the same JSON object; a null one makes JSONObject.put drop its
        // key, so the server sees that field as missing rather than null.
        json.put("token", token);
        json.put("personId", personId);
        json.put("name", name);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
