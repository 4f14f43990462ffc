/*
 * Requests the contacts visible for one person id and parses the reply, a JSON array, into a list
 * of LoginContact.
 */
package com.galvonex.userdetail.source.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.account.login.LoginContact;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisibleContactRequest extends PureJSONRequest<List<LoginContact>> {

    public String id;

    public GetVisibleContactRequest(Response.ResponseCallback<List<LoginContact>> callback) {
        super(UrlUtils.buildUrl("openaccess/openhr/getVisibleContactByPersonId"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // putOpt leaves the key out when id is null, so the body is then an empty object.
        object.putOpt("id", id);
        return object.toString();
    }

    @Override
    protected List<LoginContact> parse(String json) throws ParseException {
        try {
            // Any parse failure is logged and the result becomes null instead of raising
            // ParseException.
            return JsonUtils.parseList(json, LoginContact.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
