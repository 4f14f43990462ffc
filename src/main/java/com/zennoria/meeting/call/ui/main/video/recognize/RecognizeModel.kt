/*
 * Holds one caption row: its id, source message, shown text and creation time. equals compares
 * outUUID only, so a caption extended with more text stays the same item for diffing.
 */
package com.zennoria.meeting.call.ui.main.video.recognize

import com.zennoria.meeting.call.recognize.RecognizeMessage
import java.util.UUID

/**
 * 字幕展示信息
 */
data class RecognizeModel(
    val outUUID: String = UUID.randomUUID().toString(),
    val data: RecognizeMessage.RecognizeData,
    val showText: String? = data.allText,
    val addTime: Long = System.currentTimeMillis()
) {
    /**
     * 使用字幕outUUID比较
     */
    override fun equals(other: Any?): Boolean {
        if (other is RecognizeModel) {
            return other.outUUID == outUUID
        }
        return false
    }
}
