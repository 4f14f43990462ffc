/*
 * Carries one meeting comment, and its accessors never return null but fall back to defaults
 * instead.
 */
package com.zennoria.meeting.call.request

import com.galvonex.request.IProguardKeeper
import java.util.UUID

data class CommentCtoModel constructor(
    val type: Int = 0,
    private var msg: String? = "",
    private var msgId: String? = UUID.randomUUID().toString(),
    val userId: String? = "",
    val event: String? = "",
    val meetingId: String? = "",
    var meetingUserStatusModel: MeetingUserStatusModel? = null,
    val name: String? = null,
) : IProguardKeeper {

    /**
     * A null msg and an empty msg both yield defaultMsg, and msg itself stays unchanged.
     */
    fun getDefaultMsg(defaultMsg: String) = if (msg.isNullOrEmpty()) defaultMsg else msg!!

    /**
     * Stores the generated UUID in msgId, so later calls return the same id.
     */
    fun getExistMsgId(): String {
        if (msgId == null) {
            msgId = UUID.randomUUID().toString()
        }
        return msgId!!
    }

    fun getNoNullMsg(): String {
        if (msg == null) {
            msg = ""
        }
        return msg!!
    }
}
