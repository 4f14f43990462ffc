/*
 * Looks up the apps in the domain under a given app: appId is posted as the JSON body with the
 * appkey and signature headers, and the reply is read into an AppListResponse with total,
 * developers and the parsed app list. Parsing matches AppGetAppListByBrandRequest field for field,
 * so a change to the reply format touches both.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索下属域应用
 */

public class AppGetUnderlineDomainRequest extends PureJSONRequest<AppListResponse> {

    /**
     * Must be set before the request runs; a null appId is omitted from the body by org.json.
     */
    public String appId;

    public AppGetUnderlineDomainRequest(Response.ResponseCallback<AppListResponse> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/getAppsUnderlineDomain"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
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
        json.put("appId", appId);
        return json.toString();
    }

    @Override
    protected AppListResponse parse(String response) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            AppListResponse appListResponse = new AppListResponse();
            appListResponse.total = jsonObject.optInt("total");
            appListResponse.developers = jsonObject.optString("developers");
            // Each list element is handed to AppEntity.parse in order, and any exception raised
            // while parsing is rethrown as ParseException so the caller sees one failure type.
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                appListResponse.apps.add(AppEntity.parse(jsonArray.optJSONObject(i)));
            }
            return appListResponse;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
