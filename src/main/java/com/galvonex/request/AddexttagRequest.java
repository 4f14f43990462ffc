/*
 * Posts {"tagName": ...} to the extcontact addexttag endpoint and ignores the reply body. The name
 * is set through setTagName before sending, and no appkey or signature headers are added.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加标签
 */

public class AddexttagRequest extends PureJSONRequest<Void> {

    /**
     * Null until setTagName is called, in which case org.json omits the key and the body is {}.
     */
    private String tagName;

    public AddexttagRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/addexttag"), callback);
    }


    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tagName", tagName);
        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
