/*
 * Fetches the child brands of one brand: the brandId set by the caller goes out as the JSON body,
 * the same appkey and signature headers as the other app-center requests are attached, and the
 * reply, a bare JSON array, is parsed into a list of LightAppBrand.
 */
package com.galvonex.appcenter.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.appcenter.entity.LightAppBrand;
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
 * 获取子品牌列表
 */

public class AppGetChildBrandListRequest extends PureJSONRequest<List<LightAppBrand>> {

    /**
     * Read when the body is built; a null value leaves brandId out of the JSON.
     */
    public String brandId;

    public AppGetChildBrandListRequest(Response.ResponseCallback<List<LightAppBrand>> callback) {
        super(UrlUtils.buildUrl("/openaccess/lightapp/getChildBrandList"), callback);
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
        json.put("brandId", brandId);
        return json.toString();
    }

    @Override
    protected List<LightAppBrand> parse(String response) throws ParseException {
        try {
            List<LightAppBrand> list = new ArrayList<>();
            // The reply must be a top-level array; a JSON object here throws and surfaces to the
            // caller as ParseException.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, so one bad entry
                // fails the whole list rather than being skipped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject != null) {
                    list.add(LightAppBrand.parseFrom(jsonObject));
                }
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
