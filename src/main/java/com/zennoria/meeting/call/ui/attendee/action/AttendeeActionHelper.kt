/*
 * Turns two view-model outputs into confirmation dialogs. A title posted to dialogTitleLiveData
 * opens a stop-share dialog, and a status model posted to statusLiveData opens a disconnect
 * dialog. Each dialog's right button calls back into the same view model, to stopActiveShare or
 * removeAttendee, so nothing is sent to the server until the user confirms.
 */
package com.zennoria.meeting.call.ui.attendee.action

import androidx.fragment.app.FragmentActivity
import com.melvenix.android.util.ResourceUtils
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.call.MeetingResources
import com.zennoria.meeting.call.request.MeetingUserStatusModel

object AttendeeActionHelper {

    private fun showDisconnectDialog(
        fragmentActivity: FragmentActivity,
        viewModel: AttendeeActionViewModel, statusModel: MeetingUserStatusModel
    ) {
        // The current user gets the fixed meeting_dialog_close_con_mike text. Anyone else gets
        // meeting_dialog_disconnect_other_title formatted with their personName.
        val tips = if (statusModel.isMe()) {
            ResourceUtils.getString(MeetingResources.MeetingStrings.meeting_dialog_close_con_mike)
        } else {
            ResourceUtils.formatString(
                MeetingResources.MeetingStrings.meeting_dialog_disconnect_other_title,
                statusModel.personName
            )
        }
        MeetingDialogFragment.Builder()
            .setTitle(tips)
            .setOnRightClickListener {
                // removeAttendee checks the user id, so the current user quits the meeting and
                // anyone else is removed.
                removeAttendee(viewModel, statusModel, it)
            }
            .create().show(
                fragmentActivity.supportFragmentManager,
                MeetingDialogFragment.TAG
            )
    }

    private fun showStopShareDialog(
        fragmentActivity: FragmentActivity,
        viewModel: AttendeeActionViewModel, title: String
    ) {
        MeetingDialogFragment.Builder()
            .setTitle(title)
            .setOnRightClickListener {
                stopActiveShare(viewModel, it)
            }
            .create().show(
                fragmentActivity.supportFragmentManager,
                MeetingDialogFragment.TAG
            )
    }

    private fun stopActiveShare(
        viewModel: AttendeeActionViewModel,
        fragment: MeetingDialogFragment
    ) {
        viewModel.stopActiveShare()
    }

    private fun removeAttendee(
        viewModel: AttendeeActionViewModel,
        statusModel: MeetingUserStatusModel,
        fragment: MeetingDialogFragment
    ) {
        viewModel.removeAttendee(statusModel.userId)
    }

    fun bindViewModel(
        fragmentActivity: FragmentActivity, viewModel: AttendeeActionViewModel
    ) {
        // Both observers share the same activity, so each dialog is shown through its
        // supportFragmentManager under MeetingDialogFragment.TAG.
        viewModel.dialogTitleLiveData.observeValue(fragmentActivity) {
            showStopShareDialog(fragmentActivity, viewModel, it)
        }
        viewModel.statusLiveData.observeValue(fragmentActivity) {
            showDisconnectDialog(fragmentActivity, viewModel, it)
        }
    }

}
