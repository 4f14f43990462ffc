/*
 * Posts an empty JSON object to the getActivePersonInfo endpoint and maps the reply, a JSON array,
 * to PersonTeamInfo objects with Gson. The headers add a fixed appkey and an EnvConfig signature
 * to those of the base request.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.config.EnvConfig;
import com.galvonex.contact.domain.PersonTeamInfo;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取当前人参与的团队列表: the companies the current user belongs to, with the department in each.
 */
public class GetActivePersonInfoRequest extends PureJSONRequest<List<PersonTeamInfo>> {

    public GetActivePersonInfoRequest(Response.ResponseCallback<List<PersonTeamInfo>> callback) {
        super(UrlUtils.buildUrl("openaccess/newrest/getActivePersonInfo"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The appkey and signature are put into the map the base request returns, so the base
        // headers are kept.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // The endpoint takes no parameters, so the body is an empty object.
        return new JSONObject().toString();
    }

    @Override
    protected List<PersonTeamInfo> parse(String response) throws ParseException {
        try {
            List<PersonTeamInfo> teams = new ArrayList<>();
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped. Each object is serialised again
                // to text and mapped by Gson.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    teams.add(GsonHolder.getDefaultGson().fromJson(item.toString(), PersonTeamInfo.class));
                }
            }
            return teams;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
