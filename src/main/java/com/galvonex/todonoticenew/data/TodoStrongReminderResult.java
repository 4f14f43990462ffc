/*
 * Reads the "strongRemindSwitch" string from the response's "data" object at construction and
 * exposes it read-only.
 */
package com.galvonex.todonoticenew.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强提醒是否开启接口返回数据封装
 */
public class TodoStrongReminderResult {

    private String strongRemindSwitch;

    public TodoStrongReminderResult(JSONObject jsonObject) {
        // A null response, or a missing "data" or "strongRemindSwitch" key, leaves the switch
        // null; the JSON error is only printed.
        try {
            if (jsonObject != null) {
                JSONObject dataJson = (JSONObject) jsonObject.get("data");
                strongRemindSwitch = dataJson.getString("strongRemindSwitch");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getStrongRemindSwitch() {
        return strongRemindSwitch;
    }


}
