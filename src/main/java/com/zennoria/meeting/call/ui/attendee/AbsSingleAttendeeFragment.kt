/*
 * A base fragment for a single attendee list. It inflates a shared layout with a RecyclerView, a
 * pull-to-refresh container and two invite buttons, attaches an adapter built by the subclass, and
 * registers itself for load-more callbacks. The adapter and the load-more helper are created
 * lazily on first access, and they call requireView, so they may only be touched once the view
 * exists. Only a host in a meeting that is not live gets the action button and the full invite
 * button; everyone else gets the single invite button. Both buttons set the view model's invite
 * dialog type from the subclass's canInvite.
 */
package com.zennoria.meeting.call.ui.attendee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.adapter.LoadMoreAssist
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel
import com.zennoria.meeting.call.ui.widget.PressAlphaRoundTextView

abstract class AbsSingleAttendeeFragment : Fragment(), LoadMoreAssist.LoadMoreListener {

    /**
     * The lookup runs once, so this value stays bound to the view that existed when it was first
     * read; requireView throws if that happens before onCreateView returns.
     */
    protected val tvAction by lazy<PressAlphaRoundTextView> {
        requireView().findViewById<PressAlphaRoundTextView>(R.id.meeting_fra_attendee_action)!!
    }

    /**
     * activity!! throws if the fragment is not attached when this is first read.
     */
    protected val attendeeViewModel: AttendeeViewModel by lazy {
        ChildMeetingViewModel.getViewModel(activity!!, AttendeeViewModel::class.java)
    }

    protected abstract fun createUserAdapter(): MultiItemTypeAdapter<MeetingUserStatusModel>
    /**
     * One adapter per fragment instance, shared by the RecyclerView and LoadMoreAssist.
     */
    private val userAdapter by lazy {
        createUserAdapter()
    }

    protected abstract fun canInvite(): Boolean
    /**
     * It is first touched in onViewCreated, so requireView succeeds there.
     */
    protected val loadMoreAssist by lazy {
        LoadMoreAssist(
            requireView().findViewById<TwinklingRefreshLayout>(R.id.meeting_fra_attendee_twink)!!,
            userAdapter
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.meeting_fra_attendee, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<RecyclerView>(R.id.meeting_fra_attendee_rv)!!
        rv.adapter = userAdapter
        // Subclasses receive the load-more callbacks through this registration.
        loadMoreAssist.setLoadMoreListener(this)
        val isLiveMeeting = attendeeViewModel.meetingModel.isLiveMeeting()
        // Both checks must pass: a host in a live meeting, or a non-host in any meeting, takes the
        // single-invite branch.
        if (isLiveMeeting.not() && CallHelper.getInstance().isHost) {
            tvAction.visibility = View.VISIBLE
            requireView().findViewById<PressAlphaRoundTextView>(R.id.meeting_fra_attendee_invite)!!.visibility =
                View.VISIBLE
            requireView().findViewById<PressAlphaRoundTextView>(R.id.meeting_fra_attendee_invite_single)!!.visibility =
                View.GONE
            ViewClickBinder.bindThrottledClick(
                requireView().findViewById<View>(R.id.meeting_fra_attendee_invite)!!
            ) { onInviteClick(this) }
        } else {
            tvAction.visibility = View.GONE
            requireView().findViewById<PressAlphaRoundTextView>(R.id.meeting_fra_attendee_invite)!!.visibility =
                View.GONE
            requireView().findViewById<PressAlphaRoundTextView>(R.id.meeting_fra_attendee_invite_single)!!.visibility =
                View.VISIBLE
            ViewClickBinder.bindThrottledClick(
                requireView().findViewById<View>(R.id.meeting_fra_attendee_invite_single)!!
            ) {
                onSingleInviteClick(this)
            }
        }
    }

    /**
     * Both click handlers do the same thing; only the button that triggers them differs.
     */
    private fun onInviteClick(absSingleAttendeeFragment: AbsSingleAttendeeFragment) {
        absSingleAttendeeFragment.attendeeViewModel.create()
            .updateInviteDialogType(absSingleAttendeeFragment.canInvite())
    }

    private fun onSingleInviteClick(fra: AbsSingleAttendeeFragment) {
        fra.attendeeViewModel.create().updateInviteDialogType(fra.canInvite())
    }
}
