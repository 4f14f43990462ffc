/*
 * Turns part-time job entries from a JSON array into objects, either from an array passed in or
 * from the text stored in UserPrefs. Each array element goes through parse, which reads fields
 * with the NetResponse helpers. companyName is never set on this path.
 */
package com.dornemex.eas.eclite.model;

import com.melvenix.android.data.BaseData;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParttimeJob extends BaseData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String orgId;
    public String department;
    public String jobTitle;
    public String companyName;
    public int orgUserType;

    /**
     * Returns null when the stored text is missing or not a valid JSON array. Otherwise it returns
     * a list, which may be empty.
     */
    public static List<ParttimeJob> getMyParttimeJobsFromJson() {
        List<ParttimeJob> temp = null;
        String json = UserPrefs.getParttimeJobLoginJson();
        try {
            JSONArray jsonArray = new JSONArray(json);
            temp = getParttimejobFromJson(jsonArray);

        } catch (Exception e) {
        }
        return temp;
    }


    // 解析兼职数据
    public static List<ParttimeJob> getParttimejobFromJson(JSONArray jsonData) {
        List<ParttimeJob> pJobs = new ArrayList<ParttimeJob>();
        // Elements that are not JSON objects are skipped, so the list can be shorter than the
        // array.
        for (int i = 0; i < jsonData.length(); i++) {
            try {
                JSONObject jsonItem = jsonData.getJSONObject(i);
                pJobs.add(parse(jsonItem));
            } catch (JSONException e) {
            }
        }
        return pJobs;
    }

    /**
     * If a NetResponse read throws, the object built so far is still returned, and its later
     * fields keep their defaults.
     */
    public static ParttimeJob parse(JSONObject json) {
        ParttimeJob pJob = null;
        try {
            pJob = new ParttimeJob();
            pJob.orgId = NetResponse.getString(json, "orgId");
            pJob.department = NetResponse.getString(json, "department");
            pJob.jobTitle = NetResponse.getString(json, "jobTitle");
            pJob.orgUserType = NetResponse.getInt(json, "orgUserType");

        } catch (Exception e) {
            return pJob;
        }
        return pJob;
    }
}
