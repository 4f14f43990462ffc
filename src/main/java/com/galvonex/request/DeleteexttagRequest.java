/*
 * Deletes an external-contact tag by name. setTagName supplies the name sent in the body. The Void
 * result is always null, so only success or failure reaches the callback.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteexttagRequest extends PureJSONRequest<Void> {
    private String tagName;

    public DeleteexttagRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/deleteexttag"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("tagName", tagName);
        return object.toString();
    }

    @Override
    protected Void parse(String netWorkResultRootS) throws ParseException {
        return null;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
