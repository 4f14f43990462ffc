/*
 * A base for page loaders that run on a named WorkerThread for one meeting. Subclasses collect
 * users into userList and call updatePageState after each fetch. That call decides isHadMore and
 * the cursor used for the next request. Results go to the listener as AttendeePageData.
 */
package com.zennoria.meeting.call.ui.attendee

import com.zennoria.meeting.call.helper.PageData
import com.zennoria.meeting.call.helper.WorkerThread
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel

abstract class AttendeePageLoader(
    protected val meetingModel: MeetingCtoModel,
    private val loadMoreThreshold: Int,
    threadName: String
) : WorkerThread(threadName) {

    protected val userList = mutableListOf<MeetingUserStatusModel>()

    var isHadMore = false
        private set
    var pageCursor: PageData? = null
        private set
    var listener: PageLoadListener? = null

    fun interface PageLoadListener {
        fun onPageLoaded(pageData: AttendeePageData)
    }

    // A full page means more may follow; the last user becomes the cursor for the next request.
    protected fun updatePageState(users: List<MeetingUserStatusModel>) {
        // With a threshold of 20, a page of 20 users sets the cursor from the 20th user's id and
        // lastJoinTime. A page of 7 sets isHadMore to false.
        if (users.size >= loadMoreThreshold) {
            isHadMore = true
            val lastUser = users.last()
            pageCursor = PageData(lastUser.id, lastUser.lastJoinTime)
        } else {
            // pageCursor is left as it was, not cleared.
            isHadMore = false
        }
    }
}
