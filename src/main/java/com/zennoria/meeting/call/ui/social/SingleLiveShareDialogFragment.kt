/*
 * Shows a bottom sheet of live-share options: link a group, share to a group, copy the link, or
 * cancel. Each option is bound with a throttled click. The first three call the activity's social
 * adapter when there is one, and every option then dismisses the sheet. Only the host sees the
 * link-group option.
 */
package com.zennoria.meeting.call.ui.social

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.helper.CallHelper
import com.zennoria.meeting.call.ui.main.SingleBottomSheetDialogFragment
import com.zennoria.meeting.call.ui.widget.LiveShareItem

class SingleLiveShareDialogFragment : SingleBottomSheetDialogFragment() {

    /**
     * This is null when the host activity does not implement SocialViewModelAdapter.AdapterFactory. The
     * option clicks then only dismiss the sheet.
     */
    private val socialViewModelAdapter by lazy {
        // Evaluated only on the first option click, using whatever activity is attached then.
        if (activity is SocialViewModelAdapter.AdapterFactory) {
            (activity as SocialViewModelAdapter.AdapterFactory).create()
        } else {
            null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            MeetingResources.LayoutRes.meeting_dialog_live_share,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For a user who is not the host, the link item is hidden, so its click handler below can
        // never fire.
        if (!CallHelper.getInstance().isHost) {
            requireView().findViewById<LiveShareItem>(MeetingResources.IdRes.meeting_dialog_live_share_link)!!.visibility =
                View.GONE
        }
        ViewClickBinder.bindThrottledClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_dialog_live_share_link)!!
        ) {
            socialViewModelAdapter?.also {
                // This is the only call here that needs the activity, so it must still be attached
                // when the click arrives.
                it.requestRelateGroup(activity!!)
            }
            // Dismissal runs whether or not an adapter exists, so the sheet always closes.
            dismissAllowingStateLoss()
        }
        ViewClickBinder.bindThrottledClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_dialog_live_share_group)!!
        ) {
            socialViewModelAdapter?.requestShareGroup()
            dismissAllowingStateLoss()
        }
        ViewClickBinder.bindThrottledClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_dialog_live_share_copy)!!
        ) {
            socialViewModelAdapter?.copyShareLink()
            dismissAllowingStateLoss()
        }
        ViewClickBinder.bindThrottledClick(
            requireView().findViewById<View>(MeetingResources.IdRes.meeting_dialog_live_share_cancel)!!
        ) {
            dismissAllowingStateLoss()
        }
    }

    companion object {

        fun newInstance(): SingleLiveShareDialogFragment {
            return SingleLiveShareDialogFragment()
        }
    }
}
