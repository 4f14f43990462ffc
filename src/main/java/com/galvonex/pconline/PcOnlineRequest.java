package com.galvonex.pconline;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.melvenix.android.util.UrlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which of the given persons are signed in on a desktop client. The answer maps each person
 * id to true (online) or false; ids the server leaves out are missing from the map.
 * The path sits beside the desktop-device call (desktopOnlineStatus) of the same service.
 */
public class PcOnlineRequest extends PureJSONRequest<Map<String, Boolean>> {
    private JSONArray persons = new JSONArray();

    public PcOnlineRequest(Response.ResponseCallback<Map<String, Boolean>> callback) {
        super(UrlUtils.buildUrl("xuntong/ecLite/convers/user/pcOnlineStatus"), callback);
    }

    public void setPersons(JSONArray persons) {
        this.persons = persons == null ? new JSONArray() : persons;
    }

    @Override
    public String getPureJSON() throws JSONException {
        return new JSONObject().put("personIds", persons).toString();
    }

    @Override
    protected Map<String, Boolean> parse(String json) throws ParseException {
        Map<String, Boolean> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            // The map may come bare or under "data".
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                data = object;
            }
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                Object value = data.get(id);
                if (value instanceof Boolean) {
                    result.put(id, (Boolean) value);
                }
            }
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        return result;
    }
}
