/*
 * Defines a POST-style request that sends a group QR code link to the share endpoint and expects
 * no response body. Callers set the link with setUrl before the request is sent, because getParams
 * reads the field at send time.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 功    能：群二维码 微信分享
 */
public class WXDoShareRequest extends Request<Void> {

    private String url;

    public WXDoShareRequest(Response.ResponseCallback<Void> responseCallback) {
        super(1, responseCallback);
    }

    @Override
    public Map<String,String> getParams() {
        Map<String, String> mapParam = new HashMap<>();
        // If setUrl was never called, the value here is null; a HashMap accepts a null value.
        mapParam.put("url", url);
        return mapParam;
    }

    @Override
    protected String initUrl() {
        return UrlUtils.buildUrl("openapi/client/v1/invite/c/groupQrcode/doShare");
    }

    @Override
    protected Void parse(String content) throws ParseException {
        // The result type is Void, so there is nothing to parse and the callback always receives
        // null.
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
