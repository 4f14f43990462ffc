/*
 * Reads one code list into IndustryBean items, accepting data either as the array itself or as an
 * object that holds the array under list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.domain.IndustryBean;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One code list (industries, company sizes or sub-industries); industries and industryList are the
 * same list.
 */
public class IndustryListResponse extends NetResponse {

    public List<IndustryBean> industryList = new ArrayList<>();
    /**
     * Set to the same list object as industryList, so both names refer to one list.
     */
    public List<IndustryBean> industries = industryList;

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // For example, {"data":[...]} is taken at once, while {"data":{"list":[...]}} is read
        // here; any other shape leaves both lists empty.
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("list");
        }
        if (array != null) {
            industryList = new Gson().fromJson(array.toString(), new TypeToken<List<IndustryBean>>() {
            }.getType());
            // Reassigned because Gson built a new list, and industries would otherwise still name
            // the old empty one.
            industries = industryList;
        }
    }
}
