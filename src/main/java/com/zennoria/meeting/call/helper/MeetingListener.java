/*
 * Callback contract for meeting-wide changes: microphone and camera muting, host handover,
 * ringing, network, subtitles, recording time, mode, apply state, full state snapshots and device
 * lists. EmptyMeetingListener implements every method as an empty body, so a listener such as the
 * presenter's StateListener overrides only the callbacks it needs. Listeners are added to and
 * removed from CallHelper by the classes that use them.
 */
package com.zennoria.meeting.call.helper;

import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.recognize.RecognizeMessage;
import com.zennoria.meeting.call.request.MeetingStateBean;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;

import java.util.List;

/**
 * 会议状态变化
 *
 */
public interface MeetingListener {

    void onConMikeChanged(List<MeetingUserStatusModel> modelList); //通知所有人麦克风权限授权

    void audioRouteChanged(boolean isSpeaker); //音频路由改为扬声器

    void muteMike(boolean isMute, String operatorId, boolean isAllMute); //麦克风静音

    void muteCamera(boolean isMute, String operatorId); //关闭摄像头

    void onDestroy(boolean needProgress); // 通知会议已经结束

    void onHostChangedByMySelf(String newHostUserId, String newHostUid); // 主持人移交
    void hostChanged(String newHostUserId, String newHostUid, boolean isSelf, int confMode); // 移交后通知其他成员主持人改变

    void onCallRingFinish(boolean isCancel); //结束呼叫

    void onPoorNetwork(); //会议网络不佳
    void onReJoinFail(NetworkException e);

    void onMessageCallback(RecognizeMessage.RecognizeData data);//字幕回调

    void onFinishByTransfer();

    void recordTime(String time);

    void onTitleChanged(String title);

    void onSubtitleSwitchChanged(boolean open); //开启转写

    void onModeChanged(int mode);

    /**
     * The presenter's StateListener acts on the first flag: true retries a pending file share,
     * false clears lastShareId.
     */
    void onApplyChanged(boolean isApply, boolean isAllow, boolean changedByMySelf);

    void onLocalCallingChanged(boolean isCalling);

    void kickByHost(String msg);

    /**
     * The implementations name the flag polling, and the presenter reads it that way: when true,
     * handleMeetingState skips its online-count check.
     */
    void onMeetingStateUpdate(MeetingStateBean meetingState, boolean isFirst); //会议成员当前状态

    void onDeviceUpdated(); //设备列表变化

    /**
     * Every callback is an empty body; subclasses override only what they need and call super
     * harmlessly.
     */
    class EmptyMeetingListener implements MeetingListener {


        @Override
        public void onConMikeChanged(List<MeetingUserStatusModel> modelList) {

        }

        @Override
        public void audioRouteChanged(boolean isSpeaker) {

        }


        @Override
        public void hostChanged(String newHostUserId, String newHostUid, boolean isSelf, int confMode) {

        }

        @Override
        public void onCallRingFinish(boolean isCancel) {

        }

        @Override
        public void onPoorNetwork() {

        }

        @Override
        public void onReJoinFail(NetworkException e) {

        }

        @Override
        public void onMessageCallback(RecognizeMessage.RecognizeData data) {

        }

        @Override
        public void onFinishByTransfer() {

        }

        @Override
        public void recordTime(String time) {

        }

        @Override
        public void onTitleChanged(String title) {

        }

        @Override
        public void onSubtitleSwitchChanged(boolean open) {

        }

        @Override
        public void onModeChanged(int mode) {

        }

        @Override
        public void onApplyChanged(boolean isApply, boolean isAllow, boolean changedByMySelf) {

        }

        @Override
        public void onLocalCallingChanged(boolean isCalling) {

        }

        @Override
        public void kickByHost(String msg) {

        }

        @Override
        public void onMeetingStateUpdate(MeetingStateBean meetingState, boolean polling) {
        }

        @Override
        public void onDeviceUpdated() {

        }

        @Override
        public void muteCamera(boolean isMute, String operatorId) {

        }

        @Override
        public void muteMike(boolean isMute, String operatorId, boolean isAllMute) {

        }

        @Override
        public void onDestroy(boolean needProgress) {

        }

        @Override
        public void onHostChangedByMySelf(String newHostUserId, String newHostUid) {

        }
    }
}
