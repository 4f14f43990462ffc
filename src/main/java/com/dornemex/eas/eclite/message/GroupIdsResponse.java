/*
 * Collects the non-empty groupId values from data.list and keeps data.updateTime as
 * lastUpdateTime.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupIdsResponse extends NetResponse {
    public List<String> groupIds;
    public String lastUpdateTime;

    @Override
    protected void decodeBody(JSONObject retJO) throws Exception {
        // When data is missing or null both fields stay null; optString gives an empty
        // lastUpdateTime when only updateTime is absent.
        if (retJO.has("data") && !retJO.isNull("data")) {
            JSONObject data = retJO.optJSONObject("data");
            this.lastUpdateTime = data.optString("updateTime");
            if (data.has("list")) {
                JSONArray groupJA = data.optJSONArray("list");
                // groupIds is created only when list is an array, so callers must handle null;
                // entries that are not objects or have an empty groupId are skipped.
                if (groupJA != null) {
                    this.groupIds = new ArrayList();
                    for (int index = 0; index < groupJA.length(); index++) {
                        JSONObject groupJO = groupJA.optJSONObject(index);
                        if (groupJO != null) {
                            String id = groupJO.optString("groupId");
                            if (!TextUtils.isEmpty(id)) {
                                this.groupIds.add(id);
                            }
                        }
                    }
                }
            }
        }
    }
}
