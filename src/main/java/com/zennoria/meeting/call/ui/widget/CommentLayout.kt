/*
 * A pill-shaped comment bar: init rounds its corners to half its height, sets a background colour
 * and inflates the comment layout into itself, then bindViewModel wires it to a MeetingViewModel.
 * Tapping the like icon sends a like through deviceState. Tapping anywhere else on the bar calls
 * markPending and opens the soft keyboard on the supplied EditText. An observer on
 * meetingPanel.unreadCount switches the bar between an interactive state and two non-clickable
 * states that show a muted message in place of the like icon and hint.
 */
package com.zennoria.meeting.call.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.flyco.roundview.RoundRelativeLayout
import com.galvonex.common.ui.widget.RoundImageView
import com.galvonex.common.util.NetworkTipUtils
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.MeetingViewModel

class CommentLayout(context: Context, attrs: AttributeSet?) : RoundRelativeLayout(context, attrs) {

    init {
        delegate.setIsRadiusHalfHeight(true)
        delegate.backgroundColor = ContextCompat.getColor(context, MeetingResources.ColorRes.fcu3_70)
        View.inflate(context, MeetingResources.LayoutRes.meeting_ly_comment, this)
    }

    /**
     * The EditText is the one that receives focus and the keyboard on a bar tap. The LiveData
     * observer added here follows lifecycleOwner and is dropped when that owner is destroyed.
     */
    fun bindViewModel(meetingViewModel: MeetingViewModel, lifecycleOwner: LifecycleOwner, editText: EditText) {
        ViewClickBinder.bindThrottledClick(findViewById<RoundImageView>(MeetingResources.IdRes.meeting_ly_comment_like)!!) {
            meetingViewModel.deviceState.sendLike()
        }
        ViewClickBinder.bindThrottledClick(this) {
            meetingViewModel.markPending()
            NetworkTipUtils.showSoftInput(editText)
        }
        meetingViewModel.meetingPanel.unreadCount.observe(lifecycleOwner) {
            // Values 1 and 2 both hide the like icon and hint, show the muted text and set the bar
            // non-clickable, differing only in the string shown (meeting_be_muted_all versus
            // meeting_be_muted). Any other value shows the like icon and hint again, hides the
            // muted text and makes the bar clickable.
            when (it) {
                1 -> {
                    findViewById<RoundImageView>(MeetingResources.IdRes.meeting_ly_comment_like)!!.setVisibility(View.GONE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_hint)!!.setVisibility(View.GONE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_muted)!!.setVisibility(View.VISIBLE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_muted)!!.setText(MeetingResources.MeetingStrings.meeting_be_muted_all)
                    isClickable = false
                }
                2 -> {
                    findViewById<RoundImageView>(MeetingResources.IdRes.meeting_ly_comment_like)!!.setVisibility(View.GONE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_hint)!!.setVisibility(View.GONE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_muted)!!.setVisibility(View.VISIBLE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_muted)!!.setText(MeetingResources.MeetingStrings.meeting_be_muted)
                    isClickable = false
                }
                else -> {
                    findViewById<RoundImageView>(MeetingResources.IdRes.meeting_ly_comment_like)!!.setVisibility(View.VISIBLE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_hint)!!.setVisibility(View.VISIBLE)
                    findViewById<TextView>(MeetingResources.IdRes.meeting_ly_comment_muted)!!.setVisibility(View.GONE)
                    isClickable = true
                }
            }
        }
    }
}
