/*
 * Posts the user's name, chosen functions, industry and company scale to saveUserInfos with the
 * appkey and signature headers. The reply body is ignored, because parse always returns null, so
 * the callback gets a null result.
 */
package com.galvonex.account.login.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户信息
 *
 */
public class SaveUserInfosRequest extends PureJSONRequest<Void> {
    //姓名
    private String userName;
    //应用ID
    private String functions;
    //行业
    private String industry;
    //公司规模
    private String scale;

    public SaveUserInfosRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.getUrl("openaccess/newrest/saveUserInfos"), callback);
    }

    public void setFuncitons(String functions) {
        this.functions = functions;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    /**
     * A field whose setter was never called stays null, so its key is missing from the JSON rather
     * than sent as an empty value.
     */
    @Override public String getPureJSON() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("userName", this.userName);
        jo.put("functions", this.functions);
        jo.put("industry", this.industry);
        jo.put("scale", this.scale);
        return jo.toString();
    }

    @Override protected Void parse(String text) throws ParseException {
        return null;
    }

}
