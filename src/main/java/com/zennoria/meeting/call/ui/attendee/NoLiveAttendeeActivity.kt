/*
 * An attendee screen for meetings that are not live. A ViewPager holds a joined tab and an
 * uncommitted tab. Observers rewrite the tab labels with the online and offline counts from the
 * view model. Local main data is forwarded to the view model's invite call.
 */
package com.zennoria.meeting.call.ui.attendee

import android.app.Activity
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melvenix.android.util.ResourceUtils
import com.zennoria.meeting.call.R

class NoLiveAttendeeActivity : BaseAttendeeActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    NoLiveAttendeeActivity::class.java
                )
            )
        }

        /**
         * Index 0 matches the online fragment's position in SingleMeetingMemberPagerAdapter.
         * getTabAt returns null if that tab does not exist, and the safe call then skips the
         * update.
         */
        private fun NoLiveAttendeeActivity.updateJoinedTitle(count: Int) {
            findViewById<TabLayout>(R.id.meeting_dialog_member_tab)!!.getTabAt(0)?.setText(
                ResourceUtils.formatString(R.string.meeting_attendee_joined, count)
            )
        }

        /**
         * Index 1 is the offline, uncommitted page.
         */
        private fun NoLiveAttendeeActivity.updateUncommittedTitle(count: Int) {
            findViewById<TabLayout>(R.id.meeting_dialog_member_tab)!!.getTabAt(1)?.setText(
                ResourceUtils.formatString(R.string.meeting_attendee_uncommitted, count)
            )
        }
    }

    override fun getTitleRes(): Int {
        return R.string.meeting_attendee
    }

    override fun getContentLayoutRes(): Int = R.layout.meeting_vs_nolive_attendee

    override fun initContent() {
        super.initContent()
        // The adapter must be set before setupWithViewPager, which builds the tabs from its page
        // titles.
        findViewById<ViewPager>(R.id.meeting_dialog_member_vp)!!.adapter =
            SingleMeetingMemberPagerAdapter(supportFragmentManager)
        // With autoRefresh set to true, the tabs are rebuilt from getPageTitle whenever the
        // adapter's data changes, which replaces any count text already shown.
        findViewById<TabLayout>(R.id.meeting_dialog_member_tab)!!.setupWithViewPager(
            findViewById<ViewPager>(R.id.meeting_dialog_member_vp)!!, true
        )
        viewModel.onlineCountLive.observeRawValue(this) {
            updateJoinedTitle(it)
        }
        viewModel.offlineCountLive.observeRawValue(this) {
            updateUncommittedTitle(it)
        }
        // Each emitted value is passed to invite together with this activity.
        viewModel.localMainDataLive.observeRawValue(this) {
            viewModel.invite(it, this)
        }
    }
}
