/*
 * Creates a group classification by name. It posts {"classifyName": ...} with the fixed appkey and
 * signature headers and turns the JSON reply into a GroupClassifyEntity.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddClassifyRequest extends PureJSONRequest<GroupClassifyEntity> {

    /**
     * Public and mutable, so it can be changed after construction up to the moment getPureJSON
     * builds the body.
     */
    public String classifyName;

    public AddClassifyRequest(Response.ResponseCallback<GroupClassifyEntity> callback, String name) {
        super(UrlUtils.buildUrl("openapi/client/v1/groupassist/classify/addClassify"), callback);
        this.classifyName = name;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Expects a non-null, mutable map from the base class.
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("classifyName", classifyName);
        return json.toString();
    }

    @Override
    protected GroupClassifyEntity parse(String result) throws ParseException {
        try {
            JSONObject json = new JSONObject(result);
            return new GroupClassifyEntity(json);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
