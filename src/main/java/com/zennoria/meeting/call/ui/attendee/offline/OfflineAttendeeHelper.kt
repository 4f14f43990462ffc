/*
 * Keeps the offline attendee list held by AttendeePageLoader and changes it inside runTask. It can
 * mark chosen attendees as locally invited, or append a newly submitted batch. After either change
 * it publishes a fresh copy of the whole list, with the more-pages flag, to the listener.
 */
package com.zennoria.meeting.call.ui.attendee.offline

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.attendee.AttendeePageLoader

/**
 * Offline Attendee helper implementation.
 */
class OfflineAttendeeHelper(meetingCtoModel: MeetingCtoModel, clipCount: Int) : AttendeePageLoader(
  meetingCtoModel, clipCount, "OfflineDataHelper") {

    fun inviteAttendees(inviteList: List<MeetingUserStatusModel>, inviteTime: Long) {
        runTask("") {
            inviteList.forEach { model ->
                val index = userList.indexOf(model)
                if (index >= 0) {
                    model.setLocalInvite(inviteTime)
                    userList[index] = model
                }
            }
            // The list is copied so the listener gets a snapshot that later edits of userList
            // cannot alter.
            listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
        }

    }

    fun submitOfflineAttendees(offlineList: MutableList<MeetingUserStatusModel>) {
        runTask("") {
            appendOfflineAttendees(offlineList)
        }
    }

    private fun appendOfflineAttendees(offlineList: MutableList<MeetingUserStatusModel>) {
        // The page state is updated from the incoming batch before the batch is appended and
        // published.
        updatePageState(offlineList)
        userList.addAll(offlineList)
        listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
    }
}
