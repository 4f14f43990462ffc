/*
 * Handles chat-scheme URIs opened inside a conversation, choosing by host. Voice and live meetings
 * are created directly from the group and message id. For callmeetingapp, a numeric type either
 * creates a meeting of that type or, when unsupported, is rejected; with no numeric type, a
 * chooser dialog opens instead. Unknown hosts return false.
 */
package com.zennoria.meeting.call.delegate

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dornemex.eas.eclite.model.Group
import com.galvonex.delegate.IChatSchemeDelegate
import com.zennoria.meeting.call.CallDialogFragment
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.unify.AudioCreateMeetingImpl
import com.zennoria.meeting.call.unify.LiveCreateMeetingImpl
import com.zennoria.meeting.call.unify.TypedCreateMeetingImpl

class MeetingChatSchemeDelegate : IChatSchemeDelegate {
    /**
     * group and msgId may be null and are passed unchanged to whichever creator or dialog handles
     * the host.
     */
    override fun parseChatScheme(fragmentActivity: FragmentActivity, uri: Uri, group: Group?, msgId: String?): Boolean {
        return when (uri.host) {
            AUDIO_MEETING -> {
                AudioCreateMeetingImpl().createFromGroup(fragmentActivity, group, msgId)
                true
            }
            LIVE_MEETING -> {
                LiveCreateMeetingImpl().createFromGroup(fragmentActivity, group, msgId)
                true
            }
            CALL_MEETING -> {
                val typeStr = uri.getQueryParameter("type")
                // toIntOrNull turns a non-numeric value into null, so type=abc behaves like a
                // missing type and opens the dialog instead of being rejected.
                val type = typeStr?.toIntOrNull()
                if (type != null) {
                    // 类型可解析但不支持时不处理
                    if (MeetingCtoModel.isSupportType(type)) {
                        TypedCreateMeetingImpl(type).createFromGroup(fragmentActivity, group, msgId)
                        true
                    } else {
                        false
                    }
                } else {
                    // The dialog gets the same group and message id and is added to the activity's
                    // support fragment manager under CallDialogFragment.TAG.
                    CallDialogFragment.newInstance(group, msgId).show(fragmentActivity.supportFragmentManager, CallDialogFragment.TAG)
                    true
                }
            }
            else -> false
        }
    }

    /**
     * Lowercase host names compared exactly with uri.host in the when above.
     */
    companion object {
        const val AUDIO_MEETING = "voicemeetingapp"
        const val LIVE_MEETING = "liveapp"
        const val CALL_MEETING = "callmeetingapp"
    }
}
