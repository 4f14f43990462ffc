/*
 * Registers the JavaScript bridge operations of the voice-meeting module, mapping each name that
 * light-app pages call to the BaseJsOperation class that handles it. Options and base operations
 * are left empty.
 */
package com.galvonex.meeting.audio.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

/**
 * 桥接配置类
 *
 */
public class AudioMeetingBridgeModule implements IJsBridgeModule {

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> operationsMap) {
        // The string keys are the names pages call by, and Map.put replaces any class already
        // stored under the same key.
        operationsMap.put("createVoiceMeeting", CreateVoiceMeetingOperation.class);
        operationsMap.put("voiceMeetingRecordFile", VoiceMeetingRecordFileOperation.class);
    }

    @Override
    public void applyOptions(Context context) {

    }

    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> operationsMap) {

    }
}
