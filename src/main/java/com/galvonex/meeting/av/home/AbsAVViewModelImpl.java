/*
 * Base meeting-screen ViewModel that merges callbacks from a shared audio-video helper, a
 * heartbeat helper supplied by subclasses and a meeting timer into values on one data instance the
 * screen observes. The constructor registers command and room listeners, wires timer ticks to the
 * timer text, and starts the heartbeat unless it already runs for this room. Role, room, heartbeat
 * and command callbacks then drive dialogs, delayed loading text, online-user refreshes and the
 * meeting-end flag. Going to the background can hand the meeting to a float ball. onCleared undoes
 * each registration and ends the meeting unless a granted float-ball request kept it.
 */
package com.galvonex.meeting.av.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.melvenix.android.util.BusHelper;
import com.melvenix.android.util.StringResUtils;
import com.squareup.otto.Subscribe;
import com.tencent.ilivesdk.view.BaseVideoView;
import com.tencent.ilivesdk.view.ILiveRootView;
import com.galvonex.audio.AudioFocusControllerFactory;
import com.galvonex.common.permission.alert.SystemAlertHelper;
import com.galvonex.permission.floatball.FloatBallPermissionChecker;
import com.galvonex.permission.floatball.FloatBallPermissionListener;
import com.galvonex.meeting.av.R;
import com.galvonex.meeting.av.callback.CommonCmdAdapter;
import com.galvonex.meeting.av.callback.CommonCmdListener;
import com.galvonex.meeting.av.callback.CommonRoomAdapter;
import com.galvonex.meeting.av.callback.CommonRoomListener;
import com.galvonex.meeting.av.callback.HeartBeatAdapter;
import com.galvonex.meeting.av.callback.HeartBeatListener;
import com.galvonex.meeting.av.role.LiveRoleListener;
import com.galvonex.meeting.av.helper.HeartBeatHelper;
import com.galvonex.meeting.av.helper.MeetingStateHelper;
import com.galvonex.meeting.av.helper.main.AVViewHelper;
import com.galvonex.meeting.av.helper.main.LiveRole;
import com.galvonex.meeting.av.model.AbsStartCtoModel;
import com.galvonex.meeting.common.manager.MeetingCommonManager;
import com.galvonex.meeting.common.event.AppBackgroundEvent;
import com.galvonex.utils.TimerHelper;

public abstract class AbsAVViewModelImpl extends ViewModel implements IAVViewModel {

    // 系统权限处理
    protected SystemAlertHelper systemAlertHelper = new SystemAlertHelper();
    // 会议的封装数据
    private AbsStartCtoModel ctoModel;
    /**
     * Starts true so that clearing the ViewModel ends the meeting; only a granted float-ball
     * permission in askToFloatBall turns it false, and nothing here sets it back.
     */
    private boolean isDestroyMeeting = true;

    private AbsAVDataInstance avDataInstance = new AbsAVDataInstance();
    /**
     * Set only when a background event opened the float ball, so that a new intent or a return to
     * the foreground closes it again; a float ball opened through askToFloatBall leaves this
     * false.
     */
    private boolean isShowFloatBallByBackground = false;
    /**
     * Last height given to setCutoutHeight, kept so onConfigurationChanged can publish it again
     * after landscape has published 0.
     */
    private int cutoutHeight;

    /**
     * Stays null until the first successful role setup creates and registers it; onCleared
     * unregisters it and resets it to null.
     */
    private AppBackgroundSubscriber appBackgroundBusClass;

    private MyHandler myHandler = new MyHandler();
    private TimerHelper timerHelper = new TimerHelper();
    private HeartBeatListener onHeartCallback = new HeartBeatCallback();
    private CommonCmdListener commonCmdCallback = new CommonCmdCallback();
    private CommonRoomListener commonRoomCallback = new CommonRoomCallback();

    private final static String TAG = "AbsAVViewModelImpl";

    /**
     * Called from this class's constructor, before any subclass field initialisers have run, so
     * the returned helper must not depend on subclass instance fields.
     */
    protected abstract HeartBeatHelper getHeartBeatHelper();

    public AbsAVViewModelImpl(AbsStartCtoModel ctoModel) {
        this.ctoModel = ctoModel;
        Log.d(TAG, "AbsAVViewModelImpl: ctoModel");
        // 配置基础的数据监听
        initBase();
    }

