/*
 * Handles normal-scheme URIs that create voice meetings or live broadcasts, and answers the
 * retired voice, join-voice and live hosts with a not-supported toast. Each recognized host
 * returns true, the retired ones included, so those URIs count as handled even though no meeting
 * opens. Unrecognized hosts return false.
 */
package com.zennoria.meeting.call.delegate

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.ToastUtils2
import com.galvonex.app.context.AppContextHolder
import com.galvonex.delegate.INormalSchemeDelegate
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.unify.AudioCreateMeetingImpl
import com.zennoria.meeting.call.unify.LiveCreateMeetingImpl

class MeetingNormalSchemeDelegate : INormalSchemeDelegate {
    override fun parseNormalScheme(fragmentActivity: FragmentActivity, uri: Uri): Boolean {
        // Matching is exact and case-sensitive: CREATE_LIVE is camel-cased while
        // CREATE_VOICE_MEETING is lowercase, so a host of createlive falls through to false.
        return when (uri.host) {
            //创建语音会议
            CREATE_VOICE_MEETING -> {
                AudioCreateMeetingImpl().startFromUri(fragmentActivity, uri)
                true
            }
            CREATE_LIVE -> {
                LiveCreateMeetingImpl().startFromUri(fragmentActivity, uri)
                true
            }
            DEPRECATED_VOICE,
            DEPRECATED_JOIN_VOICE -> {
                // The toast uses the application context, not the activity, and fills the
                // not-supported text with the audio meeting title.
                ToastUtils2.show(
                    AppContextHolder.getApplication(), ResourceUtils.getFormattedStrings(
                        R.string.meeting_toast_not_support, R.string.meeting_title_audio
                    )
                )
                true
            }
            DEPRECATED_LIVE -> {
                // Same not-supported toast, filled with the live title instead.
                ToastUtils2.show(
                    AppContextHolder.getApplication(), ResourceUtils.getFormattedStrings(
                        R.string.meeting_toast_not_support, R.string.meeting_title_live
                    )
                )
                true
            }
            else -> false
        }
    }

    /**
     * CREATE_VOICE_MEETING has the same value as the host that AudioLocalSchemeDelegate accepts
     * for local schemes.
     */
    companion object {
        //创建语音会议
        const val CREATE_VOICE_MEETING = "createvoicemeeting"

        //创建直播
        const val CREATE_LIVE = "createLive"

        //已下线的语音会议入口
        const val DEPRECATED_VOICE = "voiceMeeting"

        //已下线的加入语音会议入口
        const val DEPRECATED_JOIN_VOICE = "joinvoicemeeting"

        //已下线的直播入口
        const val DEPRECATED_LIVE = "live"
    }
}
