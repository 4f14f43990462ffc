/*
 * Diffs each new attendee page against the previously submitted list inside a task run through
 * DisposableTaskHelper. Each submission emits one Entity holding the new list, the DiffUtil result
 * and the more-pages flag, then completes. Subclasses decide item and content equality in
 * createDiffCallback.
 */
package com.zennoria.meeting.call.ui.attendee

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.main.DisposableTaskHelper

abstract class AttendeeDiffLoader : DisposableTaskHelper<AttendeeDiffLoader.Entity>() {
    /**
     * Starts empty, so the first submission's diff reports every row as an insertion.
     */
    private var finalList: List<MeetingUserStatusModel> = mutableListOf()

    data class Entity(
        val meetingUserStatusModels: List<MeetingUserStatusModel>,
        val diffResult: DiffUtil.DiffResult,
        val hadMore: Boolean
    )

    fun submitPageData(attendeePageData: AttendeePageData) {
        subscribeTask { emitter ->
            val diffResult = DiffUtil.calculateDiff(
                createDiffCallback(finalList, attendeePageData.meetingUserStatusModels)
            )
            // This is assigned only after the diff, so the diff compares the old list to the new
            // one; the next submission is then diffed against this list.
            finalList = attendeePageData.meetingUserStatusModels
            emitter.onNext(
                Entity(
                    meetingUserStatusModels = finalList,
                    diffResult = diffResult,
                    hadMore = attendeePageData.hadMore
                )
            )
            emitter.onComplete()
        }
    }

    abstract fun createDiffCallback(
        oldModels: List<MeetingUserStatusModel>,
        newModels: List<MeetingUserStatusModel>
    ): DiffUtil.Callback
}