    /**
     * 基础通知
     */
    private void initBase() {
        // 将自己的监听设置进不同的helper中,每一个helper回复自己的消息发生变化
        AVViewHelper.instance().getCallbackHub()
                .addListener(commonCmdCallback)
                .addListener(commonRoomCallback);
        // 升级提醒操作
        if (ctoModel.isUpgradeRemind()) {
            // 对话框显示升级的提示
            notifyDialog(AbsAVDataInstance.CommonDialogType.UPGRADE_REMIND);
        }
        // 设定定时器的
        timerHelper.addListener(new TimerHelper.TimerListener() {
            @Override
            public void onTick(long duration, String newTime) {
                super.onTick(duration, newTime);
                // 设定定时器的信息
                getBaseDataInstance().timerText().setValue(newTime);
            }

            @Override
            public void onTimeout(long duration, String newTime) {
                super.onTimeout(duration, newTime);
                // Timeout publishes the time text just as a tick does, so the display ends on the
                // final value.
                getBaseDataInstance().timerText().setValue(newTime);
            }
        });
        // 设置定时器的持续时间真实的
        timerHelper.setDuration(ctoModel.getRealDuration());
        // The callback is added before the room check, so heartbeat events reach this ViewModel
        // even when start is skipped because the helper already tracks this room id.
        getHeartBeatHelper().addCallback(onHeartCallback);
        if (!TextUtils.equals(getHeartBeatHelper().getRoomId(), ctoModel.getYzjRoomId())) {
            getHeartBeatHelper().start(ctoModel.getYzjRoomId());
        }
    }

    @Override
    public AbsAVDataInstance getBaseDataInstance() {
        return avDataInstance;
    }

    @Override
    public void setCutoutHeight(int cutoutHeight) {
        this.cutoutHeight = cutoutHeight;
        // The raw height is published here; the orientation check happens only in
        // onConfigurationChanged.
        avDataInstance.cutoutHeightData().setValue(cutoutHeight);
    }

    @Override
    public void pauseLive() {
        AVViewHelper.instance().pauseLive();
    }

    @Override
    public void resumeLive() {
        AVViewHelper.instance().resumeLive();
    }

    @Override
    public void askToFloatBall(FragmentActivity activity) {
        systemAlertHelper.requestPermission(activity, new FloatBallPermissionListener() {
            @Override
            public void onResult(boolean granted, boolean always) {
                super.onResult(granted, always);
                // The meeting must survive this ViewModel being cleared, because the float ball
                // takes over. The meeting is kept only when the permission was granted.
                if (!granted) {
                    return;
                }
                isDestroyMeeting = false;
                getBaseDataInstance().floatBallAllowed().setValue(true);
                // 直接跳转到浮标界面
                goToOpenFloatBall(true);
            }
        });
    }

    /**
     * 是否应该结束会议
     */
    public boolean isDestroyMeeting() {
        return isDestroyMeeting;
    }

    @Override
    public void readyClose() {
        // Creators get the DESTROY dialog and other participants the EXIT dialog; nothing is torn
        // down until the user answers it.
        notifyDialog(isCreator() ?
                AbsAVDataInstance.CommonDialogType.DESTROY :
                AbsAVDataInstance.CommonDialogType.EXIT);
    }

    @Override
    public void refresh() {
        refreshOnlineUser();
    }

    protected abstract void refreshOnlineUser();

    @Override
    public void onNewIntent() {
        checkFloatBallAndNext();
    }

    /**
     * 检查是否经过浮标界面
     */
    private void checkFloatBallAndNext() {
        // Reached from a new intent and from a foreground event; clearing the flag means a second
        // call for the same background trip does nothing.
        if (isShowFloatBallByBackground) {
            // 关闭浮标界面的空间
            closeFloatBall();
            isShowFloatBallByBackground = false;
            getBaseDataInstance().floatBallVisible().setValue(true);
        }
    }

    protected abstract void goToOpenFloatBall(boolean fromMeeting, int videoWidth, int videoHeight);

    /**
     * 发送浮标界面
     */
    private void goToOpenFloatBall(boolean fromMeeting) {
        // Only the first root view sizes the float ball; with a null or empty array the subclass
        // receives 0 by 0.
        ILiveRootView[] videoView = AVViewHelper.instance().getVideoViews();
        if (videoView == null || videoView.length == 0) {
            // 界面信息为空的话直接跳转到浮标界面
            goToOpenFloatBall(fromMeeting, 0, 0);
        } else {
            // 取第一个进行显示
            BaseVideoView view = videoView[0].getVideoView();
            int videoWidth;
            int videoHeight;
            int angle = view.getImageAngle();
            // 进行判断横竖屏后将界面发送到浮标界面
            if (angle % 2 == 0) {
                videoWidth = view.getImageWidth();
                videoHeight = view.getImageHeight();
            } else {
                videoWidth = view.getImageHeight();
                videoHeight = view.getImageWidth();
            }
            goToOpenFloatBall(fromMeeting, videoWidth, videoHeight);
        }
    }

