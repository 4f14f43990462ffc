/*
 * CallHelper is a process-wide singleton that runs one meeting or call at a time. initMeeting
 * builds the RTC engine, LocalDeviceHelper, countdown timer, rejoin monitor and recognizer for a
 * MeetingCtoModel. start then polls a heartbeat on the main thread, and each server reply goes
 * through handleMeetingState, while pushed events arrive through MeetingEventListener. Both paths
 * update shared state: the linked-user list and the share, main and full screen uids.
 * refreshStreams then picks high or low remote video streams, and results fan out to listeners
 * through LifeCycleEventSet. release tears everything down and reset nulls meetingModel and
 * deviceHelper, so isReleased guards most later calls; callers must set flags and hangUpReason
 * before release.
 */
package com.zennoria.meeting.call.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.ui.notification.AbstractNotifier;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.audio.AudioFocusControllerFactory;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.utils.CountdownTimer;
import com.zennoria.meeting.call.MeetingCallFactory;
import com.zennoria.meeting.call.control.MeetingControl;
import com.zennoria.meeting.call.control.MeetingEventAdapter;
import com.zennoria.meeting.call.floatball.FloatBallManager;
import com.zennoria.meeting.call.recognize.RecognizeHelper;
import com.zennoria.meeting.call.recognize.RecognizeMessage;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.MeetingStateBean;
import com.zennoria.meeting.call.request.MeetingUserStatusListModel;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.request.ReJoinCtoModel;
import com.zennoria.meeting.call.request.SubtitleSwitchCtoModel;
import com.zennoria.meeting.call.unify.CallMeetingCloseImpl;
import com.zennoria.meeting.sdk.basis.InitOptions;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStreamType;
import com.zennoria.meeting.sdk.basis.manager.VideoViewManager;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Inherits eventHandler, which receives engine callbacks and is released in reset, and
 * providerType, which initMeeting sets for each meeting.
 */
public class CallHelper extends MeetingControl {
    /**
     * Log tag shared by every Logger call in this class and its inner classes.
     */
    private static final String TAG = "i";

    /**
     * Holds the single instance that getInstance creates lazily.
     */
    private static CallHelper instance = null;

    // 初始化 CallHelper 里面的各种实例和变量
    private MeetingCtoModel meetingModel;
    /**
     * Created in initMeeting and nulled by reset; a null value is one of the three signals that
     * isReleased checks.
     */
    private LocalDeviceHelper deviceHelper;
    /**
     * Bound to the model and engine in initMeeting. release calls exitMeeting on it with endFlag,
     * dismissFlag and hangUpReason before reset clears them.
     */
    private MeetingExitHelper statistics = new MeetingExitHelper();
    /**
     * Meeting clock started in initMeeting. Its ticks feed RecordTimeListener, finishRinging moves
     * it through setTimerOffset, and reset stops and nulls it.
     */
    private CountdownTimer timer;
    /**
     * Current linked users. This class writes the list only inside runOnMainThread tasks, and
     * handleMeetingState compares its size with the server's mike count.
     */
    private List<MeetingUserStatusModel> mikeUsers = new ArrayList<>();
    /**
     * reset does not null this field, so the engine outlives release. The next initMeeting
     * releases it before creating a new one.
     */
    private MeetingDeviceControl rtcEngine;
    /**
     * Created for every meeting in initMeeting but started only for subtitle-enabled video
     * meetings; release releases it.
     */
    private RecognizeHelper recognizer;
    /**
     * Subtitle feature flag read from MeetingCallFactory at init; isVideoCall needs this flag and
     * a video meeting.
     */
    private boolean videoEnabled;
    /**
     * Fans out to every registered MeetingListener. reset clears it, so callers notify listeners
     * before calling release.
     */
    private LifeCycleEventSet listenerSet = new LifeCycleEventSet();
    /**
     * Room-scoped event listener that resetListener adds to listenerSet and unregisterListener
     * removes.
     */
    private MeetingEventListener meetingTask;
    /**
     * Holds either the 50-second ring timeout or the 1.5-second no-answer delay;
     * disposeCallTimeout cancels whichever one is pending.
     */
    private io.reactivex.disposables.Disposable callTimeoutSubscription;
    /**
     * Passed, with dismissFlag, to statistics.exitMeeting in release; both are set through the
     * chaining setters and cleared by reset.
     */
    private boolean endFlag = false;
    private boolean dismissFlag = false;
    private String hangUpReason;
    /**
     * True from startCallTimeout until finishRinging; ringTimeout and onUserInvited act only while
     * it is set.
     */
    private boolean ringing;

    /**
     * Interval subscription created by start and disposed by heartbeat on a released meeting, or
     * by release.
     */
    private io.reactivex.disposables.Disposable heartbeatSubscription;
    /**
     * Counts consecutive heartbeats whose local linked-user count differed from the server's. At 2
     * or more, handleMeetingState refetches users, and a successful refetch sets it back to 0.
     */
    private int stateMismatchCount = 0;

    /**
     * Tracks rejoin and calling state. initMeeting starts it with a ReJoinListener, heartbeat and
     * resumeMeeting skip work while it reports calling, and release releases it.
     */
    private RejoinMonitor rejoinMonitor = new RejoinMonitor();

    private String shareScreenUid;   // 分享屏幕人连麦的uid
    private String mainScreenUid;    // 互动大屏uid
    private String fullScreenUid;    // 半屏互动会议全屏显示的人的uid
    private String inviteeUid;   // 电话会议中被邀请人的userId
    /**
     * Latest VideoSize for each uid from onVideoSizeChanged; reset clears it.
     */
    private Map<String, VideoSize> videoSizes = new HashMap<>();

    public static CallHelper getInstance() {
        // Created on first call and kept for the life of the process; release only resets its
        // state.
        if (instance == null)
            instance = new CallHelper();

        return instance;
    }

    /**
     * 返回当前会议的信息
     */
    public MeetingCtoModel getMeetingModel() {
        return meetingModel;
    }

    /**
     * 返回 CallHelper 的 LocalDeviceHelper
     */
    public LocalDeviceHelper getDeviceHelper() {
        return deviceHelper;
    }

    /**
     * 返回当前互动用户的列表
     */
    public List<MeetingUserStatusModel> getMikeUsers() {
        // Returns the live list, not a copy; it is changed on the main thread.
        return mikeUsers;
    }

    /**
     * 设置字幕开关
     */
    public void setSubtitleSwitch(boolean subtitleSwitch) {
        // meetingModel is null after release, so this guard keeps the body from dereferencing it.
        if (isReleased()) return;
        // Only a real change notifies listeners and the recognizer, so repeated heartbeat replies
        // with the same value do nothing.
        if (meetingModel.isSubtitleSwitch() != subtitleSwitch) {
            meetingModel.setSubtitleSwitch(subtitleSwitch);
            listenerSet.onSubtitleSwitchChanged(subtitleSwitch);
            recognizer.onSubtitleSwitchChanged();
        }
    }

    /**
     * True when hostId is non-empty, the meeting is in host mode, and either hostId is the current
     * user or the current user is host. Callers pass the previous host id returned by changeHost,
     * which is null when nothing changed, so an unchanged host gives false.
     */
    private boolean canControlMike(String hostId) {
        return !TextUtils.isEmpty(hostId)
                && meetingModel.isHostMode() && (Me.get().isCurrentMe(hostId) || meetingModel.isHost());
    }

