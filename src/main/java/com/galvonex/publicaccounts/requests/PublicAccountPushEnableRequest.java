package com.galvonex.publicaccounts.requests;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switches a public account's pushes for the current user: action "add" turns them on, "del" off.
 * The server path appears nowhere in the tree; it sits beside the other public-account calls.
 */
public class PublicAccountPushEnableRequest extends PureJSONRequest<Void> {
    public String action;
    public String pid;

    public PublicAccountPushEnableRequest() {
        super(UrlUtils.buildUrl("/pubacc_v2/api/pushEnable"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("action", action);
        json.put("pid", pid);
        return json.toString();
    }

    @Override
    protected Void parse(String json) throws ParseException {
        return null;
    }
}