    /**
     * 关闭浮标的空间
     */
    protected abstract void closeFloatBall();

    /**
     * 系统界面处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is forwarded; resultCode and data are not used.
        systemAlertHelper.handleActivityResult(requestCode);
    }

    @Override
    public void onConfigurationChanged(Activity activity) {
        // Does nothing until a positive height has been set; after that landscape publishes 0 and
        // any other orientation publishes the stored height, e.g. 80 in portrait and 0 in
        // landscape.
        if (cutoutHeight > 0) {
            avDataInstance.cutoutHeightData().setValue(
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : cutoutHeight
            );
        }
    }

    @Override
    protected void onCleared() {
        // 停止会议
        if (isDestroyMeeting) {
            MeetingCommonManager.getInstance().clearMeeting();
        }

        if (appBackgroundBusClass != null) {
            BusHelper.getBus().unregister(appBackgroundBusClass);
            appBackgroundBusClass = null;
        }

        // Dropping pending loading messages keeps handleMessage from writing to the data instance
        // after clearing.
        myHandler.close();
        timerHelper.stop();
        AVViewHelper.instance().getCallbackHub()
                .removeListener(commonCmdCallback)
                .removeListener(commonRoomCallback);
        getHeartBeatHelper().removeCallback(onHeartCallback);
        super.onCleared();
    }

    @Override
    public void close() {
        // Turns off camera and mic, pauses live and releases audio focus, but neither ends the
        // meeting nor removes listeners; onCleared does that.
        AVViewHelper.instance().enableCamera(false);
        AVViewHelper.instance().enableMic(false);
        AVViewHelper.instance().pauseLive();
        AudioFocusControllerFactory.createController().release();
    }

    /**
     * Both the room-end and the heartbeat-end callbacks call processMeetingEnd, and this flag
     * makes the helper destroy and the meetingEndData update happen once.
     */
    private boolean isProcessEnd = false;

    /**
     * 处理中断
     */
    protected void processMeetingEnd() {
        if (isProcessEnd) {
            return;
        }
        isProcessEnd = true;
        AVViewHelper.instance().destroy();
        getBaseDataInstance().meetingEndData().setValue(true);
    }

    /**
     * 通知对话框信息
     * @param dialogType
     */
    private void notifyDialog(AbsAVDataInstance.CommonDialogType dialogType) {
        // Dialogs without a message are sent with an empty content string.
        notifyDialog(dialogType, "");
    }

    /**
     * 通知对话框信息
     * @param dialogType
     * @param content
     */
    private void notifyDialog(AbsAVDataInstance.CommonDialogType dialogType, String content) {
        // Type and text travel as one pair, so an observer reads both from a single value.
        getBaseDataInstance().dialogLiveData().setValue(Pair.create(dialogType, content));
    }

    /**
     * Role-setup listener: onStart schedules the loading text, and onSuccess or onFail cancel it
     * before acting.
     */
    public class LiveRoleCallback implements LiveRoleListener {

        /**
         * 设定成功监听
         */
        @Override
        public void onReady() {
        }

        /**
         * 通谷更改会议的监听
         * @param role
         */
        @Override
        public void onRoleChanged(LiveRole role) {
            AVViewHelper.instance().resetRole();
            MeetingStateHelper.enter();
            // A null value only signals that the role changed; observers cannot read a role from
            // it.
            getBaseDataInstance().roleData().setValue(null);
        }

        @Override
        public void onFail(String msg) {
            // Cancelling first stops a still-pending loading text from appearing over the failure
            // dialog.
            myHandler.clearMessage();
            notifyDialog(AbsAVDataInstance.CommonDialogType.INIT_FAIL, msg);
        }

        @Override
        public void onStart() {
            // The text appears only after 500 ms, so a setup that ends sooner never shows it.
            myHandler.sendTextDelayed(StringResUtils.getString(R.string.meeting_av_staring));
        }

        @Override
        public void onSuccess() {
            // 移除之前进行的消息
            myHandler.clearMessage();
            // 需要进行刷新界面
            refreshOnlineUser();
            // 设置加载成功
            getBaseDataInstance().onlineReadyData().setValue(null);
            // 设置后台运行
            if (appBackgroundBusClass == null) {
                // The null check means repeated successes register a single subscriber.
                appBackgroundBusClass = new AppBackgroundSubscriber();
                // 将订阅放入bus中
                BusHelper.getBus().register(appBackgroundBusClass);
            }

        }
    }

