/*
 * Posts {"type":"all"} to the getFollowFunctions endpoint with added appkey and signature headers.
 * It turns the returned JSON array of function ids into FollowFunction objects, each marked
 * unselected.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.FollowFunction;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有关注功能的ID
 *
 */
public class GetFollowFunctionsRequest extends PureJSONRequest<List<FollowFunction>> {

    public GetFollowFunctionsRequest(Response.ResponseCallback<List<FollowFunction>> callback) {
        super(UrlUtils.getUrl("openaccess/newrest/getFollowFunctions"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {

        JSONObject jo = new JSONObject();
        jo.put("type", "all");

        return jo.toString();
    }

    /**
     * The body must be a top-level JSON array, and each element is read as a string id, so
     * [12,"a"] gives the ids "12" and "a". An empty array returns null rather than an empty list,
     * and a body that is not an array raises ParseException.
     */
    @Override protected List<FollowFunction> parse(String responseText) throws ParseException {
        try {
                List<FollowFunction> applists = null;
                JSONArray jobj = new JSONArray(responseText);
                if (jobj.length() > 0) {
                    applists = new ArrayList<>();
                    for (int i = 0; i < jobj.length(); i++) {
                        FollowFunction app = new FollowFunction();
                        app.setFunctionId(jobj.optString(i));
                        app.setSelected(false);
                        applists.add(app);
                    }
                }
                return applists;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
