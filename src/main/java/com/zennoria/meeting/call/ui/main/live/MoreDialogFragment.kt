/*
 * A bottom-sheet dialog with three function slots whose contents depend on the user's role. The
 * host gets file, share and settings buttons. Other users get attendee and share buttons, and get
 * the file button only while the local device helper reports a connection; otherwise the first
 * slot and its spacer are hidden. Each button opens its screen or calls the share path, then
 * dismisses the sheet. meetingViewModel comes from the MeetingBottomSheetDialogFragment base
 * class.
 */
package com.zennoria.meeting.call.ui.main.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import com.galvonex.utils.ViewClickBinder
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.attendee.LiveAttendeeActivity
import com.zennoria.meeting.call.ui.file.ShareFileListActivity
import com.zennoria.meeting.call.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.call.ui.main.live.setting.SettingActivity
import com.zennoria.meeting.call.ui.widget.MeetingBottomFunctionView

/**
 * Description：直播更多弹窗 , 主讲人与参会人界面不一样
 *
 */
class MoreDialogFragment : MeetingBottomSheetDialogFragment() {

    companion object {
        /**
         * The TAG field holds the class's simple name, and logTag exposes it publicly as a
         * read-only value.
         */
        private val TAG: String = MoreDialogFragment::class.java.simpleName
        val logTag: String
            get() = TAG

        fun newInstance(): MoreDialogFragment {
            return MoreDialogFragment()
        }
    }

    override fun getTheme(): Int {
        return MeetingResources.MeetingStyles.MeetingFcu1NavigationDialogStyle
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            MeetingResources.LayoutRes.meeting_dialog_live_more,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context the method returns before any slot is bound, so the buttons do
        // nothing.
        if (context == null) {
            return
        }
        // The role is checked once, when the view is created. A role change while the sheet is
        // open does not rebind the slots.
        if (meetingViewModel.isHost()) {
            initForHostUser()
        } else {
            initForNormalUser()
        }

    }

    private fun initForHostUser() {
        // bindFileButton sets no text or icon, so slot 0 keeps whatever the layout declares. The
        // other bind methods overwrite their slot's text and icon.
        bindFileButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_0)!!)
        bindShareButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_1)!!)
        bindSettingsButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_2)!!)
    }

    private fun initForNormalUser() {
        // Without a connection, slot 0 and its spacer are both set to GONE, and the attendee and
        // share buttons fill slots 1 and 2.
        if (!meetingViewModel.getLocalDeviceHelper().isConnected) {
            requireView().findViewById<MeetingBottomFunctionView>(MeetingResources.IdRes.meeting_dialog_live_more_bfv_0)!!.visibility =
                View.GONE
            requireView().findViewById<Space>(MeetingResources.IdRes.meeting_dialog_live_more_space_0)!!.visibility =
                View.GONE
            bindAttendeeButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_1)!!)
            bindShareButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_2)!!)
        } else {
            bindFileButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_0)!!)
            bindAttendeeButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_1)!!)
            bindShareButton(requireView().findViewById(MeetingResources.IdRes.meeting_dialog_live_more_bfv_2)!!)
        }

    }

    private fun bindFileButton(bfvFile: MeetingBottomFunctionView) {
        ViewClickBinder.bindThrottleClick(bfvFile) {
            // activity!! throws if the fragment is detached when the tap arrives.
            ShareFileListActivity.start(activity!!)
            // dismissAllowingStateLoss is used so that dismissing after the state has been saved
            // does not throw.
            dismissAllowingStateLoss()

        }
    }

    private fun bindSettingsButton(bfvSettings: MeetingBottomFunctionView) {
        bfvSettings.setText(MeetingResources.MeetingStrings.meeting_function_set)
        bfvSettings.setImageResource(MeetingResources.DrawableRes.set_linear)
        ViewClickBinder.bindThrottleClick(bfvSettings) {
            SettingActivity.start(activity!!)
            dismissAllowingStateLoss()
        }
    }

    private fun bindShareButton(bfvShare: MeetingBottomFunctionView) {
        bfvShare.setText(MeetingResources.MeetingStrings.meeting_function_share)
        bfvShare.setImageResource(MeetingResources.DrawableRes.share1_linear)
        ViewClickBinder.bindThrottleClick(bfvShare) {
            // The object returned by create() is used only to call updateInviteDialogType before
            // the sheet closes.
            val adapter = meetingViewModel.create()
            adapter.updateInviteDialogType()
            dismissAllowingStateLoss()
        }
    }

    private fun bindAttendeeButton(bfvAttendee: MeetingBottomFunctionView) {
        bfvAttendee.setText(MeetingResources.MeetingStrings.meeting_function_attendee)
        bfvAttendee.setImageResource(MeetingResources.DrawableRes.team_linear)
        ViewClickBinder.bindThrottleClick(bfvAttendee) {
            // As with the other buttons, the activity is started first and the sheet is dismissed
            // afterwards.
            LiveAttendeeActivity.start(activity!!)
            dismissAllowingStateLoss()
        }
    }


}
