/*
 * Bridge operation registered as createVideoMeeting. MeetingCreateOperation does the work and gets
 * a new VideoCreateMeetingImpl from getCreator each time it asks.
 */
package com.zennoria.meeting.call.js

import android.app.Activity
import com.galvonex.meeting.common.create.MeetingCreator
import com.galvonex.meeting.common.operation.MeetingCreateOperation
import com.zennoria.meeting.call.unify.VideoCreateMeetingImpl

class CreateVideoMeetingOperation(activity: Activity?, vararg callbacks: Any) : MeetingCreateOperation(activity, *callbacks) {
    override fun getCreator(): MeetingCreator {
        return VideoCreateMeetingImpl()
    }

    companion object {}

}
