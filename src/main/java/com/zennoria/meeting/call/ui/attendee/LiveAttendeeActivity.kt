/*
 * A live-meeting attendee screen. It hosts a single online-attendee fragment and keeps the window
 * title showing the online count from the view model.
 */
package com.zennoria.meeting.call.ui.attendee

import android.app.Activity
import android.content.Intent
import com.melvenix.android.util.ResourceUtils
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.attendee.online.SingleOnlineAttendeeFragment

class LiveAttendeeActivity : BaseAttendeeActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LiveAttendeeActivity::class.java))
        }

        /**
         * This is private in the companion but still callable from initContent, because the class
         * can see its companion's private members.
         */
        private fun LiveAttendeeActivity.updateAttendeeTitle(count: Int) {
            title = ResourceUtils.formatString(R.string.meeting_live_format_attendee_count, count)
        }
    }

    override fun getTitleRes(): Int {
        return R.string.meeting_live_set_title
    }

    override fun getContentLayoutRes(): Int = R.layout.meeting_dialog_vs_attendee_live

    override fun initContent() {
        super.initContent()

        // The title shows a count of 1 until the observer delivers the first online count.
        val title = ResourceUtils.formatString(R.string.meeting_live_format_attendee_count, 1)

        setTitle(title)

        // commitAllowingStateLoss lets the commit go ahead even after state is saved, but the
        // change can then be missing when the activity is restored.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.meeting_dialog_attendee_live_fl,
                SingleOnlineAttendeeFragment.createInstance()
            )
            .commitAllowingStateLoss()

        viewModel.onlineCountLive.observeRawValue(this) {
            updateAttendeeTitle(it)
        }
    }
}
