/*
 * Asks the server to rename an external-contact tag. The two setters hold the old and new tag
 * names, getPureJSON writes both into the JSON body, and parse ignores the reply by returning
 * null.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RenameexttagRequest extends PureJSONRequest<Void> {
    private String fromTagName;
    private String toTagName;

    public RenameexttagRequest(Response.ResponseCallback<Void> responseCallback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/renameexttag"), responseCallback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Both setters should run before sending; a name left null is dropped from the body by
        // org.json instead of being sent as null.
        json.put("fromTagName",fromTagName);
        json.put("toTagName",toTagName);
        return json.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        return null;
    }

    public void setFromTagName(String fromTagName) {
        this.fromTagName = fromTagName;
    }

    public void setToTagName(String toTagName) {
        this.toTagName = toTagName;
    }
}
