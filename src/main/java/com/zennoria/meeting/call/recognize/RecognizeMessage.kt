/*
 * Data classes describe a recognition message tied to a meeting and channel, carrying a sender, a
 * numeric type and a payload with text, timing, index and user details.
 */
package com.zennoria.meeting.call.recognize

import com.galvonex.request.IProguardKeeper

/**
 * 语音识别 results 回执的消息格式
 */
data class RecognizeMessage(
        val meetingId: String?,
        val channelId: String?,
        val data: RecognizeData?,
        val sender: String?,
        val type: Int?) : IProguardKeeper {
    companion object {
        /**
         * This value of type marks a speech-to-text message.
         */
        const val TYPE_RECOGNIZE = 1 //语音转文字
    }

    /**
     * Only index has a default (-1); every other field is nullable, so readers must handle null.
     */
    data class RecognizeData(
            val requestId: String?,
            val text: String?,
            val startTime: Long?,
            val endTime: Long?,
            val index: Int = -1,
            val allText :String?,
            val userId: String?,
            val avatar: String?,
            val name: String?) : IProguardKeeper
}
