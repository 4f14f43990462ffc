package com.zennoria.meeting.call.ui.share.event

import com.melvenix.android.util.BusProvider
import com.zennoria.meeting.call.request.MeetingUserStatusModel
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel

/**
 * Every post goes to the single bus from BusProvider. Delivery depends only on the event class, so
 * each subscriber to that class receives it.
 */
object ShareControl {

    /**
     * 人名更新事件
     * @param userName 人名
     *
     */
    data class ShareFileUserNameEvent(val userName: String)

    /**
     * 发送人名更新事件
     */
    fun postUserName(userName: String) {
        BusProvider.getBus().post(ShareFileUserNameEvent(userName))
    }

    /**
     * 请求主页面数据
     */
    data class AskLocalMainDataEvent(val uuid: String)

    /**
     * 本地请求ShareFileMain的最新状态
     */
    fun postAskLocalMainData(uuid: String) {
        BusProvider.getBus().post(AskLocalMainDataEvent(uuid))
    }

    /**
     * 共享页面主动发起共享申请
     */
    data class ActiveApplyEvent(
        val meetingUserStatusModel: MeetingUserStatusModel,
        val agree: Boolean
    )


    /**
     * 共享页面主动发起共享申请
     */
    fun postActiveApply(meetingUserStatusModel: MeetingUserStatusModel) {
        /**
         * Both apply posts share one event class, and only the agree flag tells them apart. This
         * one always sends false, so subscribers must check agree before acting.
         */
        BusProvider.getBus().post(ActiveApplyEvent(meetingUserStatusModel, false))
    }

    /**
     * 发送已同意的共享申请
     */
    fun postActiveApplyAgreed(meetingUserStatusModel: MeetingUserStatusModel) {
        // Same event as postActiveApply, but with agree set to true.
        BusProvider.getBus().post(ActiveApplyEvent(meetingUserStatusModel, true))
    }


    /**
     * 本地邀请推送开启共享
     * @param meetingUserStatusModels model
     * @param localTime 本地时间
     */
    data class LocalInviteEvent(
        val meetingUserStatusModels: List<MeetingUserStatusModel>,
        val localTime: Long
    )

    /**
     * 本地邀请推送开启共享
     */
    fun postLocalInvite(meetingUserStatusModel: MeetingUserStatusModel) {
        /**
         * Wraps the single model in a one-element list and stamps it with the current wall-clock
         * time. Use postLocalInvites to send several models or a caller-chosen time.
         */
        BusProvider.getBus()
            .post(LocalInviteEvent(listOf(meetingUserStatusModel), System.currentTimeMillis()))
    }

    /**
     * 告诉会议主界面共享状态改变[ShareChangedEvent]
     * @param isShare :是否开启共享
     * @param isFile :是文件/屏幕
     */
    data class ShareChangedEvent(val isShare: Boolean = true, val isFile: Boolean = true)

    /**
     * 告诉会议主界面共享状态改变
     * @param isShare :是否开启共享
     * @param isFile :是文件/屏幕
     */
    fun postShareChanged(isShare: Boolean, isFile: Boolean) {
        BusProvider.getBus().post(ShareChangedEvent(isShare, isFile))
    }

    /**
     * 响应主数据请求
     * @param meetingUserStatusModels 数据
     */
    data class ResponseLocalMainDataEvent(
        val uuid: String,
        val meetingUserStatusModels: List<MeetingUserStatusModel>
    )

    /**
     * 响应主数据请求
     * @param meetingUserStatusModels 数据
     */
    fun postResponseLocalMainData(
        meetingUserStatusModels: List<MeetingUserStatusModel>,
        askLocalMainDataEvent: AskLocalMainDataEvent
    ) {
        /**
         * The reply copies the uuid from the request it answers, so a listener can tell whether a
         * response belongs to its own request or to someone else's.
         */
        BusProvider.getBus().post(
            ResponseLocalMainDataEvent(
                askLocalMainDataEvent.uuid,
                meetingUserStatusModels
            )
        )
    }


    /**
     * 主动关闭连麦事件
     */
    data class ActiveCloseConMikeEvent(val me: Boolean = true)

    /**
     * 主动关闭连麦事件
     */
    fun postActiveCloseConMike() {
        /**
         * Always posts me = true, because the default is never overridden here.
         */
        BusProvider.getBus().post(ActiveCloseConMikeEvent())
    }

    /**
     * 本地邀请推送开启共享
     * @param meetingUserStatusModels model
     * @param localTime 本地时间
     */
    fun postLocalInvites(meetingUserStatusModels: List<MeetingUserStatusModel>, localTime: Long) {
        BusProvider.getBus().post(LocalInviteEvent(meetingUserStatusModels, localTime))
    }

    /**
     * 主动共享文件
     * @param shareFileCtoModel :模型
     */
    data class ActiveShareFileEvent(val shareFileCtoModel: ShareFileCtoModel, val index: Int = 0)

    /**
     * 主动共享文件
     * @param shareFileCtoModel :模型
     */
    fun postActiveShareFile(shareFileCtoModel: ShareFileCtoModel) {
        /**
         * Always posts index 0, because this method gives no way to pass another index.
         */
        BusProvider.getBus().post(ActiveShareFileEvent(shareFileCtoModel))
    }

    /**
     * 主动改变连麦主窗口的用户画面
     * @param userId ：userId
     * @param uid ：设备ID
     * @param cameraStatus ：摄像头状态
     */
    data class ActiveLiveMainChangedEvent(
        val userId: String,
        val uid: String,
        val cameraStatus: Int
    )

    /**
     * 主动改变连麦主窗口的用户画面
     * @param userId ：userId
     * @param uid ：设备ID
     * @param cameraStatus ：摄像头状态
     */
    fun postActiveLiveMainChanged(userId: String, uid: String, cameraStatus: Int) {
        BusProvider.getBus().post(ActiveLiveMainChangedEvent(userId, uid, cameraStatus))
    }

    /**
     * 主动取消共享
     * @param isFile :是否文件类型
     */
    data class ActiveQuitShareEvent(val isFile: Boolean)

    /**
     * 主动取消共享
     * @param isFile :是否文件类型
     */
    fun postActiveQuitShare(isFile: Boolean) {
        BusProvider.getBus().post(ActiveQuitShareEvent(isFile))
    }

    /**
     * 参会者窗口列表展示[AttendeeViewEvent]，切换状态
     *
     */
    data class AttendeeViewEvent(val end: Boolean = true)


    /**
     * 参会者窗口列表展示
     *
     */
    fun postAttendeeView(end: Boolean) {
        BusProvider.getBus().post(AttendeeViewEvent(end))
    }

    /**
     * 与会人员已被移除 (the server accepted the removal)
     */
    data class AttendeeRemovedEvent(val meetingUserStatusModel: MeetingUserStatusModel)

    /**
     * Tells the meeting screen to drop a removed attendee from its lists at once, before the
     * server's own leave message arrives.
     */
    fun postAttendeeRemoved(meetingUserStatusModel: MeetingUserStatusModel) {
        BusProvider.getBus().post(AttendeeRemovedEvent(meetingUserStatusModel))
    }
}
