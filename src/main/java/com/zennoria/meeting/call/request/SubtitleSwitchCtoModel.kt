/*
 * Wraps one subtitle switch integer that defaults to 0, with equals and hashCode written by hand
 * on that value alone, so two instances with the same switch compare equal and hash alike.
 */
package com.zennoria.meeting.call.request

/**
 * 字幕开关数据
 */
class SubtitleSwitchCtoModel(
        val subtitleSwitch: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SubtitleSwitchCtoModel) return false
        return subtitleSwitch == other.subtitleSwitch
    }

    override fun hashCode(): Int {
        return subtitleSwitch.hashCode()
    }

    override fun toString(): String {
        return "LittleHeartBeatCtoModel(subtitleSwitch=$subtitleSwitch)"
    }
}
