/*
 * Turns recognition messages into the caption list. A message with text and a user id either
 * extends the last caption or appends a new one, and each change hands the callback a fresh copy
 * of the list. The list is touched only inside subscribeOnThread blocks, and clear reports an
 * empty copy.
 */
package com.zennoria.meeting.call.ui.main.video.recognize

import com.zennoria.meeting.call.helper.WorkerThread
import com.zennoria.meeting.call.recognize.RecognizeMessage
import java.util.UUID

/**
 * 处理字幕数据
 */
class RecognizeDataHelper(val callback: (List<RecognizeModel>) -> Unit) :
    WorkerThread("RecognizeDataHelper") {

    private val list = ArrayList<RecognizeModel>()

    fun handleRecognize(recognizeData: RecognizeMessage.RecognizeData) {
        if (recognizeData.allText.isNullOrEmpty() || recognizeData.userId.isNullOrEmpty())
            return

        subscribeOnThread(recognizeData) {
            val model = list.lastOrNull()
            // Merges when the same user spoke less than 8 s after the last caption's addTime. The
            // merged item gets a new addTime, so text at 0 s, 5 s and 12 s forms one caption.
            if (model != null
                && model.data.userId == recognizeData.userId
                && System.currentTimeMillis() - model.addTime < 8 * 1000
            ) {
                // The old outUUID is passed on, so the diff sees the same item with new text and
                // updates the row in place.
                list.remove(model)
                addItem(
                    model.showText + recognizeData.allText, recognizeData, model.outUUID
                )
            } else {
                addItem(recognizeData.allText, recognizeData)
            }
        }
    }

    fun clear() {
        subscribeOnThread("") {
            list.clear()
            callback(ArrayList(list))
        }
    }

    private fun addItem(
        text: String?,
        data: RecognizeMessage.RecognizeData,
        outUUID: String = UUID.randomUUID().toString()
    ) {
        list.add(
            RecognizeModel(
                outUUID,
                data,
                text
            )
        )
        callback(ArrayList(list))
    }
}
