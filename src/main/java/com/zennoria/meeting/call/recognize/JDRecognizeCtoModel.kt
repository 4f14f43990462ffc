/*
 * Data classes hold a real-time speech recognition reply: a code and msg, plus an optional result
 * whose content list carries text segments with start and end times.
 */
package com.zennoria.meeting.call.recognize

import com.galvonex.request.IProguardKeeper

/**
 *  实时语音识别结果
 */
data class JDRecognizeCtoModel(
        val code: String,
        val msg: String,
        val result: JDRecognizeResult?
) : IProguardKeeper {
    /**
     * When not passed, status defaults to 0 and index to -1; content may be null.
     */
    data class JDRecognizeResult(val request_id: String,val status: Int = 0,val index:Int = -1,
                                 val content: List<JDRecognizeContent>?) : IProguardKeeper {
        data class JDRecognizeContent(val text: String, val start_time: Long,val end_time: Long) : IProguardKeeper
    }
}
