/*
 * Supplies the two attendee pages, online first and offline second, with titles for each tab.
 */
package com.zennoria.meeting.call.ui.attendee

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.melvenix.android.util.ResourceUtils
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.attendee.offline.SingleOfflineAttendeeFragment
import com.zennoria.meeting.call.ui.attendee.online.SingleOnlineAttendeeFragment

class SingleMeetingMemberPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    /**
     * Both fragments are created when the adapter is built. FragmentPagerAdapter calls getItem
     * only when the manager has no fragment for that position yet, so after a restore the existing
     * ones are reused.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    init {
        fragments.add(SingleOnlineAttendeeFragment.createInstance())
        fragments.add(SingleOfflineAttendeeFragment.newInstance())
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Position 0 gets the joined title, and every other position gets the uncommitted title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return ResourceUtils.getString(
            if (position == 0) R.string.meeting_attendee_joined else R.string.meeting_attendee_uncommitted
        )
    }
}
