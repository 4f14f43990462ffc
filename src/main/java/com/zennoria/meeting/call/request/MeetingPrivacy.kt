/*
 * Holds nullable meeting privacy settings; isPrivate is true only when privacy is exactly 0, never
 * when it is null.
 */
package com.zennoria.meeting.call.request

data class MeetingPrivacy(var privacy: Int?, var forward: Int?, var displayConnect: Int?) {
    fun isPrivate() = privacy == 0
}