    /**
     * processing msg
     * 处理信息
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        // 发送信息的标签
        final int messageWhat = 2;

        // 移除信息
        private void clearMessage() {
            // Removes only the loading message, then publishes an empty string so any text already
            // shown is cleared.
            removeMessages(messageWhat);
            // 设置显示内容
            getBaseDataInstance().messageLiveData().setValue("");
        }

        // 关闭发送的信息
        private void close() {
            // A null token removes every callback and message queued on this handler.
            removeCallbacksAndMessages(null);
        }

        /**
         * 设置加载时的显示窗口
         * @param content
         */
        private void sendTextDelayed(String content) {
            // 设置加载的信息
            Message msg = Message.obtain();
            msg.what = messageWhat;
            msg.obj = content;
            //just show it later
            // 延时显示加载的信息
            sendMessageDelayed(msg, 500);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only messages with this code carry the loading String; any other code is
                // ignored.
                case messageWhat:
                    String str = (String) msg.obj;
                    getBaseDataInstance().messageLiveData().setValue(str);
                    break;
                default:
                    break;
            }
        }
    }

    private class CommonRoomCallback extends CommonRoomAdapter {

        /**
         * connect success
         * 连接成功
         */
        @Override
        public void onRoomConnected() {
            super.onRoomConnected();
            MeetingStateHelper.enter();
            refreshOnlineUser();
        }

        /**
         * 断开连接
         */
        @Override
        public void onRoomDisconnected() {
            super.onRoomDisconnected();
            // 设置在destroy界面
            AVViewHelper.instance().destroy();
            // Destroys the helper and shows the disconnect dialog, but unlike onRoomEnd does not
            // set meetingEndData.
            notifyDialog(AbsAVDataInstance.CommonDialogType.ROOM_DISCONNECT);
            getHeartBeatHelper().stop();
        }

        /**
         * 会议结束
         */
        @Override
        public void onRoomEnd() {
            super.onRoomEnd();
            processMeetingEnd();
            getHeartBeatHelper().stop();
        }
    }


    private class HeartBeatCallback extends HeartBeatAdapter {
        /**
         * Becomes true on the first onStateChanged and stays true, so only that first call is
         * swallowed.
         */
        private boolean hasSetOnline = false;

        private boolean checkAndMarkFirst() {
            if (hasSetOnline) {
                return true;
            } else {
                hasSetOnline = true;
                return false;
            }
        }

        @Override
        public void onEnter() {
            super.onEnter();
            MeetingStateHelper.enter();
            refreshOnlineUser();
        }

        @Override
        public void onUserChanged() {
            super.onUserChanged();
            refreshOnlineUser();
        }

        @Override
        public void onStateChanged(boolean quit) {
            super.onStateChanged(quit);
            // The first state is only recorded; e.g. states true, true, false publish nothing,
            // then true, then false.
            if (!checkAndMarkFirst()) {
                return;
            }
            // quit is boxed through Boolean.valueOf, which returns the shared TRUE or FALSE, so an
            // equal stored value is recognised and not set again.
            if (getBaseDataInstance().speakingData().getValue() == Boolean.valueOf(quit)) {
                return;
            }
            getBaseDataInstance().speakingData().setValue(quit);
        }

        @Override
        public void onEnd() {
            super.onEnd();
            processMeetingEnd();
        }
    }

    /**
     * 设置命令处理的方式
     */
    private class CommonCmdCallback extends CommonCmdAdapter {

        @Override
        public void onExitRequested() {
            super.onExitRequested();
            // The dialog is queued before close turns off camera, mic and audio focus.
            notifyDialog(AbsAVDataInstance.CommonDialogType.ASKED_EXIT);
            close();
        }
    }

    /**
     * 进行后天的绑定处理
     */
    public class AppBackgroundSubscriber {
        @Subscribe
        public void onAppBackground(AppBackgroundEvent event) {
            // On going to the background the float ball opens only if the permission check on the
            // top activity passes; coming back to the foreground closes it through
            // checkFloatBallAndNext.
            if (event.isBackground()) {
                // 直接查看文件是否有浮标的权限
                if (SystemAlertHelper.check(StringResUtils.getTopActivity(), new FloatBallPermissionChecker())) {
                    isShowFloatBallByBackground = true;
                    goToOpenFloatBall(false);
                }
            } else {
                checkFloatBallAndNext();
            }
        }
    }


}
