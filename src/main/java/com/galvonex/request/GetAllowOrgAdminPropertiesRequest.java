/*
 * Loads the fields an organization admin may edit. getPureJSON posts an empty JSON object, and
 * getHeaders adds the appkey and signature headers. parse maps the reply onto
 * AllowOrgAdminProperties with Gson. Parse failures never reach the callback as errors.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取组织管理员权限数据接口
 */

public class GetAllowOrgAdminPropertiesRequest extends PureJSONRequest<GetAllowOrgAdminPropertiesRequest.AllowOrgAdminProperties> {
    public GetAllowOrgAdminPropertiesRequest(Response.ResponseCallback<AllowOrgAdminProperties> callback) {
        super(UrlUtils.buildUrl("gateway/openimport/enterprise/getAllowOrgAdminProperties"), callback);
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
        JSONObject data = new JSONObject();
        return data.toString();
    }

    @Override
    protected AllowOrgAdminProperties parse(String originJson) throws ParseException {
        // Any exception from Gson is swallowed, and a fresh instance with every flag false is
        // returned instead. A malformed reply therefore reads as "nothing allowed".
        try {
            Gson gson = new Gson();
            AllowOrgAdminProperties properties = gson.fromJson(originJson, AllowOrgAdminProperties.class);
            return properties;
        } catch (Exception e) {
        }
        return new AllowOrgAdminProperties();
    }

    /**
     * Gson fills these fields by matching their names to the JSON keys, so renaming a field breaks
     * its mapping. A key missing from the reply leaves its field false.
     */
    public static class AllowOrgAdminProperties implements IProguardKeeper {
        public boolean department;
        public boolean name;
        public boolean gender;
        public boolean jobTitle;
        public boolean partTimeJob;
        public boolean setDirectManager;
        public boolean hideUpdatePhone;
        public boolean quit;
    }
}
