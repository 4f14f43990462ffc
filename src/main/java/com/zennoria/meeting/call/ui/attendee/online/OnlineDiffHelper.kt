/*
 * Connects OnlineDiffCallback to AttendeeDiffLoader, so diffs between old and new online attendee
 * lists follow its comparison rules.
 */
package com.zennoria.meeting.call.ui.attendee.online

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeeDiffLoader

internal class OnlineDiffHelper : AttendeeDiffLoader() {
    override fun createDiffCallback(
        oldModels: List<MeetingUserStatusModel>,
        newModels: List<MeetingUserStatusModel>
    ): DiffUtil.Callback {
        return OnlineDiffCallback(oldModels, newModels)
    }
}
