/*
 * Posts an eid, a person id and a JSON array of tags in one body and discards the reply. Each
 * value has its own setter. Any value left unset is dropped from the body, because JSONObject.put
 * removes a key whose value is null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the tags of an external friend.
 */
public class SetTagRequest extends PureJSONRequest<Void> {
    private String eid;
    private String personId;
    private JSONArray tags;

    public SetTagRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/setTag"), callback);
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setTags(JSONArray tags) {
        this.tags = tags;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eid", eid);
        json.put("personId", personId);
        // The tags are nested as a JSON array, not sent as a string.
        json.put("tags", tags);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
