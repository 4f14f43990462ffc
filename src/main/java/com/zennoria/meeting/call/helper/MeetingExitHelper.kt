/*
 * Ends a meeting on both the media engine and the server, using the model and engine given to
 * bind. For host or phone meetings, a true isHost argument makes the engine leave normally and
 * sends quitMeeting. Otherwise the engine leaves by force, destroyMeeting is sent and the banner
 * list is refreshed. Other meetings always leave normally and quit. Both fields are cleared
 * afterwards, so bind must be called again before another exit.
 */
package com.zennoria.meeting.call.helper

import android.content.Context
import android.text.TextUtils
import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.app.context.AppContextHolder
import com.galvonex.meeting.common.session.BannerManager
import com.galvonex.meeting.common.request.ErrorToastCallback
import com.galvonex.meeting.common.request.ShareFileErrorCallback
import com.galvonex.service.INavigationService
import com.zennoria.meeting.call.request.MeetingCtoModel
import com.zennoria.meeting.call.request.MeetingDestroyCtoModel
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl

class MeetingExitHelper {
    private var meetingModel: MeetingCtoModel? = null
    private var engine: MeetingDeviceControl? = null

    /**
     * Must come before exitMeeting, which reads both fields and then sets them back to null.
     */
    fun bind(meetingCtoModel: MeetingCtoModel, engine: MeetingDeviceControl) {
        this.meetingModel = meetingCtoModel
        this.engine = engine
    }


    /**
     * When hasNotifyEngine is true, no server request is sent and only the engine leaves the room.
     */
    fun exitMeeting(
        hasNotifyEngine: Boolean,
        isHost: Boolean,
        preOperatorId: String?,
    ) {
        // 收尾离页面关闭，通知后端退出/销毁会场逻辑
        val model = this.meetingModel
        // Without a bound model there is no provider room id, so the engine leaves with an empty
        // id.
        if (model == null) {
            engine?.leaveRoom("")
        } else {
            // For example, with model.isHost true and the isHost argument false, the engine runs
            // leaveRoomForced and destroyMeeting is sent with preOperatorId.
            if (model.isHost || model.isPhoneMeeting) {
                if (isHost) {
                    engine?.leaveRoom(model.sdk.providerRoomId)
                    if (!hasNotifyEngine) {
                        MeetingRequestApi.quitMeeting(
                            model.roomId,
                            ShareFileErrorCallback<String>(true)
                        )
                    }
                } else {
                    engine?.leaveRoomForced(model.sdk.providerRoomId)
                    if (!hasNotifyEngine) {
                        MeetingRequestApi.destroyMeeting(
                            model.roomId,
                            preOperatorId,
                            MeetingDestroyCallback(model)
                        )
                    }
                    //结束会议后刷新一下列表
                    BannerManager.getInstance().refresh()
                }
            } else {
                engine?.leaveRoom(model.sdk.providerRoomId)
                if (!hasNotifyEngine) {
                    MeetingRequestApi.quitMeeting(
                        model.roomId,
                        ShareFileErrorCallback<String>(true)
                    )
                }
            }
        }
        // Cleared so that a second call without bind finds no engine and does nothing.
        meetingModel = null
        engine = null
    }


    /**
     * After a successful destroy of a meeting that is not a phone meeting, opens the returned
     * shortHandUrl as a light app, if it is not empty.
     */
    private class MeetingDestroyCallback(private val model: MeetingCtoModel) :
        ErrorToastCallback<MeetingDestroyCtoModel>(true) {
        override fun onSuccess(result: MeetingDestroyCtoModel) {
            super.onSuccess(result)
            if (!model.isPhoneMeeting && !TextUtils.isEmpty(result.shortHandUrl)) {
                val activity = AppContextHolder.getCurrentActivity()
                // Uses the current activity only while it is not finishing, and falls back to the
                // application context otherwise.
                val context: Context =
                    if (activity != null && !activity.isFinishing) activity
                    else AppContextHolder.getApp()
                val navigationService =
                    ServiceLocator.getInstance().getService("INavigationService") as INavigationService
                navigationService.goToLightApp(
                    context,
                    result.shortHandUrl,
                    result.shortHandAppId,
                    result.shortHandTitle
                )
            }
        }
    }

}
