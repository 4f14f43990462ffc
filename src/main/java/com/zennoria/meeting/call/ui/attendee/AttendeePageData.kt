/*
 * Holds one attendee list together with a flag saying whether another page can be requested.
 */
package com.zennoria.meeting.call.ui.attendee

import com.zennoria.meeting.call.request.MeetingUserStatusModel

data class AttendeePageData(
    val meetingUserStatusModels: List<MeetingUserStatusModel>,
    val hadMore: Boolean
)
