/*
 * Registers the meeting JavaScript operations under their bridge names so the light-app runtime
 * can create them by name. Base-operation registration and applyOptions do nothing.
 */
package com.zennoria.meeting.call.js

import android.content.Context
import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation
import com.galvonex.android.service.base.IProguard

class CallMeetingBridgeModule : IJsBridgeModule {
    override fun registerBaseOperation(map: MutableMap<String, Class<out BaseOperation<IProguard>>>?) {

    }


    /**
     * Map assignment replaces any class already registered under the same name.
     */
    override fun registerBaseJsOperation(oldJsOperation: MutableMap<String, Class<out BaseJsOperation>>) {
        // 创建语音会议
        oldJsOperation["createVoiceMeeting"] = CallUnifyPanel::class.java
        // 创建直播
        oldJsOperation["createLive"] = CallDialogPanel::class.java
        // 创建视频会议
        oldJsOperation["createVideoMeeting"] = CreateVideoMeetingOperation::class.java
        // 创建电话会议
        oldJsOperation["createCallMeeting"] = CreateCallMeetingOperation::class.java
        // 加入电话会议
        oldJsOperation["joinCallMeeting"] = JoinCallMeetingOperation::class.java
    }

    override fun applyOptions(context: Context?) {

    }

}
