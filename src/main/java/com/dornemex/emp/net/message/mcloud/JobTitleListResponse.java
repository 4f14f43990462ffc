/*
 * Collects the company's job titles from the reply's data array, keeping only non-empty strings.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The job titles used in the company.
 */
public class JobTitleListResponse extends NetResponse {

    private List<String> jobTitles = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        // If data is missing or is not an array, the list stays empty, not null.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            String title = array.optString(i);
            // Empty strings are dropped, e.g. ["Manager", ""] gives just ["Manager"].
            if (title != null && title.length() > 0) {
                jobTitles.add(title);
            }
        }
    }

    public List<String> getJobTitles() {
        return jobTitles;
    }
}
