/*
 * Keeps the online attendee list: leading users (applicants, host, connected mics) come first,
 * followed by paged online users. Each public method does its work inside runTask, changes
 * userList, and then passes a new ArrayList copy plus isHadMore to listener.onPageLoaded, so the
 * listener never holds the live list. onlineUsers is filled only by refreshAll, so online pages
 * appended before that call are not filtered.
 */
package com.zennoria.meeting.call.ui.attendee.online

import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.attendee.AttendeePageData
import com.zennoria.meeting.call.ui.attendee.AttendeePageLoader

internal class OnlineAttendeeHelper(
    meetingCtoModel: MeetingCtoModel,
    pageSize: Int
) : AttendeePageLoader(meetingCtoModel, pageSize, "onlineData") {
    // Leading users (applicants, host, connected mics); filtered out of appended online pages.
    private val onlineUsers = mutableListOf<MeetingUserStatusModel>()
    /**
     * Finds the entry by equals and puts the given instance in its place. Nothing is emitted when
     * the user is absent.
     */
    fun updateUser(item: MeetingUserStatusModel) {
        runTask("") {
            val index = userList.indexOf(item)
            if (index >= 0) {
                userList[index] = item
                listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
            }
        }
    }

    /**
     * Example: applyList [A] and conMikeList [H, B], with H as host, give leading users [H, A, B].
     * The caller's conMikeList loses H.
     */
    fun refreshAll(
        applyList: MutableList<MeetingUserStatusModel>,
        conMikeList: MutableList<MeetingUserStatusModel>,
        onlineList: MutableList<MeetingUserStatusModel>,
        host: MeetingUserStatusModel
    ) {
        runTask("") {
            onlineUsers.clear()
            userList.clear()
            userList.addAll(applyList)
            val hostItem = conMikeList.firstOrNull {
                meetingModel.isHost(it.userId)
            }
            // If no connected mic belongs to the host, the separate host model goes first instead.
            if (hostItem == null) {
                userList.add(0, host)
            } else {
                userList.add(0, hostItem)
                conMikeList.remove(hostItem)
            }
            userList.addAll(conMikeList)
            onlineUsers.addAll(userList)
            appendOnlineUsers(onlineList)
        }
    }

    fun setApplyMike(userId: String?, isMike: Boolean) {
        runTask("") {
            val index = userList.indexOfFirst {
                it.userId == userId
            }
            if (index >= 0) {
                // The entry is replaced with a modified clone rather than edited in place.
                val item = userList[index].clone()
                item.isApplyMike = isMike
                userList[index] = item
                listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
            }
        }
    }

    fun updateUserStatus(userId: String?, isMike: Int, isVoice: Int, isVideo: Int) {
        runTask("") {
            val index = userList.indexOfFirst {
                it.userId == userId
            }
            if (index >= 0) {
                // copy receives the flags in video, voice, mike order, which differs from this
                // method's parameter order.
                val item = userList[index].copy(isVideo, isVoice, isMike)
                userList[index] = item
                listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
            }
        }
    }

    fun addOnlineUsers(onlineList: MutableList<MeetingUserStatusModel>) {
        runTask("") {
            appendOnlineUsers(onlineList)
        }
    }

    fun removeUser(item: MeetingUserStatusModel) {
        runTask("") {
            // A new page is emitted only when something was actually removed.
            if (userList.remove(item)) {
                listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
            }
        }
    }

    private fun appendOnlineUsers(list: MutableList<MeetingUserStatusModel>) {
        // Gets the page before leading users are stripped from it.
        updatePageState(list)
        // Removes leading users by equals from the caller's own list, so nobody appears twice.
        list.removeAll(onlineUsers)
        userList.addAll(list)
        listener?.onPageLoaded(AttendeePageData(ArrayList(userList), isHadMore))
    }

}
