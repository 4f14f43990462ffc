/*
 * Enqueues a QueryTask on MarsServiceProxy for each non-empty key with its update time, then one
 * more newPush query carrying the device id. Each task records the event under "reason".
 */
package com.galvonex.imsdk.sync.mars;

import android.text.TextUtils;

import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.query.QueryTask;
import com.galvonex.imsdk.sync.QuerySender;
import com.galvonex.utils.DeviceIdManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarsQuerySender implements QuerySender {

    @Override
    public void sendQueries(Map<String, String> map, String event) {
        // A null map sends nothing at all, not even the newPush query; an empty map still sends
        // it.
        if (map == null) {
            return;
        }

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String bindGroupId = entry.getKey();
            if (TextUtils.isEmpty(bindGroupId)) {
                continue;
            }
            QueryTask task = new QueryTask(bindGroupId, entry.getValue());
            task.getProperties().putString("reason", event);
            MarsServiceProxy.getInstance().enqueue(task);
        }

        try {
            JSONObject jo = new JSONObject();
            jo.put("cmd", "newPush");
            jo.put("type", "query");
            jo.put("deviceId", DeviceIdManager.getInstance().getDeviceId());

            // The newPush query is sent after the per-key loop, with an empty second JSON object
            // and the tag query_newpush.
            QueryTask task = new QueryTask(jo, new JSONObject(), "query_newpush");
            task.getProperties().putString("reason", event);
            MarsServiceProxy.getInstance().enqueue(task);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
