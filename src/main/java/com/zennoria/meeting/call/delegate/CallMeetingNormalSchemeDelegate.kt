/*
 * Handles normal-scheme URIs whose host is callMeeting or createCallMeeting. The first joins an
 * existing call meeting by its id query parameter, and the second starts creating one from the
 * URI. Both use the meeting type taken from the type query parameter. Any other host returns false
 * and the URI is left unhandled.
 */
package com.zennoria.meeting.call.delegate

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.galvonex.delegate.INormalSchemeDelegate
import com.galvonex.meeting.common.join.IJoinMeeting
import com.zennoria.meeting.call.unify.JoinCallMeetingImpl
import com.zennoria.meeting.call.unify.TypedCreateMeetingImpl

class CallMeetingNormalSchemeDelegate : INormalSchemeDelegate {
    override fun parseNormalScheme(fragmentActivity: FragmentActivity, uri: Uri): Boolean {
        // 获取会议类型，缺省或无法解析时为 1
        val typeStr = uri.getQueryParameter("type")
        // For example, type=3 gives 3, while type=abc or no type at all gives 1; a parse failure
        // is only printed.
        val type = let {
            return@let if (typeStr != null) {
                try {
                    Integer.parseInt(typeStr)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    1
                }
            } else {
                1
            }
        }
        val queryHost = uri.host
        // Host matching is exact and case-sensitive, so a host of createcallmeeting matches
        // neither constant.
        val isJoin = queryHost == CALL_MEETING
        val isCreate = queryHost == CREATE_CALL_MEETING
        return when {
            isJoin -> {
                // A missing id is passed on as null, and the join is always tagged as coming from
                // a message.
                JoinCallMeetingImpl(type).join(fragmentActivity, uri.getQueryParameter("id"), IJoinMeeting.FromType.MSG)
                true
            }
            isCreate -> {
                TypedCreateMeetingImpl(type).startFromUri(fragmentActivity, uri)
                true
            }
            else -> false
        }
    }

    private companion object {

        @Deprecated("")
        private const val CALL_MEETING = "callMeeting"

        @Deprecated("")
        private const val CREATE_CALL_MEETING = "createCallMeeting"
    }
}
