/*
 * Takes no parameters, so getPureJSON always returns the text of an empty JSON object. parse maps
 * the reply onto NoDisturbDetail with Gson and wraps mapping failures in ParseException.
 */
package com.galvonex.request;

import com.galvonex.domain.NoDisturbDetail;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's do-not-disturb setting.
 */
public class GetDoNotDisturbRequest extends PureJSONRequest<NoDisturbDetail> {

    public GetDoNotDisturbRequest(Response.ResponseCallback<NoDisturbDetail> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/getNoDisturb.action"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        return json.toString();
    }

    @Override
    protected NoDisturbDetail parse(String data) throws ParseException {
        try {
            // An empty reply yields null rather than an empty NoDisturbDetail, so a caller has to
            // handle a null result.
            return new Gson().fromJson(data, NoDisturbDetail.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
