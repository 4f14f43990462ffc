/*
 * Computes RecyclerView diffs between the last guest list and a new one inside a task run through
 * the DisposableTaskHelper base, then emits the new list together with its DiffResult. The helper
 * keeps the last list it diffed, so each update is compared against the previous one.
 */
package com.zennoria.meeting.call.ui.main.video

import androidx.recyclerview.widget.DiffUtil
import com.galvonex.log.Logger
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.main.DisposableTaskHelper

class GuestDiffHelper : DisposableTaskHelper<GuestDiffHelper.Entity>() {

    private var guestList: List<MeetingUserStatusModel> = mutableListOf()
    private val TAG="VideoGuestDiffResultHelper"
    data class Entity(
        val meetingUserStatusModels:List<MeetingUserStatusModel>,
        val diffResult: DiffUtil.DiffResult
    )

    fun updateGuests(meetingUserStatusModels: List<MeetingUserStatusModel>) {
        subscribeTask {
            val t=System.currentTimeMillis()
            Logger.d(TAG," ")
            Logger.d(TAG,"----------开始计算----------")
            Logger.d(TAG,"线程名=${Thread.currentThread().name}")
            Logger.d(TAG,"总个数=${meetingUserStatusModels.size}")
            val diffResult =
                DiffUtil.calculateDiff(GuestDiffCallback(guestList, meetingUserStatusModels))
            // This list is stored before emitting, so the next update diffs against it; the
            // emitted Entity carries this same list as the new side of the DiffResult.
            guestList = meetingUserStatusModels
            val cost=System.currentTimeMillis()-t
            Logger.d(TAG,"算出DiffResult所需时间=${cost}ms")
            Logger.d(TAG,"----------计算结束----------")
            Logger.d(TAG," ")
            it.onNext(
                Entity(
                    guestList,
                    diffResult
                )
            )
            Logger.f("callMeeting", "Video update list,size = ${guestList.size},take ${cost}ms")
            it.onComplete()
        }

    }
}
