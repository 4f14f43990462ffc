/*
 * Builds the audio panel's flat row list from a MeetingAudioData snapshot and diffs it with
 * DiffUtil against the list built on the previous call. Each updateUsers call hands its work to
 * subscribeTask, which supplies an emitter. The work orders the rows as con-mike items (or a
 * no-con-mike stub), an optional divider, hand-up items, and then guests, capped at 500 people and
 * followed by a more-guest stub. It emits one AudioUpdateResult and completes. finalList is the
 * only state shared between calls, and it always holds the list last emitted.
 */
package com.zennoria.meeting.call.ui.main.audio

import androidx.recyclerview.widget.DiffUtil
import com.galvonex.log.Logger
import com.zennoria.meeting.call.helper.MeetingUserListManager.MeetingAudioData
import com.zennoria.meeting.call.ui.main.DisposableTaskHelper
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel
import com.zennoria.meeting.call.ui.main.audio.data.AudioStubModel

class AudioListUpdater : DisposableTaskHelper<AudioListUpdater.AudioUpdateResult>() {

    private val TAG = "AudioDiffResultHelper"

    /**
     * The previous result, used as the old side of the next diff; starts empty, so the first diff
     * reports every row as inserted.
     */
    private var finalList: List<AudioItemModel> = ArrayList()


    /**
     * 当用户列表数据有更新时，重新使用[DiffUtil]去计算
     *
     * 此方法涵盖同步数据到目标list的逻辑
     */
    fun updateUsers(userModel: MeetingAudioData) {
        // The emitter receives exactly one onNext and then onComplete per update.
        subscribeTask { it ->
            val time = System.currentTimeMillis()

            Logger.d(TAG, " ")
            Logger.d(TAG, "----------开始计算----------")
            Logger.d(TAG, "线程名=${Thread.currentThread().name}")
            Logger.d(TAG, "总个数=${userModel.size()}")

            val iAudioAdapterModels: MutableList<AudioItemModel> = ArrayList()

            // 添加doing item
            if (userModel.conMikeItems.isEmpty()) {
                val stubModel = AudioStubModel.createNoConMike()
                iAudioAdapterModels.add(stubModel)
            } else {
                val itemList = userModel.conMikeItems
                iAudioAdapterModels.addAll(itemList)
            }

            // 添加divider item
            val handItems = userModel.handUpItems
            // A divider is added whenever there is at least one hand-up or guest item, and it is
            // left out only when both lists are empty.
            if (handItems.isEmpty()) {
                val guestItems = userModel.guestItems
                if (guestItems.isNotEmpty()) {
                    val stubModel = AudioStubModel.createDivider()
                    iAudioAdapterModels.add(stubModel)
                }
            } else {
                val stubModel = AudioStubModel.createDivider()
                iAudioAdapterModels.add(stubModel)
            }

            // 添加waitingHand and guest item
            if (userModel.size() > 500) {
                // 当总数量大于500, 需要去做数量限制
                val realTalkAndMiked =
                        userModel.conMikeItems.size + userModel.handUpItems.size
                // Example: with 100 con-mike and 50 hand-up items, 150 is under 500, so all 50
                // hand-ups and the first 350 guests are added.
                if (realTalkAndMiked < 500) {
                    // 只截取guest
                    val handItems = userModel.handUpItems
                    iAudioAdapterModels.addAll(handItems)
                    val subList = userModel.guestItems.subList(
                            0,
                            (500 - realTalkAndMiked)
                    )
                    iAudioAdapterModels.addAll(subList)
                } else {
                    // Example: with 120 con-mike and 400 hand-up items, 520 is not under 500, so
                    // only the first 380 hand-ups are added and no guests.
                    val subList = userModel.handUpItems.subList(
                            0,
                            500 - userModel.conMikeItems.size
                    )
                    iAudioAdapterModels.addAll(subList)
                }

                val stubModel = AudioStubModel.createMoreGuest()
                iAudioAdapterModels.add(stubModel)
            } else {
                // 未超过最大值
                val handItems = userModel.handUpItems
                iAudioAdapterModels.addAll(handItems)
                val guestItems = userModel.guestItems
                iAudioAdapterModels.addAll(guestItems)
            }

            Logger.d(TAG, "根据个数限制叠加List耗时${System.currentTimeMillis() - time}ms")

            // 计算diff差异
            val diffResult = DiffUtil.calculateDiff(AudioDiffCallback(finalList, iAudioAdapterModels))
            finalList = iAudioAdapterModels
            val takeTime = System.currentTimeMillis() - time
            Logger.d(TAG, "算出DiffResult所需时间=${takeTime}ms")
            Logger.d(TAG, "----------计算结束----------")
            Logger.d(TAG, " ")

            // The list and its diff travel together so the adapter can swap its data and dispatch
            // the matching change events in one step.
            it.onNext(AudioUpdateResult(finalList, diffResult))
            Logger.f(
                    "callMeeting",
                    "Audio update list,size = ${userModel.size()},take ${takeTime}ms"
            )

            it.onComplete()
        }
    }

    /**
     * Pairs the new row list with the DiffResult computed from the previous list to this one.
     */
    data class AudioUpdateResult(
            val items: List<AudioItemModel>,
            val diffResult: DiffUtil.DiffResult
    )
}
