/*
 * Registers the live meeting's JavaScript bridge operations with the light-app runtime. Only the
 * createLive JavaScript operation is added. The base-operation and options hooks do nothing.
 */
package com.galvonex.meeting.live.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class LiveMeetingBridgeModule implements IJsBridgeModule {
    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> modulesMap) {

    }

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> modulesMap) {
        // The key is the name that web pages call. The runtime creates CreateLiveOperation for it.
        modulesMap.put("createLive", CreateLiveOperation.class);
    }

    @Override
    public void applyOptions(Context context) {

    }
}
