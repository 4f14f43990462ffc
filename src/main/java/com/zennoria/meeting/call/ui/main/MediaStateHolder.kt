/*
 * Attaches person details to meeting user status models, using a PersonCache that the holder
 * creates and owns. insertPersonDetails runs each model through checkAndInsertPersonDetail. Models
 * whose blocking lookup gives null are collected and sent in one async request to the cache, along
 * with the caller's callback. syncPersonDetails is the entry point that does not use the cache,
 * and release passes through to the cache.
 */
package com.zennoria.meeting.call.ui.main

import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.log.Logger
import com.galvonex.meeting.common.session.PersonCache
import com.zennoria.meeting.call.request.MeetingUserStatusModel

class MediaStateHolder {

    private val tag = "MeetingPersonSyncHelper"

    val syncer: PersonCache = PersonCache()

    /**
     * Returns false only when a blocking lookup finds nothing. Models that already contain user
     * info are left untouched and return true. With fromCache set, the cached value is assigned
     * even if it is null and true is returned, so that user never joins the async batch.
     */
    private fun checkAndInsertPersonDetail(
        meetingUserStatusModel: MeetingUserStatusModel,
        fromCache: Boolean
    ): Boolean {
        if (!meetingUserStatusModel.containUserInfo()) {
            Logger.d(tag, "checkAndInsertPersonDetail: ${meetingUserStatusModel.userId}")
            if (fromCache) {
                meetingUserStatusModel.personDetail =
                    syncer.getPersonDetail(meetingUserStatusModel.userId)
                return true
            }
            val syncDetail: PersonDetail? =
                syncer.getPersonDetailSync(meetingUserStatusModel.userId)
            if (syncDetail == null) {
                return false
            }
            meetingUserStatusModel.personDetail = syncDetail
            return true
        }
        return true
    }

    fun insertPersonDetails(
        meetingUserStatusModels: List<MeetingUserStatusModel>,
        fromCache: Boolean,
        syncMultiListener: PersonCache.PersonsCallback = PersonCache.EmptyPersonCallback()
    ) {
        val start = System.currentTimeMillis()
        Logger.d(
            tag,
            "insertPersonDetail: start ${meetingUserStatusModels.size} | thread = ${Thread.currentThread().name}"
        )
        // An empty list skips everything, including both log lines and any async request.
        if (meetingUserStatusModels.isNotEmpty()) {
            val noDetailUserIds = mutableListOf<String>()
            meetingUserStatusModels.forEach {
                if (!checkAndInsertPersonDetail(it, fromCache)) {
                    noDetailUserIds.add(it.userId)
                }
            }
            // Missing ids go out as one batch. For example, five models with two null lookups send
            // a single request for those two ids.
            if (noDetailUserIds.isNotEmpty()) {
                syncer.getPersonDetailsAsync(noDetailUserIds, syncMultiListener)
            }
            Logger.d(
                tag,
                "insertPersonDetail: end ${meetingUserStatusModels.size} | noDetails size = ${noDetailUserIds.size} | thread = ${Thread.currentThread().name} | time = ${System.currentTimeMillis() - start}"
            )
        }
    }

    fun syncPersonDetails(meetingUserStatusModels: List<MeetingUserStatusModel>) {
        insertPersonDetails(meetingUserStatusModels, false)
    }

    fun getPersonDetail(userId:String):PersonDetail?{
        return syncer.getPersonDetail(userId)
    }

    fun release() {
        syncer.release()
    }
}
