/*
 * Edits the members of an external-contact tag. Setters collect a tag name and arrays of person
 * ids to add and remove, getPureJSON packs them into one object, and the reply is ignored.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditexttaguserRequest extends PureJSONRequest<Void> {

    private String tagName;

    private JSONArray addPersonIds;

    private JSONArray delPersonIds;

    public EditexttaguserRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("openaccess/extcontact/editexttaguser"), callback);
    }

    public void setAddPersonIds(JSONArray addPersonIds) {
        this.addPersonIds = addPersonIds;
    }

    public void setDelPersonIds(JSONArray delPersonIds) {
        this.delPersonIds = delPersonIds;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Any field left unset is null, and JSONObject.put drops null values. For example, calling
        // only setTagName and setAddPersonIds produces a body without delPersonIds.
        JSONObject json = new JSONObject();
        json.put("tagName", tagName);
        json.put("addPersonIds", addPersonIds);
        json.put("delPersonIds", delPersonIds);
        return json.toString();
    }

    @Override
    protected Void parse(String data) throws ParseException {
        return null;
    }
}
