package com.zennoria.meeting.call.js

import android.app.Activity
import com.galvonex.meeting.common.create.MeetingCreator
import com.galvonex.meeting.common.operation.BaseCreateMeetingOperation

/**
 * JS entry for createCallMeeting, delegating the creation flow to CreateCallMeetingImpl.
 */
class CreateCallMeetingOperation(activity: Activity?, vararg callbacks: Any) :
    BaseCreateMeetingOperation(activity, *callbacks) {
    override fun createMeetingCreator(): MeetingCreator {
        return CreateCallMeetingImpl()
    }

    companion object

}
