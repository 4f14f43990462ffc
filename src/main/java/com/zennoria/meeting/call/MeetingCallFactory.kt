/*
 * Central entry for meeting features: it answers feature-switch queries, creates the
 * create-meeting helpers and initializes the shared video and room-status components. The voice,
 * live, live-notice and video switches come from AppConfig.disabledFeatures, where a feature
 * counts as on unless its name is listed, so each of them defaults to enabled. The state getters
 * turn those booleans into 2 when enabled and 0 when disabled. The subtitle switch is read from
 * stored preferences instead. The object keeps no fields, and each creator returns a new instance.
 */
package com.zennoria.meeting.call

import android.content.Context
import com.melvenix.android.data.prefs.PrefsManager
import com.melvenix.android.config.AppConfig
import com.zennoria.meeting.call.helper.CallRoomStatusChecker
import com.zennoria.meeting.call.unify.AudioCreateMeetingImpl
import com.zennoria.meeting.call.unify.FourthTypeCreateMeetingImpl
import com.zennoria.meeting.call.unify.LiveCreateMeetingImpl
import com.zennoria.meeting.sdk.basis.manager.VideoViewManager

/**
 * 类描述：会议入口
 *
 */
object MeetingCallFactory {
    //获取是否开启字幕
    fun isMeetingSubtitlesEnabled():Boolean{
        // Only a stored value of exactly 1 counts as enabled; any other number turns subtitles
        // off. CallMeetingGrayParamsDelegate saves an integer under this same key name.
        return PrefsManager.getEidPrefs().getInt("meetingSubtitles")==1
    }

    /**
     * 是否开启直播待开始提醒，默认开启
     */
    fun isLiveNoticeEnabled() = !AppConfig.disabledFeatures.contains("liveMeetingNotice")

    fun setHelperEnabled(){
        // Hands off entirely to CallRoomStatusChecker, always passing true as the flag.
        CallRoomStatusChecker.checkAndRequest(true)
    }

    /**
     * 创建语音会议
     */
    fun createUnifyVoiceMeeting(): AudioCreateMeetingImpl {
        // Like the live and unified creators below, this builds a fresh helper on each call;
        // nothing is cached or shared between callers.
        return AudioCreateMeetingImpl()
    }

    /**
     * 创建直播
     */
    fun createUnifyLiveMeeting(): LiveCreateMeetingImpl {
        return LiveCreateMeetingImpl()
    }

    /**
     * 创建统一入口
     */
    fun createUnifyMeeting(): FourthTypeCreateMeetingImpl {
        return FourthTypeCreateMeetingImpl()
    }

    /**
     * 是否开启了直播功能，该功能在disabledFeatures中的liveMeeting字段控制，默认开启
     */
    fun isLiveMeetingEnabled() = !AppConfig.disabledFeatures.contains("liveMeeting")

    /**
     * 是否开启了会话会议功能，该功能在disabledFeatures中的audioMeeting字段控制，默认开启
     */
    fun isAudioMeetingEnabled() = !AppConfig.disabledFeatures.contains("audioMeeting")

    /**
     * 是否开启了视频会议功能，该功能在disabledFeatures中的videoMeeting字段控制，默认开启
     */
    fun isVideoMeetingEnabled() = !AppConfig.disabledFeatures.contains("videoMeeting")

    /**
     * 获取会话会议开关
     */
    fun getAudioMeetingState() = if (isAudioMeetingEnabled()) 2 else 0

    /**
     * 获取直播开关
     */
    fun getLiveMeetingState() = if (isLiveMeetingEnabled()) 2 else 0

    /**
     * 获取视频会议开关
     */
    fun getVideoMeetingState() = if (isVideoMeetingEnabled()) 2 else 0

    /**
     * Initializes the VideoViewManager singleton first and then CallRoomStatusChecker, both with
     * the same context; the factory itself keeps no reference to it.
     */
    fun init(context: Context) {
        VideoViewManager.getInstance().init(context)
        CallRoomStatusChecker.init(context)
    }
}
