/*
 * Builds the list of people a host can be handed to. On-mic users come first and online users
 * follow, with entries dropped when they equal one already placed. loadAttendees clears the shared
 * state and seeds it, and updateOnline appends later online pages. Both run through runTask and
 * share selectedUsers and userList. Each append sends a copy of the whole list to the listener.
 */
package com.zennoria.meeting.call.ui.transfer

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.attendee.AttendeePageLoader

class TransferDataHelper(meetingCtoModel: MeetingCtoModel, pageSize: Int) :
    AttendeePageLoader(meetingCtoModel, pageSize, "TransferDataHelper") {

    /**
     * Everyone already placed, including the host; any online entry equal to one of these is
     * dropped in appendUsers.
     */
    private val selectedUsers: MutableSet<MeetingUserStatusModel> = mutableSetOf()
    fun loadAttendees(
        conMikeList: MutableList<MeetingUserStatusModel>,
        onlineList: MutableList<MeetingUserStatusModel>,
        //主持人信息
        hostUserStatusModel: MeetingUserStatusModel
    ) {
        // Runs through the loader's runTask, so it is serialised with updateOnline.
        runTask("") {
            selectedUsers.clear()
            userList.clear()
            //第一个参会放上麦人+主持人
            //list中的可能未过滤
            selectedUsers.add(hostUserStatusModel)
            // Removing the selected set here takes the host out of the on-mic list, so the host is
            // never shown but still blocks repeats among online users.
            conMikeList.removeAll(selectedUsers)
            selectedUsers.addAll(conMikeList)
            //过滤后再
            userList.addAll(conMikeList)
            //显示的可能过滤了
            selectedUsers.addAll(userList)
            appendUsers(onlineList)
        }
    }

    fun updateOnline(meetingUserStatusModels: MutableList<MeetingUserStatusModel>) {
        runTask("") {
            this.appendUsers(meetingUserStatusModels)
        }
    }

    private fun appendUsers(onlineList: MutableList<MeetingUserStatusModel>) {
        // Page state is taken from the page as received, before duplicates are removed.
        updatePageState(onlineList)
        onlineList.removeAll(selectedUsers)
        userList.addAll(onlineList)
        // A copy is sent, so later appends to userList do not change a list the listener already
        // holds.
        listener?.onPageLoaded(
            AttendeePageData(
                ArrayList(userList),
                isHadMore
            )
        )
    }

}
