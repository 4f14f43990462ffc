/*
 * Registers the two meeting-creation JS operations with the light-app bridge runtime under the
 * names that web pages call. The other two hooks are left empty, so the module adds no plain
 * operations and applies no options.
 */
package com.galvonex.meeting.video.js;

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
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> map) {
    }

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> map) {
        // Each key is the action name a page invokes, and a later put with the same key would
        // replace the class registered earlier.
        map.put("createVideoMeeting", VideoMeetingCreateOperation.class);
        map.put("createThirdVideoMeeting", ThirdVideoMeetingCreateOperation.class);
    }
}
