/*
 * Asks whether the ecosystem group chat entry should be shown and maps the reply onto
 * EcoEntryController with Gson. It posts an empty JSON object. The class keeps no state, so there
 * is nothing to configure on an instance before it is sent.
 */
package com.galvonex.ecosystem.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.ecosystem.data.EcoEntryController;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class IsShowEcoGroupChatRequest extends PureJSONRequest<EcoEntryController> {

    public IsShowEcoGroupChatRequest() {
        this(null);
    }

    public IsShowEcoGroupChatRequest(Response.ResponseCallback<EcoEntryController> callback) {
        super(UrlUtils.getApiUrl("api/linkspace/spaceUser/app/isShowGroupChat"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().toString();
    }

    @Override
    protected EcoEntryController parse(String json) throws ParseException {
        try {
            return new Gson().fromJson(json, EcoEntryController.class);
        } catch (Exception e) {
            // Gson errors, such as malformed JSON or type mismatches, surface here as
            // ParseException.
            throw new ParseException(e);
        }
    }
}