    /**
     * 切换分享屏幕的uid
     */
    private void switchShareScreen(final String newScreenUid) {
        Logger.d(TAG, "addNewScreenUid: ");
        // An empty or unchanged uid returns early, so the current screen is not muted and
        // re-subscribed for nothing.
        if (TextUtils.isEmpty(newScreenUid)
                || TextUtils.equals(newScreenUid, shareScreenUid)) {
            Logger.d(TAG, "addNewScreenUid: equal or empty");
            return;
        }
        // The engine work runs on the main thread. shareScreenUid is read inside the task, so the
        // screen muted is the one current when the task runs.
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Logger.d(TAG, "addNewScreenUid: " + newScreenUid + " | old= " + shareScreenUid);
                if (!TextUtils.isEmpty(shareScreenUid)) {
                    // The steps run in order: mute the old screen, store the new uid so
                    // refreshStreams takes the screen branch (linked users low, screen high), then
                    // start receiving the new screen's video.
                    muteScreenUid(shareScreenUid);
                }
                shareScreenUid = newScreenUid;
                refreshStreams();
                rtcEngine.muteRemoteVideoStream(false, newScreenUid);
            }
        });
    }

    /**
     * 关闭分享的屏幕
     */
    private void muteScreenUid(String oldScreenUid) {
        // Drops the old screen to the low stream, stops its video and closes its view. Callers
        // update shareScreenUid afterwards.
        Logger.d(TAG, "muteOldScreenUid: " + oldScreenUid);
        rtcEngine.setRemoteVideoStreamType(oldScreenUid, VideoStreamType.LOW);// 切换为小流
        rtcEngine.muteRemoteVideoStream(true, oldScreenUid);//停止接收远端的视频码流
        // getInstance() is this object, so this calls the same engine as rtcEngine.
        getInstance().getRtcEngine().closeView(null, oldScreenUid, true);
    }

    /**
     * 被邀请的人加入后停止响铃
     */
    private void onUserInvited(String uid) {
        // Compared with inviteeUid, the first invitee stored by initMeeting. finishRinging(1) sets
        // the timer's remaining time to 1, which is also the floor in setTimerOffset.
        if (isReleased()) return;
        // 仅限电话会议
        if (meetingModel.isPhoneMeeting() && TextUtils.equals(inviteeUid, uid) && ringing) {
            finishRinging(1);
        }
    }

    /**
     * 给不是自己的用户设置大小流
     */
    private void setVideoStream(String uid, VideoStreamType type) {
        // Skips a missing engine, the local user, and empty uids; TextUtils.isEmpty treats null as
        // empty.
        if (rtcEngine != null && !isSelf(uid) && !TextUtils.isEmpty(uid))
            rtcEngine.setRemoteVideoStreamType(uid, type);
    }

    /**
     * 更新互动的用户信息、设置有无声音、画面，并追加数据，重新设置大小流
     */
    private synchronized void updateLinkedUser(
            final String userId, final String uid, final boolean isCon, final int cameraStatus, final int mikeStatus) {
        Logger.d(TAG, "updateLinkedUser: " + Thread.currentThread().getName());
        // Phone meetings keep no linked-user list, so join, leave and status events stop here.
        if (isReleased() || meetingModel.isPhoneMeeting()) {
            Logger.d(TAG, "updateLinkedUser: over or phone");
            return;
        }
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Logger.d(TAG, "updateLinkedUser: "
                        + userId + "|" + uid + "|" + isCon + "|" + cameraStatus + "|" + mikeStatus);
                // indexOf and remove below match entries by MeetingUserStatusModel.equals; the
                // generated model replaces any equal entry.
                MeetingUserStatusModel userStatusModel = MeetingUserStatusModel.generate(userId, uid, cameraStatus, mikeStatus);
                // An existing user is updated in place without re-picking streams. Only a newly
                // added user changes the layout, so refreshStreams runs on add alone.
                if (isCon) {
                    int i = mikeUsers.indexOf(userStatusModel);
                    if (i >= 0) {
                        mikeUsers.set(i, userStatusModel);
                    } else {
                        mikeUsers.add(userStatusModel);
                        refreshStreams();
                    }
                } else {
                    // A leave for a user not in the list also returns before the mute calls below.
                    if (!mikeUsers.remove(userStatusModel)) //　还没有加入 就不刷新
                        return;
                    refreshStreams();
                }
                Logger.d(TAG, "updateLinkedUser: "
                        + uid + " | cameraStatus = " + cameraStatus
                        + " | mikeStatus = " + mikeStatus + " | isCon = " + isCon);
                // For example, isCon true with cameraStatus 0 and mikeStatus 1 mutes video and
                // receives audio. isCon false mutes both streams.
                rtcEngine.muteRemoteVideoStream(!isCon || cameraStatus == 0, uid);
                rtcEngine.muteRemoteAudioStream(!isCon || mikeStatus == 0, uid);
            }
        });
    }

    /**
     * 在主线程中运行某个方法
     */
    private void runOnMainThread(Consumer<String> consumer) {
        // On the main thread the consumer runs at once, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.d(TAG, "switchToThread: from main to main");
            try {
                consumer.accept("");
                Logger.d(TAG, "switchToThread: from main to main success");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "switchToThread: from main to main error,and error is " + e.getMessage());
            }
        }
        Logger.d(TAG, "switchToThread: form " + Thread.currentThread().getName() + " to main");
        // Off the main thread the consumer is queued on the Android main scheduler, so it runs
        // after this method returns; the subscription is not kept.
        Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * 恢复接收互动用户的音视频
     */
    private void muteAllLinkedUsers() {
        // For each linked remote user, unmutes only the streams its model marks as present; the
        // local user and entries not connected to the mike are skipped.
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                for (MeetingUserStatusModel iter : mikeUsers) {
                    if (!iter.isConMike() || iter.isMe()) {
                        continue;
                    }
                    if (iter.isHadAudio()) {
                        rtcEngine.muteRemoteAudioStream(false, iter.getUid());
                    }
                    if (iter.isHadVideo()) {
                        rtcEngine.muteRemoteVideoStream(false, iter.getUid());
                    }
                }
            }
        });
    }

    /**
     * 无人接听时延时结束会议
     */
    private void startNoAnswerTimer() {
        // Observable.timer emits on RxJava's computation scheduler, so this callback does not run
        // on the main thread. It is started after the 50-second ring timeout fires.
        callTimeoutSubscription = Observable.timer(1500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.d(TAG, "accept: ");

                        // 这里需要再次检查
                        if (isReleased()) return;

                        // The reason must be set before destroy(), because release passes it to
                        // the exit statistics and reset then clears it.
                        hangUpReason = "no_answer";

                        // Listeners hear onDestroy(true) before destroy, because reset inside
                        // release clears them.
                        listenerSet.onDestroy(true);
                        destroy();
                    }
                });
    }

    /**
     * Called on each timer tick. If a notification with id KEEP_ID_B is already active it returns;
     * otherwise it starts the meeting service again. Below API 23 the active notifications are not
     * read, so the service start runs on every tick.
     */
    private void checkNotification() {
        if (isReleased()) return;
        NotificationManager notificationManager = (NotificationManager) AppContextHolder.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification s : statusBarNotifications) {
                if (s.getId() == AbstractNotifier.KEEP_ID_B) {
                    return;
                }
            }
        }
        startMeetingService();
    }

    /**
     * 重置 CallHelper 中的各种状态
     */
    private void reset() {
        // Listeners are cleared first, so any notice to them must come before release. rtcEngine
        // and recognizer stay set; the next initMeeting replaces them.
        listenerSet.clear();
        eventHandler.release();

        // With meetingModel and deviceHelper null, isReleased returns true from here on.
        meetingModel = null;
        deviceHelper = null;
        mainScreenUid = null;
        fullScreenUid = null;
        shareScreenUid = null;
        ringing = false;

        this.endFlag = false;
        dismissFlag = false;
        hangUpReason = null;
        stateMismatchCount = 0;

        // Stops the clock so no more ticks reach RecordTimeListener or checkNotification.
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }

        videoSizes.clear();
        // Clears mikeUsers on the main thread like its other writes; when called from another
        // thread the clear happens later.
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                mikeUsers.clear();
            }
        });
    }

    private void disposeHeartbeat() {
        // The field is nulled after dispose, so a second call does nothing and start can set a
        // fresh subscription.
        if (heartbeatSubscription != null) {
            heartbeatSubscription.dispose();
            heartbeatSubscription = null;
        }
    }

    private void disposeCallTimeout() {
        if (callTimeoutSubscription != null) {
            callTimeoutSubscription.dispose();
            callTimeoutSubscription = null;
        }
    }

    /**
     * 发送心跳的操作
     */
    private void heartbeat() {
        // Called every getRate() ms from start on the main thread, and directly from
        // ReJoinListener for phone meetings.
        Logger.d(TAG, "heart: " + Thread.currentThread().getName());

        // A released meeting ends its own polling here.
        if (meetingModel == null || deviceHelper == null) {
            disposeHeartbeat();
            return;
        }
        // Each beat asks for the foreground meeting service again.
        startMeetingService();

        // While the rejoin monitor reports calling, the subtitle query and the state request are
        // skipped for this beat.
        if (rejoinMonitor.isCalling()) {
            return;
        }

        querySubtitle();

        // Reports the mike (isOpened) and camera as 1 or 0. A reply goes to handleMeetingState
        // with needTimeoutQuery true, and any failure other than ServerException is reported as
        // poor network.
        MeetingRequestApi.sendHeartbeat(meetingModel.getRoomId(), meetingModel.getUserInfo().getUid(),
                deviceHelper.isOpened() ? 1 : 0, deviceHelper.isCameraOpen() ? 1 : 0,
                new ErrorToastCallback<MeetingStateBean>(true) {
                    @Override
                    protected void onFail(NetworkException error) {
                        super.onFail(error);
                        if (!(error instanceof ServerException)) {
                            listenerSet.onPoorNetwork();
                        }
                    }

                    @Override
                    protected void onSuccess(MeetingStateBean meetingStateBean) {
                        super.onSuccess(meetingStateBean);
                        handleMeetingState(meetingStateBean, true);
                    }
                });
    }

    /**
     * 向服务器请求字幕开关情况
     */
    private void querySubtitle() {
        // Only subtitle-enabled video meetings ask. Errors stay silent, and a reply of 1 becomes
        // true through setSubtitleSwitch, which ignores unchanged values.
        if (isVideoCall()) {
            MeetingRequestApi.getSubtitleSwitch(getRoomId(),
                    new ErrorToastCallback<SubtitleSwitchCtoModel>() {
                        @Override
                        public boolean isSilent(NetworkException error) {
                            return true;
                        }

                        @Override
                        protected void onSuccess(SubtitleSwitchCtoModel subtitleSwitchCtoModel) {
                            super.onSuccess(subtitleSwitchCtoModel);
                            setSubtitleSwitch(1 == subtitleSwitchCtoModel.getSubtitleSwitch());
                        }
                    });
        }
    }

    /**
     * 关闭分享的屏幕
     */
    private void cleanShareScreen() {
        Logger.d(TAG, "checkAndCleanScreen: ");
        // Does nothing when no screen is shared. Otherwise, on the main thread, it mutes the
        // screen, clears the uid, and refreshStreams falls back to the layout without a screen.
        if (!TextUtils.isEmpty(shareScreenUid)) {
            runOnMainThread(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    muteScreenUid(shareScreenUid);
                    shareScreenUid = null;
                    refreshStreams();
                }
            });
        }
    }

    /**
     * 从服务器重新拉取互动人员列表
     */
    private void refreshMeetingUsers() {
        // Callers are handleMeetingState, updateHostState, applyRemoteMode and ReJoinListener. On
        // success it resets the mismatch counter, rebuilds the linked list through
        // refreshLinkedUsers, then passes the raw list to listeners.
        MeetingRequestApi.getUserStatusList(this.meetingModel.getRoomId(),
                new ErrorToastCallback<MeetingUserStatusListModel>(true) {

            @Override
            protected void onSuccess(MeetingUserStatusListModel meetingUserStatusListModel) {
                super.onSuccess(meetingUserStatusListModel);
                stateMismatchCount = 0;
                refreshLinkedUsers(meetingUserStatusListModel);
                listenerSet.onConMikeChanged(meetingUserStatusListModel.getList());
            }
        });
    }

    /**
     * 设置连麦人员的大小流
     */
    private void refreshStreams() {
        // Decides which remote users get the high or low video stream; the branches below cover
        // the shared-screen layout, the favoured uid, and the linked-user count.
        Logger.d(TAG, "refreshHighLowStream: " + Thread.currentThread().getName());

        if (isReleased()) return;

        // 音频会议没有视频，不需要设置大小流
        if (isAudioMeeting()) return;

        Logger.d(TAG, "refreshHighLowStream: " + mikeUsers.size());

        // With no shared screen, live meetings favour mainScreenUid and video meetings favour
        // fullScreenUid: that uid gets the high stream and other linked users the low one.
        if (TextUtils.isEmpty(shareScreenUid)) {
            String modifyUid = null;// 如果这个id不为空而且不是自己，就设置为大流，其他人为小流
            // 直播模式
            if (this.meetingModel.isLiveMeeting()) {
                Logger.d(TAG, "refreshHighLowStream: 直播会议 主屏 " + mainScreenUid);
                modifyUid = mainScreenUid;
            // 视频会议
            } else if (this.meetingModel.isVideoMeeting()) {
                Logger.d(TAG, "refreshHighLowStream: 视频会议 全屏 " + fullScreenUid);
                modifyUid = fullScreenUid;
            }
            // 全屏的流设置为高流，其他设置为低流
            if (!TextUtils.isEmpty(modifyUid)) {
                // The loop leaves the favoured uid out, and setVideoStream also skips the local
                // user.
                for (MeetingUserStatusModel iter : mikeUsers) {
                    if (!TextUtils.equals(modifyUid, iter.getUid())) {
                        Logger.d(TAG, "refreshHighLowStream: 小屏低分辨率" + iter.getUserId() + "|" + iter.getUid());
                        setVideoStream(iter.getUid(), VideoStreamType.LOW);
                    }
                }
                // The favoured uid is not looked up in mikeUsers, so it gets the high stream even
                // when it is not linked. The isSelf check here is needed because the engine is
                // called directly.
                if (!TextUtils.isEmpty(modifyUid) && !isSelf(modifyUid)) {
                    Logger.d(TAG, "refreshHighLowStream: 高分辨率" + modifyUid);
                    rtcEngine.setRemoteVideoStreamType(modifyUid, VideoStreamType.HIGH);
                }
            } else {
                // With no favoured uid, a count of 4 or fewer gives every linked user the high
                // stream; a fifth user turns all 5 to low.
                if (mikeUsers.size() <= 4) {
                    Logger.d(TAG, "refreshHighLowStream: <=4");
                    for (MeetingUserStatusModel iter : mikeUsers) {
                        Logger.d(TAG, "refreshHighLowStream: high "
                                + iter.getUserId() + "|" + iter.getUid());
                        setVideoStream(iter.getUid(), VideoStreamType.HIGH);
                    }
                } else {
                    Logger.d(TAG, "refreshHighLowStream: >4");
                    for (MeetingUserStatusModel iter : mikeUsers) {
                        setVideoStream(iter.getUid(), VideoStreamType.LOW);
                    }
                }
            }
        } else {
            // With a shared screen, the screen alone is high; linked users and the main and full
            // screen uids drop to low.
            Logger.d(TAG, "refreshHighLowStream: screen");
            for (MeetingUserStatusModel iter : mikeUsers) {
                setVideoStream(iter.getUid(), VideoStreamType.LOW);
            }
            // setVideoStream skips a null or empty main or full screen uid.
            setVideoStream(mainScreenUid, VideoStreamType.LOW);
            setVideoStream(fullScreenUid, VideoStreamType.LOW);
            setVideoStream(shareScreenUid, VideoStreamType.HIGH);
        }

    }

    private void startMeetingService() {
        try {
            // From Android O the foreground-service start is used. Exceptions from either start
            // are only printed, so a failed start does not interrupt the caller.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppContextHolder.getApplication().startForegroundService(new Intent(AppContextHolder.getApplication(),
                        MeetingService.class));
            } else {
                AppContextHolder.getApplication().startService(new Intent(AppContextHolder.getApplication(),
                        MeetingService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopMeetingService() {
        try {
            // Called from release; exceptions are only printed.
            AppContextHolder.getApplication().stopService(new Intent(AppContextHolder.getApplication(),
                    MeetingService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新创建一个新的 Listener
     */
    private void resetListener() {
        //注销老的Task
        unregisterListener();
        //注册新的Task
        meetingTask = new MeetingEventListener(meetingModel.getRoomId());
        // The new listener is scoped to the current room id, so initMeeting calls resetListener
        // only after meetingModel is set.
        addListener(meetingTask);
    }

    /**
     * 注销会议消息监听
     */
    private void unregisterListener() {
        // Called from release before reset also clears listenerSet.
        if (this.meetingTask != null) {
            removeListener(this.meetingTask);
            this.meetingTask = null;
        }
    }

    /**
     * 更改主持人
     */
    private String changeHost(String newHostUid, boolean needMuteMike, int control) {
        // Returns the previous host id when the host really changed. It returns null when released
        // or unchanged, and callers pass that value to canControlMike.
        if (isReleased()) return null;
        if (TextUtils.equals(meetingModel.getHostUserId(), newHostUid)) return null;

        String hostId = meetingModel.getHostUserId();
        meetingModel.setHostUserId(newHostUid);
        // If isMyHostMode holds after the change, the local link is marked pending.
        if (meetingModel.isMyHostMode()) {
            deviceHelper.setLinkPending(true);
        }
        listenerSet.hostChanged(hostId, newHostUid, needMuteMike, control);
        return hostId;
    }

    private void ringTimeout(long timeOffset) {
        if (isReleased()) return;
        // Only a positive server duration ends ringing, and that duration becomes the timer
        // offset. For example, a duration of 12000 while ringing calls finishRinging(12000).
        if (timeOffset > 0 && ringing) {
            finishRinging(timeOffset);
        }
    }

    /**
     * 停止响铃
     */
    private void finishRinging(long timeOffset) {
        // Cancels any pending ring or no-answer timer, stops the ring effect and lets remote audio
        // through. It then syncs the clock and notifies listeners with true; the ring-timeout path
        // in startCallTimeout passes false.
        disposeCallTimeout();
        rtcEngine.getAudioEffectManager().stopAllEffects();
        rtcEngine.muteAllRemoteAudioStreams(false);
        // setTimerOffset floors the value at 1, so 0 becomes 1.
        setTimerOffset(timeOffset);
        ringing = false;
        listenerSet.onCallRingFinish(true);
    }

    /**
     * 改变会议的模式
     */
    private boolean changeMode(int mode) {
        // Returns true only when the mode really changed, which makes handleMeetingState and
        // applyRemoteMode refetch users.
        if (isReleased()) return false;
        if (meetingModel.getMode() == mode) return false;

        meetingModel.setMode(mode);
        // Entering host mode marks the link pending only when the current user is host. Leaving it
        // clears the pending state and the apply time.
        if (meetingModel.isHostMode()) {
            if (meetingModel.isHost()) {
                deviceHelper.setLinkPending(true);
            }
        } else {
            deviceHelper.setLinkPending(false);
            deviceHelper.resetApplyTime();
        }

        listenerSet.onModeChanged(mode);
        return true;
    }

    /**
     * 设置挂断的原因
     */
    public void setHangUpReason(String hangUpReason) {
        this.hangUpReason = hangUpReason;
    }

    /**
     * 设置会议标题
     */
    public void setTitle(String title) {
        // Needs an active meeting, because meetingModel is null after release.
        meetingModel.setTitle(title);
        listenerSet.onTitleChanged(title);
    }

    /**
     * 更新主屏的uid
     */
    public void updateMainScreenUid(final String mainUid) {
        Logger.d(TAG, "updateMainUid: ");
        // An empty or unchanged uid returns early.
        if (TextUtils.isEmpty(mainUid)
                || TextUtils.equals(mainUid, mainScreenUid)) {
            Logger.d(TAG, "updateMainUid: equal or empty");
            return;
        }
        // Unlike switchShareScreen, the field is written on the caller's thread right away. The
        // main-thread task then re-picks streams and, unless the main screen is the local user,
        // receives its video and audio.
        mainScreenUid = mainUid;
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Logger.d(TAG, "updateMainUid: " + mainUid + " | old= " + mainScreenUid);
                refreshStreams();
                // 主屏不是自己时，接收其音视频
                if (!isSelf(mainScreenUid)) {
                    rtcEngine.muteRemoteVideoStream(false, mainUid);
                    rtcEngine.muteRemoteAudioStream(false, mainUid);
                }
            }
        });
    }

    /**
     * 更新全屏的uid
     */
    public void updateFullScreenUid(String fullUid) {
        Logger.d(TAG, "updateFullUid: ");
        // An empty uid is accepted while one is set, which clears the full-screen choice; only
        // both empty or equal uids return early. For example, "a" followed by null clears the
        // field and re-picks streams.
        if (TextUtils.isEmpty(fullUid) && TextUtils.isEmpty(fullScreenUid)) {
            Logger.d(TAG, "updateFullUid: two is empty");
            return;
        }

        if (TextUtils.equals(fullUid, fullScreenUid)) {
            Logger.d(TAG, "updateFullUid: equal uid");
            return;
        }

        Logger.d(TAG, "updateFullUid: from " + fullScreenUid + " to " + fullUid);
        fullScreenUid = fullUid;
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                refreshStreams();
            }
        });
    }

    /**
     * 获取视频格子的大小信息
     */
    public VideoSize getVideoSize(String uid) {
        // Null when no size has been reported for the uid, or after reset.
        return videoSizes.get(uid);
    }

    /**
     * 查看传过来的uid是不是登录的uid
     */
    public boolean isSelf(String uid) {
        // Matches either the engine's local uid or the model's uid for the local user, and returns
        // false once released.
        if (isReleased()) return false;
        if (TextUtils.equals(rtcEngine.getLocalUid(), uid)) {
            return true;
        }
        return TextUtils.equals(meetingModel.getUserInfo().getUid(), uid);
    }

    /**
     * 如果uid是自己，替换为引擎中自己的uid
     */
    public String resolveUid(String uid) {
        // For example, the model's uid for the local user comes back as rtcEngine.getLocalUid().
        // Other uids, and any uid after release, come back unchanged.
        if (isSelf(uid)) {
            if (rtcEngine != null) {
                uid = rtcEngine.getLocalUid();
            }
        }

        return uid;
    }

    /**
     * 是否不是自己
     */
    public boolean isOther(String uid) {
        return !isSelf(uid);
    }

    /**
     * 初始化会议，同一房间且已初始化时直接返回当前的 MeetingCtoModel
     */
    public MeetingCtoModel initMeeting(MeetingCtoModel meetingModel) {
        // The same room with an engine present returns the stored model and ignores the argument,
        // so a repeat call does not rebuild anything. Otherwise state is reset before the new
        // model is stored.
        if (this.meetingModel != null && TextUtils.equals(this.meetingModel.getRoomId(), meetingModel.getRoomId()) && rtcEngine != null) {
            return this.meetingModel;
        }
        // 先将CallHelper重置到初始状态
        reset();

        // The audio focus taken here is released in release.
        AudioFocusControllerFactory.createController().requestFocus();

        this.meetingModel = meetingModel;

        // isVideoCall reads this flag and meetingModel, so this line and the subtitleEnabled
        // option must stay after the model assignment.
        videoEnabled = MeetingCallFactory.INSTANCE.isMeetingSubtitlesEnabled();
        InitOptions initOptions = new InitOptions(AppContextHolder.getApplication());
        initOptions.appId = this.meetingModel.getSdk().getAppId();
        initOptions.logDir = FileDirUtil.getDataDir();
        initOptions.subtitleEnabled = isVideoCall();
        initOptions.appKey = "YOUR_APP_KEY";
        initOptions.meetingType = this.meetingModel.getMeetingType();

        // The engine survives release, so the previous engine is released only here.
        if (rtcEngine != null) {
            rtcEngine.release();
        }

        providerType = this.meetingModel.getSdk().getProviderType();
        rtcEngine = VideoViewManager.getInstance()
                .createEngine(providerType, initOptions);

        statistics.bind(this.meetingModel, rtcEngine);

        // Room config is 0 for phone meetings and 1 otherwise; isContainVideo is passed as the
        // second argument.
        rtcEngine.setMeetingRoomConfig(this.meetingModel.isPhoneMeeting() ? 0 : 1, this.meetingModel.isContainVideo());

        rtcEngine.setCallback(eventHandler);
        rtcEngine.enableMike(true);
        // Phone meetings start with the mike enabled and the camera disabled; other meetings
        // enable both.
        if (this.meetingModel.isPhoneMeeting()) {
            rtcEngine.enableCamera(false);
        } else {
            rtcEngine.enableCamera(true);
        }
        // Phone calls do not default to the speakerphone, while other meetings do; deviceHelper
        // records the same choice.
        boolean defaultSpeaker = !this.meetingModel.isPhoneMeeting();
        rtcEngine.setDefaultAudioRouteToSpeakerphone(defaultSpeaker);

        deviceHelper = new LocalDeviceHelper(this.meetingModel.getRoomId(), this.meetingModel.getUserInfo().getUid(), rtcEngine, this.meetingModel);
        deviceHelper.setSpeakerphoneFlag(defaultSpeaker);
        // Meetings where isMyHostMode holds start with the link pending, as changeHost does.
        if (meetingModel.isMyHostMode()) {
            deviceHelper.setLinkPending(true);
        }

        timer = new CountdownTimer();
        timer.setListener(new RecordTimeListener());
        // Phone meetings start the clock at 0, and others at the time since getLocalCreateTime.
        // For example, a meeting created 90000 ms ago calls start(90000).
        timer.start(meetingModel.isPhoneMeeting() ? 0 : System.currentTimeMillis() - meetingModel.getLocalCreateTime());

        // Only the first invitee is tracked, for stopping the ring when that user joins.
        if (meetingModel.isPhoneMeeting() && meetingModel.getInviteeUserIds().size() > 0) {
            inviteeUid = meetingModel.getInviteeUserIds().get(0);
        }
        // Registers the room listener and marks this meeting as current in MeetingCreatorFactory;
        // destroy clears that mark.
        resetListener();
        MeetingCreatorFactory.getInstance().setCurrentMeeting(new CallMeetingCloseImpl());
        startMeetingService();

        // The monitor gets the phone flag and calls back into ReJoinListener.
        rejoinMonitor.start(this.meetingModel.getRoomId(),
                deviceHelper, new ReJoinListener(), this.meetingModel.isPhoneMeeting());

        recognizer = new RecognizeHelper(meetingModel, rtcEngine);
        // Recognition starts only for subtitle-enabled video meetings. The helper is created in
        // every case, so release always has one to release.
        if (isVideoCall()) {
            recognizer.setListener(new RecognizeCallback());
            recognizer.start();
            Logger.d(TAG, "setMeetingCtoModel: &&&");
        }
        return this.meetingModel;
    }

    /**
     * 根据会议状态更新当前会议
     */
    public void handleMeetingState(MeetingStateBean meetingStateModel, boolean needTimeoutQuery) {
        // Called from heartbeat replies and from rejoin success.
        if (isReleased()) return;

        if (meetingStateModel.isEnd()) {
            // endFlag is set and listeners are notified before release(), because its reset()
            // clears both.
            setEndFlag(true);
            listenerSet.onDestroy(false);
            release();
            return;
        }

        // 这里电话要考虑响铃超时的情况
        if (meetingModel.isPhoneMeeting()) {
            ringTimeout(meetingStateModel.getDuration());
            return;
        }

        // 再其他情况下才需要分发事件
        String hostUid = changeHost(meetingStateModel.getHostId(), false, 0);

        boolean reloadMike = changeMode(meetingStateModel.getMode());

        reloadMike = reloadMike || canControlMike(hostUid);

        // 如果是视频会议
        if (meetingModel.isContainVideo()) {
            // Both the share user id and the share uid must be present to keep or switch the
            // screen; if either is missing, the screen is cleared.
            if (TextUtils.isEmpty(meetingStateModel.getShareScreenUserId())
                    || TextUtils.isEmpty(meetingStateModel.getShareScreenUid())) {
                Logger.d(TAG, "parseMeetingState: mute screen uid");
                cleanShareScreen();
            } else {
                Logger.d(TAG, "parseMeetingState: update screen uid");
                switchShareScreen(meetingStateModel.getShareScreenUid());
            }
            if (meetingModel.isLiveMeeting()) {
                // Only live meetings take the main screen from the heartbeat.
                updateMainScreenUid(meetingStateModel.getMainScreenUid());
            }
        }

        //检查人数信息是否一致，连续两次不一致才认为有问题
        if (meetingStateModel.getMikeCount() < 0 || mikeUsers.size() == meetingStateModel.getMikeCount()) {
            stateMismatchCount = 0;
        } else {
            stateMismatchCount++;
        }
        //模式或主持人变化、或人数连续不一致时，调用接口获取用户
        if (!reloadMike && stateMismatchCount < 2) {
            listenerSet.onMeetingStateUpdate(meetingStateModel, false);
        } else {
            listenerSet.onMeetingStateUpdate(meetingStateModel, true);
            refreshMeetingUsers();
        }
    }

    /**
     * 重新刷新互动人员的数据
     */
    public void refreshLinkedUsers(final MeetingUserStatusListModel meetingUserStatusListModel) {
        // Replaces the whole linked list with the server's.
        Logger.d(TAG, "refreshLinkedUser: " + Thread.currentThread().getName());
        if (isReleased() || meetingModel.isPhoneMeeting()) {
            Logger.d(TAG, "refreshLinkedUser: over or phone");
            return;
        }
        // The list is copied on the calling thread, so the main-thread task works on a fixed
        // snapshot.
        final List<MeetingUserStatusModel> newUsers = new ArrayList<>(meetingUserStatusListModel.getList());
        runOnMainThread(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Logger.d(TAG, "refreshLinkedUser: ");

                // Users missing from the new list are muted before the list is swapped.
                List<MeetingUserStatusModel> muteList = new ArrayList<>(mikeUsers);
                muteList.removeAll(newUsers); // 找出已不在新列表中的用户
                for (MeetingUserStatusModel iter : muteList) {
                    Logger.d(TAG, "refreshLinkedUser: mute old data " + iter.getUid());
                    rtcEngine.muteRemoteAudioStream(true, iter.getUid());
                    rtcEngine.muteRemoteVideoStream(true, iter.getUid());
                }
                // A shared screen that differs from the server's stops its video; the new screen
                // is unmuted after refreshStreams.
                if (shareScreenUid != null && !TextUtils.equals(meetingUserStatusListModel.getShareScreenUid(), shareScreenUid)) {
                    rtcEngine.muteRemoteVideoStream(true, shareScreenUid);
                }
                // The list, share uid and main uid are replaced before refreshStreams, so the
                // stream choice uses the server's values.
                mikeUsers.clear();
                mikeUsers.addAll(newUsers);
                shareScreenUid = meetingUserStatusListModel.getShareScreenUid();
                mainScreenUid = meetingUserStatusListModel.getMainScreenUid();
                //设置大小流
                refreshStreams();

                // 接收分享屏幕的视频流
                if (!TextUtils.isEmpty(shareScreenUid)) {
                    rtcEngine.muteRemoteVideoStream(false, shareScreenUid);
                }
                // Sets receive state for each remote user from its audio and video flags, skipping
                // the local user, and records whether the local user is still listed.
                boolean selfInMeeting = false;
                for (MeetingUserStatusModel iter : mikeUsers) {
                    if (!isSelf(iter.getUid())) {
                        Logger.d(TAG, "refreshLinkedUser: mute new data "
                                + iter.getUid() + "|" + iter.isHadVideo() + "|" + iter.isHadAudio());

                        // true即不接收来自此远端用户的视频数据。
                        rtcEngine.muteRemoteVideoStream(!iter.isHadVideo(), iter.getUid());
                        rtcEngine.muteRemoteAudioStream(!iter.isHadAudio(), iter.getUid());
                    } else {
                        selfInMeeting = true;
                    }
                }
                MeetingCtoModel meetingCtoModel = meetingModel;
                // If the local user is still listed in host mode but not connected, the link is
                // marked pending and listeners are told. If it is no longer listed, refreshDevice
                // disconnects it when connected.
                if (selfInMeeting) {
                    // 自己还在互动列表，同步一下是否已连接
                    if (meetingCtoModel.isHostMode()) {
                        if (!deviceHelper.isConnected()) {
                            deviceHelper.setLinkPending(true);
                            listenerSet.onDeviceUpdated();
                        }
                    }
                } else {
                    // 列表里已经没有自己了，连接中的需要被断开
                    if (!meetingCtoModel.isPhoneMeeting()) {
                        refreshDevice();
                    }
                }
            }
        });
    }

    /**
     * 添加一个通讯事件监听者
     */
    public void addListener(MeetingListener listener) {
        listenerSet.add(listener);
    }

    /**
     * 更新主控状态
     */
    public void updateHostState(String newHostId, boolean needMuteMike, int control) {
        // Users are refetched only when the host changed and canControlMike holds for the previous
        // host.
        String hostId = changeHost(newHostId, needMuteMike, control);
        boolean selfManage = canControlMike(hostId);
        //重新获取互动人员
        if (selfManage) {
            refreshMeetingUsers();
        }
    }

    /**
     * 是否正在重入会上的阻塞中
     */
    public boolean isRejoining() {
        if (isReleased()) return false;
        return rejoinMonitor.isLocalCalling();
    }

    /**
     * 判断当前会议是否是开启了字幕的视频会议
     */
    public boolean isVideoCall() {
        // Null-safe, so it can be called after release, when it returns false.
        return videoEnabled && meetingModel != null && meetingModel.isVideoMeeting();
    }

    public boolean isRinging() {
        return ringing;
    }

    public MeetingDeviceControl getRtcEngine() {
        return rtcEngine;
    }

    public String getCurrentUid() {
        // Falls back to the engine's uid after release, since the engine outlives it, and to "0"
        // before any engine exists.
        if (meetingModel != null) {
            return meetingModel.getUserInfo().getUid();
        } else if (rtcEngine != null) {
            return rtcEngine.getLocalUid();
        } else {
            return "0";
        }
    }

    /**
     * 开始响铃超时的计时
     */
    public void startCallTimeout() {
        // Marks ringing and replaces any pending timeout. After 50 s without finishRinging, the
        // ring effect stops, listeners get onCallRingFinish(false), and 1.5 s later the meeting is
        // destroyed with reason no_answer.
        ringing = true;
        disposeCallTimeout();

        callTimeoutSubscription = Observable.timer(50, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.d(TAG, "accept: ");

                        if (isReleased()) return;

                        // 拨号完成 去掉拨号声音
                        rtcEngine.getAudioEffectManager().stopAllEffects();
                        listenerSet.onCallRingFinish(false);
                        startNoAnswerTimer();
                    }
                });
    }

    /**
     * 取得当前的观众角色类型
     */
    public int getAudienceRoleType() {
        // Returns 1 only for provider type 1 in a non-live meeting; it returns 2 otherwise,
        // including before init and after release.
        if (meetingModel != null && meetingModel.getSdk().getProviderType() == 1 && !meetingModel.isLiveMeeting()) {
            Logger.d(TAG, "getAudienceRoleType: ROLE_TYPE_MASTER");
            return 1;
        } else {
            Logger.d(TAG, "getAudienceRoleType: ROLE_TYPE_AUDIENCE");
            return 2;
        }
    }

    /**
     * 终结当前通讯，并被迫销毁所有资源
     */
    public void forceDestroy() {
        // Both flags are set before destroy, so release reports them to the exit statistics.
        setDismissFlag(true).setEndFlag(true).destroy();
    }

    /**
     * 会议关闭
     */
    public void release() {
        // Timers stop first, then the recognizer, statistics, service, audio focus, room listener,
        // rejoin monitor and devices are released before reset clears state.
        disposeHeartbeat();
        disposeCallTimeout();

        if (recognizer != null) {
            recognizer.release();
        }
        // Must come before reset, which clears endFlag, dismissFlag and hangUpReason.
        statistics.exitMeeting(endFlag, dismissFlag, hangUpReason);
        stopMeetingService();
        AudioFocusControllerFactory.createController().release();
        unregisterListener();
        rejoinMonitor.release();
        if (deviceHelper != null) {
            deviceHelper.release();
        }
        // After reset, isReleased is true; resetEngineFlags still works because reset keeps
        // rtcEngine.
        reset();
        // 重置引擎的本地音视频状态
        resetEngineFlags();
        // The notification canceled here is the one checkNotification looks for on each tick.
        NotifyManager.getInstance().cancelNotification(AbstractNotifier.KEEP_ID_B);
        //小窗 事件取消处理
        FloatBallManager.getInstance().dismiss();
    }

    public void resetEngineFlags() {
        // Disables and mutes the local mike and camera; does nothing when no engine was ever
        // created.
        if (rtcEngine != null) {
            rtcEngine.enableMike(false);
            rtcEngine.enableCamera(false);
            rtcEngine.muteMike(true);
            rtcEngine.muteCamera(true);
        }
    }

    /**
     * 设备已经被监测到变更了
     */
    public void notifyDeviceUpdated() {
        listenerSet.onDeviceUpdated();
    }

    /**
     * 会议被转移
     */
    public void notifyTransfer() {
        listenerSet.onFinishByTransfer();
    }

    public String getFullScreenUid() {
        return fullScreenUid;
    }

    /**
     * 已连接时断开并重置设备
     */
    public void refreshDevice() {
        if (isReleased()) return;
        // Does nothing unless the device is connected; otherwise it resets all devices and
        // notifies listeners.
        if (deviceHelper.isConnected()) {
            deviceHelper.resetAllDevices();
            listenerSet.onDeviceUpdated();
        }
    }

    /**
     * 会议的时间计时器
     */
    public String getRecordTime() {
        // Empty before init and after release, because reset nulls the timer.
        return timer == null ? "" : timer.getFormattedTime();
    }

    /**
     * 当前会议引擎暂停，先暂停接收远端数据
     */
    public void pauseEngine() {
        if (isReleased()) return;
        // Only remote video is muted; remote audio keeps playing.
        if (rtcEngine != null)
            rtcEngine.muteAllRemoteVideoStreams(true);
    }

    public void resumeMeeting() {
        // 当前会议恢复
        if (isReleased()) return;
        // 如果不在重入上，正常的恢复流程
        if (!rejoinMonitor.isCalling()) {
            rtcEngine.muteAllRemoteVideoStreams(false);
            deviceHelper.resume();
        }
        startMeetingService();
    }

    public void onForeground() {
        if (isReleased()) return;

        // Tells the rejoin monitor a remote call ended, then receives linked users' media again
        // and resumes devices.
        rejoinMonitor.onRemoteCallEnded();
        muteAllLinkedUsers();
        deviceHelper.resume();
    }

    /**
     * 获取当前用户的userid
     */
    public String getUserId() {
        if (isReleased()) {
            return "";
        }
        return meetingModel.getUserInfo().getUserId();
    }

    /**
     * 检查是否已经释放
     */
    public boolean isReleased() {
        // Any of the three nulls counts as released. reset nulls meetingModel and deviceHelper,
        // while rtcEngine is null only before the first initMeeting.
        return meetingModel == null || deviceHelper == null || rtcEngine == null;
    }

    public void removeListener(MeetingListener listener) {
        listenerSet.remove(listener);
    }

    public void onHostChangedBySelf(String oldHostId, String newHostId) {
        // Needs an active meeting. In host mode the local device is disconnected first, and
        // listeners hear of the change before updateHostState applies it and may refetch users.
        if (meetingModel.isHostMode()) {
            refreshDevice();
        }
        listenerSet.onHostChangedByMySelf(oldHostId, newHostId);
        updateHostState(newHostId, false, 0);
    }

    public void setTimerOffset(long offset) {
        if (timer != null) {
            // Offsets below 1 become 1; for example, -5 gives 1.
            timer.setRemainingTime(Math.max(offset, 1));
        }
    }

    /**
     * 销毁所有的资源
     */
    public void destroy() {
        // Unlike release, this also clears the current meeting in MeetingCreatorFactory.
        release();
        MeetingCreatorFactory.getInstance().clearCurrentMeeting();
    }

    /**
     * 获取当前主持人的userid
     */
    public String getHostUserId() {
        if (isReleased()) return "";
        return meetingModel.getHostUserId();
    }

    /**
     * 获取当前的会议房间id
     */
    public String getRoomId() {
        if (isReleased()) return "";
        return meetingModel.getRoomId();
    }

    /**
     * 获取时间差
     */
    public long getTimeDelay() {
        // Needs an active meeting, because meetingModel is null after release.
        return meetingModel.getTimeDelay();
    }

    /**
     * 是否是音频会议
     */
    public boolean isAudioMeeting() {
        if (isReleased()) return false;
        return meetingModel.isAudioMeeting();
    }


    /**
     * 是否正在重连中
     */
    public boolean isCalling() {
        if (isReleased()) return false;
        return rejoinMonitor.isCalling();
    }

    /**
     * 查看自己是不是会议主持人
     */
    public boolean isHost() {
        if (isReleased()) return false;
        return Me.get().isCurrentMe(meetingModel.getHostUserId());
    }

    /**
     * 查看是不是会议主持人
     */
    public boolean isHost(String uid) {
        if (isReleased()) return false;
        return TextUtils.equals(uid, meetingModel.getHostUserId());
    }

    /**
     * 如果userId是自己，返回true
     */
    public boolean isHostOrSelf(String uid) {
        // True when uid is the current user according to Me, or, while a meeting is active, equals
        // the model's user id.
        if (Me.get().isCurrentMe(uid)) return true;
        return meetingModel != null && TextUtils.equals(uid, meetingModel.getUserInfo().getUserId());
    }

    public void applyRemoteMode(int mode) {
        // Users are refetched only when the mode really changed.
        if (changeMode(mode)) {
            refreshMeetingUsers();
        }
    }

    public CallHelper setEndFlag(boolean endFlag) {
        // Returns this so forceDestroy can chain setDismissFlag, setEndFlag and destroy.
        this.endFlag = endFlag;
        return this;
    }

    public CallHelper setDismissFlag(boolean dismissFlag) {
        this.dismissFlag = dismissFlag;
        return this;
    }

    /**
     * 开始，启用心跳的rx订阅
     */
    public void start() {
        Logger.d(TAG, "start: ");
        if (isReleased()) return;

        // Any previous subscription is disposed first, so calling start twice keeps one heartbeat;
        // initMeeting must have run, or the guard above returns.
        disposeHeartbeat();
        querySubtitle();
        // First beat after 2000 ms, then every getRate() ms. Ticks move to the main thread, so
        // heartbeat and its state updates run there.
        heartbeatSubscription = Flowable.interval(2000, meetingModel.getSdk().getRate(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        heartbeat();
                    }
                });
    }

    /**
     * 会议消息的事件处理
     */
    private class MeetingEventListener extends MeetingEventAdapter {

        /**
         * Scoped to one room id. Each override calls super first, then updates CallHelper state.
         */
        private MeetingEventListener(String roomId) {
            super(roomId);
        }

        @Override
        public void onUserJoined(String timer, String joinedUserId, String joinedUid) {
            // onUserInvited compares joinedUserId with the stored invitee id.
            super.onUserJoined(timer, joinedUserId, joinedUid);
            // 被邀请人进入会议时停止响铃
            onUserInvited(joinedUserId);
        }

        @Override
        public void onShareScreenQuit(String timer, String userId, String uid, String screenUid) {
            super.onShareScreenQuit(timer, userId, uid, screenUid);

            Logger.d(TAG, "onShareScreenQuit: ");
            cleanShareScreen();
        }

        @Override
        public void onShareScreen(String timer, String controllerUid, String screenUid) {
            super.onShareScreen(timer, controllerUid, screenUid);

            Logger.d(TAG, "onShareScreen: " + screenUid);

            switchShareScreen(screenUid);

            // A new share screen clears the pending connect; a file share sets it only when the
            // sharer is the current user.
            deviceHelper.setPendingConnect(false);
        }

        @Override
        public void onShareFileQuit(String timer, String userId, String uid, String fileId) {
            super.onShareFileQuit(timer, userId, uid, fileId);
            deviceHelper.setPendingConnect(false);
        }

        @Override
        public void onShareFile(String timer, String userId, String uid, int fileType) {
            super.onShareFile(timer, userId, uid, fileType);
            Logger.d(TAG, "onShareFile: ");
            cleanShareScreen();
            deviceHelper.setPendingConnect(isHostOrSelf(userId));
        }

        @Override
        public void onUserLeaved(String timer, String userId, String uid) {
            super.onUserLeaved(timer, userId, uid);
            // Treated as a disconnect with camera and mike at 0, so the user is removed and muted.
            updateLinkedUser(userId, uid, false, 0, 0);
        }

        @Override
        public void onUserConMikeChanged(
                String timer, String userId, String uid, int mikeState, int cameraStatus, int mikeStatus, int orderNum) {
            super.onUserConMikeChanged(timer, userId, uid, mikeState, cameraStatus, mikeStatus, orderNum);
            onUserInvited(userId);
            // onUserInvited runs for every event. Only valid con-mike states update the list, and
            // isConMike decides between add and remove.
            if (MeetingUserStatusModel.isValidConMikeStatus(mikeState)) {
                updateLinkedUser(userId, uid, MeetingUserStatusModel.isConMike(mikeState), cameraStatus, mikeStatus);
            }
        }

        @Override
        public void onSubtitleSwitchChanged(String timer, boolean valid) {
            super.onSubtitleSwitchChanged(timer, valid);
            setSubtitleSwitch(valid);
        }

        @Override
        public void onDestroy(String timer) {
            super.onDestroy(timer);

            // endFlag is set before release so it reaches the exit statistics. Listeners are told
            // first because reset clears them.
            setEndFlag(true);
            listenerSet.onDestroy(false);

            release();
        }

        @Override
        public void onModeChanged(String timer, int mode) {
            super.onModeChanged(timer, mode);
            // A mode change from the server takes the same path as applyRemoteMode.
            applyRemoteMode(mode);
        }

        @Override
        public void onMicrophoneEnabled(boolean enabled) {
            super.onMicrophoneEnabled(enabled);
            // Only a disable reaches the recognizer.
            if (!enabled && recognizer != null) {
                recognizer.onRecordStopped();
            }
        }

        @Override
        public void onInviteConMike(String timer) {
            super.onInviteConMike(timer);
            // An already connected user ignores invites. handleNetworkRecovery's result is passed
            // on as the third argument.
            if (deviceHelper.isConnected()) {
                return; // 不需要处理
            }
            boolean enabled = deviceHelper.handleNetworkRecovery(true);
            listenerSet.onApplyChanged(true, true, enabled);
        }

        @Override
        public void onAgreeApplyMike(String timer) {
            super.onAgreeApplyMike(timer);
            // Same as an invite, except the second argument to onApplyChanged is false.
            if (deviceHelper.isConnected()) {
                return; // 不需要处理
            }
            boolean enabled = deviceHelper.handleNetworkRecovery(true);
            listenerSet.onApplyChanged(true, false, enabled);
        }

        @Override
        public void onDisagreeApplyMike(String timer) {
            super.onDisagreeApplyMike(timer);
            if (deviceHelper.isConnected()) {
                return; // 不需要处理
            }
            // A refusal passes false to handleNetworkRecovery and ignores its result.
            deviceHelper.handleNetworkRecovery(false);
            listenerSet.onApplyChanged(false, false, false);
        }

        @Override
        public void onKickConMike(String timer) {
            super.onKickConMike(timer);
            // Only a connected user is reset and reported.
            if (deviceHelper.isConnected()) {
                deviceHelper.resetAllDevices();
                listenerSet.onApplyChanged(false, true, false);
            }
        }

        @Override
        public void onKickedByHost(String timer, String msg) {
            super.onKickedByHost(timer, msg);
            // endFlag and the listener call come before release for the same reason as in
            // onDestroy.
            setEndFlag(true);
            listenerSet.kickByHost(msg);
            release();
        }

        @Override
        public void onMuteByHost(
                String timer, String userId, boolean muteCamera, boolean muteMike, boolean showTip) {
            super.onMuteByHost(timer, userId, muteCamera, muteMike, showTip);
            // Only devices that are open are closed and reported, so a repeated mute event
            // notifies once.
            if (muteMike && deviceHelper.isDeviceOpen()) {
                deviceHelper.closeMike();
                listenerSet.muteMike(true, userId, showTip);
            }
            if (muteCamera && deviceHelper.isCameraOpen()) {
                deviceHelper.closeCamera();
                listenerSet.muteCamera(true, userId);
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            super.onVideoSizeChanged(videoSize);
            // Keyed by the size's uid; a later size for the same uid replaces the earlier one.
            videoSizes.put(videoSize.getUid(), videoSize);
        }

        @Override
        public void onAudioRouteChanged(int audioRouteStatus) {
            super.onAudioRouteChanged(audioRouteStatus);
            Logger.d(TAG, "onAudioRouteChanged: " + audioRouteStatus);
            // Route statuses 0, 2 and 5 lock the mike; any other value unlocks it.
            boolean mute = audioRouteStatus == 0 || audioRouteStatus == 2 || audioRouteStatus == 5;
            applyAudioRoute(mute);

        }

        private void applyAudioRoute(boolean mute) {
            // Acts only when the lock state changes, because isMikeLocked() == !mute means the
            // current lock differs from the wanted one. For example, locked with mute false
            // unlocks and notifies; locked with mute true does nothing.
            if (deviceHelper.isMikeLocked() == !mute) {
                deviceHelper.setMikeLocked(mute);
                listenerSet.audioRouteChanged(mute);
            }
        }

        @Override
        public void onReject(String timer, String from) {
            super.onReject(timer, from);
            // Unlike onDestroy, endFlag is left as it is and listeners get no onDestroy before
            // release.
            if (isReleased()) return;
            rtcEngine.getAudioEffectManager().stopAllEffects();

            // 拒绝后销毁小窗
            FloatBallManager.getInstance().dismiss();
            release();
        }

        @Override
        public void onMainScreenChanged(String timer, String controllerUserId, String controllerUid, int screenType) {
            super.onMainScreenChanged(timer, controllerUserId, controllerUid, screenType);
            // The controller uid becomes the main screen uid.
            updateMainScreenUid(controllerUid);
        }

        @Override
        public void onHostChanged(String timer, String reason, String oldHost, int control) {
            super.onHostChanged(timer, reason, oldHost, control);
            // Passes the event's oldHost value to updateHostState as the host id, with
            // needMuteMike true.
            updateHostState(oldHost, true, control);
        }
    }

    /**
     * 记录时间的监听器
     */
    private class RecordTimeListener extends CountdownTimer.EmptyCountdownListener {
        @Override
        public void onStart(long totalTime, String formattedTime) {
            super.onStart(totalTime, formattedTime);
            // onStart only records the time, while each tick also runs checkNotification.
            recordTime(formattedTime);
        }

        @Override
        public void onTick(long remainingTime, String formattedTime) {
            super.onTick(remainingTime, formattedTime);
            recordTime(formattedTime);
            checkNotification();
        }

        private void recordTime(String formattedTime) {
            listenerSet.recordTime(formattedTime);
        }

    }

    /**
     * 会议重入的监听器
     */
    private class ReJoinListener implements RejoinMonitor.RejoinCallback {

        @Override
        public boolean isRejoinBlocked() {
            // Returning true blocks the rejoin. Released meetings block it; phone meetings block
            // it too and instead refetch users and send one heartbeat now.
            if (isReleased()) return true;
            // 电话会议直接刷新人员并发送心跳
            if (meetingModel.isPhoneMeeting()) {
                refreshMeetingUsers();
                heartbeat();
                return true;
            }

            return false;
        }

        @Override
        public void onRejoinSuccess(ReJoinCtoModel rejoinCtoModel) {
            if (isReleased()) return;
            // 本地连麦状态与服务器不一致时，重置设备
            if (rejoinCtoModel.isConMikeError()) {
                deviceHelper.resetAllDevices();
                listenerSet.onDeviceUpdated();
            }
            // 重入会成功了，要更新用户列表
            refreshMeetingUsers();
            // The rejoin reply's state goes through the same path as a heartbeat, with
            // needTimeoutQuery false.
            handleMeetingState(rejoinCtoModel.getMeetingState(), false);
        }

        @Override
        public void onRejoinFailed(NetworkException error) {
            // Listeners are told before release, because reset clears them.
            listenerSet.onReJoinFail(error);
            // The dismiss flag is set before release, so the exit statistics include it.
            setDismissFlag(true);
            release();
        }

        @Override
        public void onLocalCallingChanged(boolean localCalling) {
            if (isReleased()) return;
            // Non-phone meetings only. Entering a rejoin mutes all remote media and pauses
            // devices, while leaving it only notifies listeners and changes no media here.
            if (!meetingModel.isPhoneMeeting()) {
                // 进行重连，要把engine调整为后台模式
                if (localCalling) {
                    rtcEngine.muteAllRemoteVideoStreams(true);
                    // 重入会时不播音
                    rtcEngine.muteAllRemoteAudioStreams(true);
                    deviceHelper.pause();
                }

                listenerSet.onLocalCallingChanged(localCalling);
            }
        }

        @Override
        public void onCallStateUpdated(int callState) {
            if (isReleased()) return;

            // Phone meetings only: state 0 resumes remote audio and devices, 1 mutes and pauses
            // them, and any other value ends and destroys the meeting.
            if (meetingModel.isPhoneMeeting()) {
                if (callState == 0) {
                    rtcEngine.muteAllRemoteAudioStreams(false);
                    deviceHelper.resume();
                } else if (callState == 1) {
                    rtcEngine.muteAllRemoteAudioStreams(true);
                    deviceHelper.pause();
                } else {
                    listenerSet.onDestroy(true);
                    destroy();
                }
            }
        }
    }

    /**
     * The Function1 callback handed to RecognizeHelper.setListener; each recognized item is
     * forwarded to listeners.
     */
    private class RecognizeCallback implements kotlin.jvm.functions.Function1 {

        @Override
        public Object invoke(Object consume) {
            // The argument is cast to RecognizeData, so any other type throws ClassCastException.
            return this.onRecognized((RecognizeMessage.RecognizeData) consume);
        }

        public kotlin.Unit onRecognized(RecognizeMessage.RecognizeData data) {
            Logger.d(TAG, "invoke: " + data.getText());
            listenerSet.onMessageCallback(data);
            // Returns null; the result carries no data.
            return null;
        }
    }
}
