/*
 * Fetches the recommended apps for the signed-in user: only the open token is posted as JSON, with
 * the shared appkey and optional signature headers, and the JSON array reply is turned into a list
 * of AppEntity in server order.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppListRequest extends PureJSONRequest<List<AppEntity>> {

    public RecommendAppListRequest(Response.ResponseCallback<List<AppEntity>> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/RecommendAppList"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Same fixed appkey as the other app-center requests.
        headers.put("appkey", "eHVudG9uZw");
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        if (runtimeService != null) {
            headers.put("signature", runtimeService.headerSignature());
        }
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The token is read from EmpAccountManager when the body is built, so the request carries
        // whoever is signed in at send time.
        json.put("token", EmpAccountManager.getInstance().getOpenToken());
        return json.toString();
    }

    @Override
    protected List<AppEntity> parse(String response) throws ParseException {
        try {
            List<AppEntity> res = new ArrayList<>();
            // An empty array yields an empty list; a reply that is not an array, or any failure
            // inside AppEntity.parse, becomes ParseException.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject app = jsonArray.optJSONObject(i);
                res.add(AppEntity.parse(app));
            }
            return res;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
