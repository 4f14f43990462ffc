/*
 * Bridge operation for createCallMeeting that gives MeetingCreateOperation a new
 * CreateCallMeetingImpl on each getCreator call.
 */
package com.zennoria.meeting.call.js

import android.app.Activity
import com.galvonex.meeting.common.create.MeetingCreator
import com.galvonex.meeting.common.operation.MeetingCreateOperation

class CreateCallMeetingOperation(activity: Activity?, vararg callbacks: Any) :
    MeetingCreateOperation(activity, *callbacks) {
    override fun getCreator(): MeetingCreator {
        return CreateCallMeetingImpl()
    }

    companion object {}

}
