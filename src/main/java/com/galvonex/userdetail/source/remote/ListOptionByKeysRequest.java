/*
 * Fetches the option list for one field key from the server. It has no callback of its own and is
 * consumed through NetworkManager.toObservable by UserOptionsViewModel.
 */
package com.galvonex.userdetail.source.remote;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.userdetail.data.UserOption;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOptionByKeysRequest extends PureJSONRequest<List<UserOption>> {

    public String key;

    public ListOptionByKeysRequest() {
        super(UrlUtils.buildUrl("openaccess/openhr/listOptionByKeys"), null);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // The body is {"key":"nation"} for key nation, or an empty object when key is null.
        object.putOpt("key", key);
        return object.toString();
    }

    @Override
    protected List<UserOption> parse(String json) throws ParseException {
        try {
            JSONArray jsonArray = new JSONArray(json);
            // Only the first element of the reply array is read and its options array parsed; an
            // empty array or an element without options throws, is caught, and gives null.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            return JsonUtils.parseList(jsonObject.optJSONArray("options").toString(), UserOption.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
