/*
 * Sends one query per non-empty map key through PushManager2, as JSON text naming the key as cmd
 * and the value as lastUpdateTime.
 */
package com.galvonex.imsdk.sync.push;

import android.text.TextUtils;

import com.galvonex.imsdk.push.PushManager2;
import com.galvonex.imsdk.sync.QuerySender;

import java.util.Map;

public class PushQuerySender implements QuerySender {

    /**
     * Builds the JSON by hand and omits lastUpdateTime when it is empty. For example, key g1 and
     * time 100 give {"cmd":"g1", "type":"query","lastUpdateTime":"100"}. An empty key is returned
     * unchanged.
     */
    private String buildQueryJson(String bindGroupId, String updateTime) {
        if (TextUtils.isEmpty(bindGroupId)) {
            return bindGroupId;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("{\"cmd\":\"").append(bindGroupId).append("\", \"type\":\"query\"");
        if (!TextUtils.isEmpty(updateTime)) {
            sb.append(",\"lastUpdateTime\":\"").append(updateTime).append("\"");
        }
        sb.append("}");
        return sb.toString();

    }

    @Override
    public void sendQueries(Map<String, String> map, String event) {
        // A null map sends nothing.
        if (map == null) {
            return;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String bindGroupId = entry.getKey();
            if (TextUtils.isEmpty(bindGroupId)) {
                continue;
            }
            PushManager2.getInstance().sendQuery(buildQueryJson(bindGroupId, entry.getValue()));
        }

    }
}
