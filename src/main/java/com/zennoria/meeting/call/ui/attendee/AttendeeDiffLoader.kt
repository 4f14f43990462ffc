package com.zennoria.meeting.call.ui.attendee

import androidx.recyclerview.widget.DiffUtil
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.main.ObservableWorker

/**
 * Computes RecyclerView diffs off the main thread against the last submitted list.
 */
abstract class AttendeeDiffLoader : ObservableWorker<AttendeeDiffLoader.Entity>() {
    private var finalList: List<MeetingUserStatusModel> = mutableListOf()

    data class Entity(
        val meetingUserStatusModels: List<MeetingUserStatusModel>,
        val diffResult: DiffUtil.DiffResult,
        val hadMore: Boolean
    )

    /**
     * Each submission diffs against the previous full list, so pages must carry the whole list so
     * far, not only new rows.
     */
    fun submitPageData(attendeePageData: AttendeePageData) {
        execute { emitter ->
            val diffResult = DiffUtil.calculateDiff(
                callback(finalList, attendeePageData.meetingUserStatusModels)
            )
            // Stored after diffing so the next submission compares with this list.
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

    abstract fun callback(
        oldList: List<MeetingUserStatusModel>,
        newList: List<MeetingUserStatusModel>
    ): DiffUtil.Callback
}
