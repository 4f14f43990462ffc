/*
 * Requests the light-app list for one brand: the caller sets brandId, the network layer posts it
 * as a JSON body with the appkey and optional signature headers, and parse turns the reply into an
 * AppListResponse for the callback. brandId must be set before the body is built, since
 * getPureJSON reads it then.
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
 * 根据品牌查询应用列表
 */

public class AppGetAppListByBrandRequest extends PureJSONRequest<AppListResponse> {

    /**
     * Sent as brandId; if it is null, org.json's put drops the key, so the body becomes {}.
     */
    public String brandId;

    public AppGetAppListByBrandRequest(Response.ResponseCallback<AppListResponse> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/getAppListByBrand"), callback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Fixed appkey value; the signature header is added only when a runtime service is
        // registered with the ServiceLocator.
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
        json.put("brandId", brandId);
        return json.toString();
    }

    @Override
    protected AppListResponse parse(String response) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(response);
            AppListResponse listResponse = new AppListResponse();
            // optInt and optString fall back to 0 and an empty string when total or developers is
            // absent.
            listResponse.total = jsonObject.optInt("total");
            listResponse.developers = jsonObject.optString("developers");
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                listResponse.apps.add(AppEntity.parse(jsonArray.optJSONObject(i)));
            }
            return listResponse;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
