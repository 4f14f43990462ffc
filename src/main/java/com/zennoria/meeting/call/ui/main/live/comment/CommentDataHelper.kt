/*
 * Collects live comments and system messages into one list with no duplicate message ids, and
 * hands each change to a listener as a copy of that list. Join, leave and user comments are
 * ignored until setOnListChangedListener sets started, while addNotice has no such check, so
 * notices added earlier stay in the list and go out with the next change. Each public entry passes
 * its work through subscribeOnThread, and every accepted item goes through addComment, which
 * filters and de-duplicates before calling notifyChanged.
 */
package com.zennoria.meeting.call.ui.main.live.comment

import com.melvenix.android.util.ResourceUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.zennoria.meeting.call.MeetingResources.MeetingStrings
import com.zennoria.meeting.call.helper.WorkerThread
import com.zennoria.meeting.call.request.CommentCtoModel
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.listener.ListChangedListener

class CommentDataHelper : WorkerThread("CommentDataHelper") {

    private var listChangedListener: ListChangedListener<CommentCtoModel>? = null

    private var started = false

    /**
     * Message ids already seen. An id stays here even when the same id arrives again, so a repeat
     * is dropped.
     */
    private val msgIds = LinkedHashSet<String>()
    private val commentModels = ArrayList<CommentCtoModel>()

    /**
     * 添加系统消息
     */
    fun addNotice(notice: String) {
        subscribeOnThread(notice) {
            // Notices are added with admin true, so type -1 passes the type filter in addComment.
            addComment(CommentCtoModel(-1, it), true)
        }
    }

    /**
     * 用户加入
     */
    fun onUserJoined(meetingUserStatusModel: MeetingUserStatusModel) {
        if (!started) return
        subscribeOnThread(meetingUserStatusModel) {
            val noticeString = ResourceUtils.getFormattedString(MeetingStrings.meeting_live_msg_join,
                    it.getPersonName())
            // Join and leave notices use type -2 and keep the user's status model.
            addComment(CommentCtoModel(-2, noticeString,
                    userId = it.getUserId(),
                    meetingUserStatusModel = it), true)
        }
    }

    /**
     * 用户退出
     */
    fun onUserLeft(meetingUserStatusModel: MeetingUserStatusModel) {
        if (!started) return
        subscribeOnThread(meetingUserStatusModel) {
            val noticeString = ResourceUtils.getFormattedString(MeetingStrings.meeting_live_msg_leave,
                    it.getPersonName())
            addComment(CommentCtoModel(-2, noticeString,
                    userId = it.getUserId(),
                    meetingUserStatusModel = it), true)
        }
    }

    /**
     * 补充消息用户状态
     */
    fun addCommentWithStatus(commentCtoModel: CommentCtoModel, personDetail: PersonDetail?) {
        if (!started) return
        subscribeOnThread(commentCtoModel) {
            // The status model is built from the comment's userId and the optional personDetail,
            // then the name carried by the comment replaces its name.
            val meetingUserStatusModel: MeetingUserStatusModel = MeetingUserStatusModel
                    .generate(commentCtoModel.userId, personDetail)
            meetingUserStatusModel.setName(it.name)
            it.meetingUserStatusModel = meetingUserStatusModel
            // Passed with admin false, so only user types 0 and 1 are kept.
            addComment(it, false)
        }
    }

    /**
     * 添加数据到集合
     */
    private fun addComment(model: CommentCtoModel, admin: Boolean) {
        // types 0 and 1 are accepted from users
        if ((admin || model.type == 0
                || model.type == 1)) {
            // add returns false when the id is already present, so a second comment with the same
            // id is neither stored nor announced. Example: ids "a", "b", "a" leave two items and
            // trigger two notifications.
            if (msgIds.add(model.getExistMsgId())) {
                // 数据去重
                commentModels.add(model)
                notifyChanged()
            }
        }
    }

    /**
     * 刷新
     */
    private fun notifyChanged() {
        notifyChanged2(WorkerThread.EmptyCallback())
    }

    fun setOnListChangedListener(onListChangedListener: ListChangedListener<CommentCtoModel>) {
        this.listChangedListener = onListChangedListener
        // Setting the listener is also what turns on intake of join, leave and user comments.
        this.started = true
    }

    override fun onNotifyChanged(notifyAll: Boolean) {
        super.onNotifyChanged(notifyAll)
        // A fresh copy is sent each time, so later additions to commentModels do not change a list
        // the receiver already holds.
        listChangedListener?.onChanged(ArrayList<CommentCtoModel>(commentModels))
        setNotified()
    }

}
