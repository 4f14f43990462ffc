/*
 * Shows a host two bottom-sheet actions and passes the choice on as a code posted to the shared
 * meeting view model's hostOutAction. getActions builds the items tagged 1 and 2 for the base
 * class to show. onActionSelected maps the chosen item's tag to a code: 8 for quit and 7 for
 * destroy. Observers of hostOutAction then act on that code.
 */
package com.zennoria.meeting.call.ui

import com.zennoria.meeting.call.R
import com.zennoria.meeting.call.ui.action.ActionItem
import com.zennoria.meeting.call.ui.action.SingleActionBottomDialogFragment

class HostOutDialogFragment : SingleActionBottomDialogFragment() {
    companion object {
        fun newInstance(): HostOutDialogFragment {
            return HostOutDialogFragment()
        }
    }

    /**
     * This is resolved lazily on the first selection, so the fragment must be attached to an
     * activity by then or activity!! throws.
     */
    private val meetingViewModel: MeetingViewModel by lazy {
        MeetingViewModel.obtain(activity!!)
    }

    // Action 1 quits the meeting, action 2 destroys it
    override fun onActionSelected(actionModel: ActionItem) {
        // Action types 1 and 2 come from getActions below; any other type is ignored and
        // posts nothing.
        when (actionModel.tag) {
            1 -> {
                meetingViewModel.meetingPanel.hostOutAction.value = 8
            }
            2 -> {
                meetingViewModel.meetingPanel.hostOutAction.value = 7
            }
        }
    }

    override fun getActions(): List<ActionItem> {
        val quitAction =
            ActionItem.newColorModel(
                R.string.meeting_dialog_quit_title,
                R.color.fcu6,
                1
            )
        val stopAction =
            ActionItem.newColorModel(
                R.string.meeting_dialog_destroy_title,
                R.color.fcu6,
                2
            )
        // Tags 1 and 2 must stay in step with the when branches in onActionSelected; a tag without
        // a branch would be offered but do nothing.
        return arrayOf(quitAction, stopAction).asList()
    }
}
