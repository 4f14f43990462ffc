/*
 * Supplies the AttendeeDiffLoader base with OfflineDiffCallback, which compares the old and new
 * offline attendee lists.
 */
package com.zennoria.meeting.call.ui.attendee.offline

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeDiffLoader

class OfflineDiffCallbackFactory :  AttendeeDiffLoader()  {

    override fun createDiffCallback(
        oldModels: List<MeetingUserStatusModel>,
        newModels: List<MeetingUserStatusModel>
    ): DiffUtil.Callback {
       return OfflineDiffCallback(oldModels, newModels)
    }
}
