/*
 * Gives AttendeeDiffLoader its DiffUtil.Callback for the transfer list by wrapping the old and new
 * models in a TransferDiffCallback.
 */
package com.zennoria.meeting.call.ui.transfer

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeDiffLoader

class TransferDiffHelper : AttendeeDiffLoader() {

    override fun createDiffCallback(
        oldModels: List<MeetingUserStatusModel>,
        newModels: List<MeetingUserStatusModel>
    ): DiffUtil.Callback {
        return TransferDiffCallback(oldModels, newModels)
    }

}
