/*
 * Offers a bottom action menu for sending a reminder, either as a message or as a phone call.
 * getActions builds the two items with tags 1 and 2, and onActionSelected passes the chosen tag to
 * the adapter that the AttendeeViewModel creates.
 */
package com.zennoria.meeting.call.ui.social

import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.action.ActionItem
import com.zennoria.meeting.call.ui.action.SingleActionBottomDialogFragment
import com.zennoria.meeting.call.ui.attendee.AttendeeViewModel
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

/**
 * 描述 ：提醒弹窗
 */
class SingleTipDialogFragment : SingleActionBottomDialogFragment() {

    /**
     * Created on the first selection, so an activity must be attached by then. Each fragment
     * instance creates its adapter only once.
     */
    private val socialViewModelAdapter by lazy {
        ChildMeetingViewModel.getViewModel(
            activity!!,
            AttendeeViewModel::class.java
        ).create()
    }

    override fun onActionSelected(actionModel: ActionItem) {
        // Any tag other than 1 or 2 is ignored.
        when (actionModel.tag) {
            1 -> socialViewModelAdapter.requestMsgTip()
            2 -> socialViewModelAdapter.requestPhoneTip()
        }
    }

    override fun getActions(): List<ActionItem> {
        return mutableListOf<ActionItem>().apply {
            ActionItem.newColorModel(
                MeetingResources.MeetingStrings.meeting_action_tip_msg
                , MeetingResources.ColorRes.fcu6, 1
            ).also { add(it) }
            ActionItem.newColorModel(
                MeetingResources.MeetingStrings.meeting_action_tip_phone
                , MeetingResources.ColorRes.fcu6, 2
            ).also { add(it) }
        }
    }

    companion object {
        fun newInstance() = SingleTipDialogFragment()

        /**
         * The simple class name, used as a tag string.
         */
        val TAG: String = SingleTipDialogFragment::class.java.simpleName
    }
}
