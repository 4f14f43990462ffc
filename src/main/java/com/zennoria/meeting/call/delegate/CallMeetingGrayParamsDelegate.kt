/*
 * On the gray-parameter callback, saves the meetingSubtitles integer that
 * isMeetingSubtitlesEnabled looks up by name.
 */
package com.zennoria.meeting.call.delegate

import com.galvonex.delegate.SampleGrayParamsDelegate

class CallMeetingGrayParamsDelegate : SampleGrayParamsDelegate() {
    override fun onParamsCallback() {
        saveIntCompanyPrefs("meetingSubtitles")
    }
}
