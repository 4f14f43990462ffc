/*
 * A clickable span over a user's name that passes that user's status model to the listener when
 * tapped. It draws the name in the meeting theme color.
 */
package com.zennoria.meeting.call.ui.main.live.comment

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.zennoria.meeting.call.MeetingResources.ColorRes
import com.zennoria.meeting.call.request.MeetingUserStatusModel

class CommentUserSpan(private val context: Context,
                      private val meetingUserStatusModel: MeetingUserStatusModel,
                      private val onClickListener: UserClickListener)
    :ClickableSpan() {

    interface UserClickListener {
        fun onUserClick(meetingUserStatusModel: MeetingUserStatusModel)
    }

    override fun onClick(widget: View) {
        onClickListener.onUserClick(meetingUserStatusModel)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Super is not called, so the default link color and underline are not applied; only the
        // theme color is set.
        ds.color = ContextCompat.getColor(context, ColorRes.meeting_theme)
    }

}
