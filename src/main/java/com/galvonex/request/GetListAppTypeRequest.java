/*
 * setParams takes only a group id, which is sent under the groupId key. parse expects a bare JSON
 * array and uses Gson to map it into a list of AppType.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.AppType;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The app types that have messages in a group.
 */
public class GetListAppTypeRequest extends PureJSONRequest<List<AppType>> {
    private String groupId;

    public GetListAppTypeRequest(Response.ResponseCallback<List<AppType>> callback) {
        super(UrlUtils.buildUrl("openaccess/groupAppRest/listAppType"), callback);
    }

    public void setParams(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("groupId", groupId);
        return json.toString();
    }

    @Override
    protected List<AppType> parse(String data) throws ParseException {
        try {
            // The TypeToken subclass carries the generic element type to Gson. A reply that is an
            // object rather than an array makes Gson throw, which is wrapped as ParseException,
            // and an empty reply gives null.
            return new Gson().fromJson(data, new TypeToken<List<AppType>>() {
            }.getType());
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
