/*
 * Holds a meeting call payload whose fields are all nullable with null defaults, so any subset can
 * be set or left out when the object is built or deserialized. Gson's SerializedName maps the JSON
 * key bizId onto fileBizId. Constructor fields take part in the data-class equality and copy,
 * while the body properties carry further values outside them. A companion object holds two action
 * strings, and a nested DeviceState groups a camera status with a mike status.
 */
package com.zennoria.meeting.call.request

import com.google.gson.annotations.SerializedName
import com.galvonex.request.IProguardKeeper

data class MeetingCtoInfo(
        var id: String? = null,
        var ok: Boolean? = null,
        var support: String? = null,
        var cameraStatus: Int? = null,
        var mikeStatus: Int? = null,
        var lastId: String? = null,
        var lastTime: Long? = null,
        var size: Int? = null,
        var inviteeIds: List<String>? = null,
        var muteRing: Boolean? = null,
        var meetingType: Int? = null,
        var providerType:Int? =null,
        var updateTime: Long? = null,
        var uid: String? = null,
        var userIds: List<String>? = null,
        var all: Boolean? = null,
        var state: DeviceState? = null,
        var actions: List<Int>? = null,
        var userId: String? = null,
        var newHostId: String? = null,
        var targetId: String? = null,
        var fileId: String? = null,
        var fileName: String? = null,
        @SerializedName("bizId")
        var fileBizId: String? = null,
        var index: Int? = null,
        var platformType: Int? = null,
        var me : Boolean? = null
) : IProguardKeeper {
    // Not part of the data-class constructor, so excluded from equals/hashCode/toString/copy
    var action: String? = null
    /**
     * Typed as Collection rather than List, so either a Set or a List can be assigned here.
     */
    var groupIds: Collection<String>? = null
    var mainUserId: String? = null
    var desc: Boolean? = null
    var forward: Int? = null
    var mode: Int? = null
    var muteAction: Int? = null
    var displayConnect: Int? = null
    var groupId: String? = null
    var msg: String? = null
    var title: String? = null
    var privacy: Int? = null
    var subtitleSwitch: Int? = null //字幕开关

    companion object {
        /**
         * 取消推送
         */
        const val ACTION_CANCEL = "cancel"

        /**
         * 超时取消推送
         */
        const val ACTION_TIMEOUT = "no_answer"
    }

    /**
     * 设备状态信息
     */
    class DeviceState(
            private val cameraStatus: Int,   //摄像头状态
            private val mikeStatus: Int      //麦克风状态
    ) : IProguardKeeper
}
