/*
 * Registers one JS bridge operation by putting the name "createVideoMeeting" with
 * CreateVideoMeetingOperation's class into the map the runtime passes in. applyOptions and
 * registerBaseOperation add nothing.
 */
package com.zennoria.meeting.app.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class VideoMeetingBridgeModule implements IJsBridgeModule {
    @Override
    public void applyOptions(Context context) {

    }

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> map) {
        // The key is the name JavaScript callers use; Map.put replaces any class already stored
        // under the same key.
        map.put("createVideoMeeting", CreateVideoMeetingOperation.class);
    }


    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> map) {

    }
}
