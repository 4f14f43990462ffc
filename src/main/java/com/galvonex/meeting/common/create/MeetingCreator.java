/*
 * Contract for starting a meeting either inside a group chat or from JSON parameters, with the
 * outcome reported as a JSON object.
 */
package com.galvonex.meeting.common.create;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.model.Group;

import org.json.JSONObject;

public interface MeetingCreator {

    /**
     * 在群聊中创建会议
     */
    void createFromGroup(FragmentActivity activity, Group group, String userId);

    void startFromJsonWithCallback(FragmentActivity activity, JSONObject json, ResultCallback2 resultCallback2);

    interface ResultCallback2 {
        void onResult(JSONObject result);
    }
}
