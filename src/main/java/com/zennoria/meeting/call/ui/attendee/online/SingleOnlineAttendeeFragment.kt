/*
 * Shows the online attendee list with a mute-all action, and lets the user open per-attendee
 * actions or agree to and decline mic requests. Page data from attendeeViewModel.onlinePageLive
 * goes to diffHelper, and its result is applied to loadMoreAssist. onLoadMore asks the view model
 * for the next page. refreshAll runs at the end of onViewCreated, after both observers are
 * registered.
 */
package com.zennoria.meeting.call.ui.attendee.online

import android.os.Bundle
import android.view.View
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AbsSingleAttendeeFragment
import com.zennoria.meeting.call.ui.attendee.action.SingleAttendeeActionDialogFragment

internal class SingleOnlineAttendeeFragment : AbsSingleAttendeeFragment() {
    companion object {
        private val TAG = SingleOnlineAttendeeFragment::class.java.simpleName
        fun createInstance() = SingleOnlineAttendeeFragment()
    }

    override fun canInvite(): Boolean {
        return true
    }

    /**
     * Built on first use. Each diff result is applied to loadMoreAssist together with its hadMore
     * flag, and then the load-more state is stopped.
     */
    private val diffHelper by lazy {
        OnlineDiffHelper().apply {
            setResultListener {
                loadMoreAssist.applyDiff(it.diffResult, it.meetingUserStatusModels, it.hadMore)
                loadMoreAssist.stopLoadMore()
            }
        }
    }

    /**
     * Releases the diff helper together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        diffHelper.release()
    }

    private val onlineAdapter by lazy {
        // Needs an attached activity, because activity!! throws if the adapter is first built
        // while detached.
        OnlineAttendeeAdapter(activity!!, mutableListOf()).apply {
            setListener(object : OnlineAttendeeAdapter.OnItemActionListener {
                override fun onRootClick(position: Int, item: MeetingUserStatusModel) {
                    // Opens the per-attendee action dialog for the tapped item.
                    SingleAttendeeActionDialogFragment.create(item)
                            .show(fragmentManager!!, "AttendeeActionDialogFragment")
                }

                override fun onDisagreeClick(position: Int, item: MeetingUserStatusModel) {
                    // Decline and agree both go straight to the shared meeting view model.
                    attendeeViewModel.getViewModel().declineMikeApply(item)
                }

                override fun onAgreeClick(position: Int, item: MeetingUserStatusModel) {
                    attendeeViewModel.getViewModel().agreeApply(item)
                }
            })
        }
    }

    override fun createUserAdapter(): MultiItemTypeAdapter<MeetingUserStatusModel> = onlineAdapter

    override fun onLoadMore() {
        attendeeViewModel.loadOnlineMore()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvAction.setText(MeetingResources.MeetingStrings.meeting_mute_all)
        ViewClickBinder.bindThrottledClick(tvAction) {
            attendeeViewModel.muteAll()
        }
        attendeeViewModel.onlinePageLive.observeRawValue(this) {
            diffHelper.submitPageData(it)
        }
        attendeeViewModel.shareChangedLive.observeRawValue(this) {
            // A share change only calls notifyLinkChanged on the adapter and does not submit a new
            // page.
            onlineAdapter.notifyLinkChanged()
        }
        // Called after both observers are registered, so the refreshed page reaches diffHelper.
        attendeeViewModel.refreshAll()
    }
}
