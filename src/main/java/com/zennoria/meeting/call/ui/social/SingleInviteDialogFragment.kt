/*
 * Offers a bottom action menu for inviting people. getActions builds the menu items, each tagged
 * with a number, and onActionSelected sends the chosen tag to the AttendeeViewModel. Tag 1
 * refreshes the uuid, and tags 2 and 3 go through the adapter that create() returns. The re-invite
 * item appears only when newInstance was given hideReinvite = false.
 */
package com.zennoria.meeting.call.ui.social

import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.ui.action.ActionItem
import com.zennoria.meeting.call.ui.action.SingleActionBottomDialogFragment
import com.zennoria.meeting.call.ui.attendee.AttendeeViewModel
import com.zennoria.meeting.call.ui.child.ChildMeetingViewModel

/**
 * 描述 ：邀请菜单
 */
class SingleInviteDialogFragment : SingleActionBottomDialogFragment() {

    /**
     * Looked up only on the first selection, so an activity must be attached by then.
     */
    private val attendeeViewModel by lazy {
        ChildMeetingViewModel.getViewModel(
            activity!!,
            AttendeeViewModel::class.java
        )
    }
    /**
     * This is a plain field and is not kept in the arguments. A fragment that the system
     * re-creates goes back to true and hides re-invite.
     */
    private var hideReinvite: Boolean = true

    override fun onActionSelected(actionModel: ActionItem) {
        // These tags match the ones given in getActions. Any other tag is ignored.
        when (actionModel.tag) {
            1 -> attendeeViewModel.refreshUuid()
            2 -> attendeeViewModel.create().requestShareGroup()
            3 -> attendeeViewModel.create().requestReInvite()
        }
    }

    override fun getActions(): List<ActionItem>? {
        return mutableListOf<ActionItem>().apply {
            ActionItem.newColorModel(
                MeetingResources.MeetingStrings.meeting_action_invite_add
                , MeetingResources.ColorRes.fcu6, 1
            ).also { add(it) }
            ActionItem.newColorModel(
                MeetingResources.MeetingStrings.meeting_action_invite_share
                , MeetingResources.ColorRes.fcu6, 2
            ).also { add(it) }
            if (!hideReinvite) {
                ActionItem.newColorModel(
                    MeetingResources.MeetingStrings.meeting_action_invite_re
                    , MeetingResources.ColorRes.fcu6, 3
                ).also { add(it) }
            }
        }
    }

    companion object {

        fun newInstance(hideReinvite: Boolean): SingleInviteDialogFragment {
            return SingleInviteDialogFragment().apply {
                this.hideReinvite = hideReinvite
            }
        }

    }
}
