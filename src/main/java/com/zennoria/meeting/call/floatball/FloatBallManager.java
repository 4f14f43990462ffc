/*
 * Shows a floating ball that stands for a running meeting and reopens the meeting screen when
 * tapped. Its icons and elapsed-time text follow CallHelper's state. show removes any earlier
 * ball, then builds a FloatingWindow driven by a FloatBallView. It then sets the first icons from
 * the device state and registers a MeetingCallback. dismiss destroys the window, releases the view
 * and unregisters the callback. The showing flag decides whether dismiss acts and whether
 * callbacks touch the views.
 */
package com.zennoria.meeting.call.floatball;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.ui.floatwindow.FloatingWindowController;
import com.galvonex.common.ui.floatwindow.FloatingWindow;
import com.galvonex.common.ui.widget.RoundImageView;
import com.galvonex.meeting.common.appstate.AppStateUtil;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.helper.MeetingListener;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.ui.MeetingActivity;

public class FloatBallManager {

    private static final String TAG = "b";
    private static FloatBallManager instance;
    /**
     * The same listener instance that dismiss later passes to removeListener, so it is replaced
     * only in show, after dismiss has run.
     */
    private MeetingListener callback;
    private FloatBallView ballView;
    private FloatingWindow floatWindow;

    /**
     * The views and floatWindow are usable only while this is true.
     */
    private boolean showing;
    private MeetingCtoModel meeting;

    //显示组件
    private ImageView smallIcon;
    private RoundImageView bigIcon;
    private TextView timeText;

    /**
     * Creates one shared instance lazily on the first call and returns it afterwards.
     */
    public static FloatBallManager getInstance() {
        if (instance == null) {
            instance = new FloatBallManager();
        }
        return instance;
    }

    /**
     * 移除悬浮球
     */
    public void dismiss() {
        // Acts only while showing and then clears the flag, so a second call does nothing.
        if (showing) {
            floatWindow.destroy();
            ballView.release();
            CallHelper.getInstance().removeListener(callback);
            showing = false;
        }
    }

    /**
     * 展示悬浮球
     */
    public void show(MeetingCtoModel meeting) {
        // Removes any earlier window and listener before new ones are created.
        dismiss();

        // A released CallHelper leaves the ball dismissed, with showing false.
        if (CallHelper.getInstance().isReleased()) {
            return;
        }
        this.meeting = meeting;
        //创建配置
        FloatingWindow.Builder builder = new FloatingWindow.Builder(AppContextHolder.getContext(), MeetingResources.LayoutRes.meeting_float_ball);
        floatWindow = builder.build();
        //创建悬浮球视图
        ballView = new FloatBallView(floatWindow);
        // The meeting screen opens only when the app is in the foreground or allowed to start from
        // the background; otherwise a toast is shown instead.
        ballView.setClickListener(new FloatingWindowController.ClickListener() {
            @Override
            public void onClick() {
                if (AppStateUtil.isForegroundOrAllowed()) {
                    MeetingActivity.startResumeMeeting(AppContextHolder.getContext());
                } else {
                    ToastUtils2.showToast(AppContextHolder.getContext(), MeetingResources.MeetingStrings.meeting_permission_background_open);
                }
            }
        }).setup();
        //显示悬浮球
        floatWindow.show();
        //获取视图组件
        bigIcon = floatWindow.getView().findViewById(MeetingResources.IdRes.meeting_float_ball_iv_big);
        smallIcon = floatWindow.getView().findViewById(MeetingResources.IdRes.meeting_float_ball_iv_small);
        timeText = floatWindow.getView().findViewById(MeetingResources.IdRes.meeting_float_ball_tv_time);
        //初始状态
        if (!meeting.isContainVideo()) {
            // Without video, the big icon shows the mike state and the small one is hidden; with
            // video, the big icon shows the camera and the small one the mike.
            smallIcon.setVisibility(View.INVISIBLE);
            bigIcon.setImageResource(CallHelper.getInstance().getDeviceHelper().isDeviceOpen()
                    ? MeetingResources.DrawableRes.meeting_vector_float_mike_on
                    : MeetingResources.DrawableRes.meeting_vector_float_mike_off);
        } else {
            smallIcon.setVisibility(View.VISIBLE);
            bigIcon.setImageResource(CallHelper.getInstance().getDeviceHelper().isCameraOpen()
                    ? MeetingResources.DrawableRes.meeting_vector_float_camera_on
                    : MeetingResources.DrawableRes.meeting_vector_float_camera_off);
            smallIcon.setImageResource(CallHelper.getInstance().getDeviceHelper().isDeviceOpen()
                    ? MeetingResources.DrawableRes.meeting_vector_float_mike_on
                    : MeetingResources.DrawableRes.meeting_vector_float_mike_off);
        }

        // A phone meeting that is still ringing shows a waiting text instead of the elapsed time.
        if (meeting.isPhoneMeeting() && CallHelper.getInstance().isRinging()) {
            timeText.setText(MeetingResources.MeetingStrings.meeting_phone_float_waiting);
        } else {
            timeText.setText(CallHelper.getInstance().getRecordTime());
        }
        //注册监听
        callback = new MeetingCallback();
        // showing is set only after registration, so a callback fired during addListener returns
        // early.
        CallHelper.getInstance().addListener(callback);
        showing = true;
    }

    /**
     * Each override calls super first, then checks showing before touching the views.
     */
    private class MeetingCallback extends MeetingListener.EmptyMeetingListener {
        /**
         * While set, icon and time updates stay frozen; it is cleared when the local call ends.
         */
        private boolean inBackground;

        @Override
        public void muteMike(boolean mike, String userId, boolean byHost) {
            super.muteMike(mike, userId, byHost);
            if (!showing || inBackground) {
                return;
            }
            // In an audio meeting the mike image is the big icon; otherwise it is the small one.
            if (CallHelper.getInstance().isAudioMeeting()) {
                bigIcon.setImageResource(MeetingResources.DrawableRes.meeting_vector_float_mike_off);
            } else {
                smallIcon.setImageResource(MeetingResources.DrawableRes.meeting_vector_float_mike_off);
            }
        }

        @Override
        public void muteCamera(boolean camera, String userId) {
            super.muteCamera(camera, userId);
            // Audio meetings have no camera image on the ball, so camera events are ignored.
            if (!showing || inBackground || CallHelper.getInstance().isAudioMeeting()) {
                return;
            }
            bigIcon.setImageResource(MeetingResources.DrawableRes.meeting_vector_float_camera_off);
        }

        @Override
        public void onReJoinFail(NetworkException eh) {
            super.onReJoinFail(eh);
            // Rejoin failure, kick and destroy all end the call with the end flag set, then remove
            // the ball; dismiss also unregisters this listener.
            CallHelper.getInstance().setEndFlag(true).destroy();
            getInstance().dismiss();
        }

        @Override
        public void kickByHost(String reason) {
            super.kickByHost(reason);
            CallHelper.getInstance().setEndFlag(true).destroy();
            getInstance().dismiss();
        }

        @Override
        public void onDestroy(boolean byHost) {
            super.onDestroy(byHost);
            CallHelper.getInstance().setEndFlag(true).destroy();
            getInstance().dismiss();
        }

        @Override
        public void onLocalCallingChanged(boolean micCall) {
            super.onLocalCallingChanged(micCall);
            if (!showing) {
                return;
            }
            // Phone meetings ignore local calls, so inBackground stays false for them.
            if (meeting.isPhoneMeeting()) {
                return;
            }
            // Follows micCall, so updates freeze during a local call and resume when it ends.
            this.inBackground = micCall;
            // Only the start of a local call changes the views, to a pause text and a new colour.
            // When it ends, only the flag changes, and the next recordTime replaces the pause
            // text.
            if (micCall && showing) {
                timeText.setText(MeetingResources.MeetingStrings.meeting_float_pause);
                int color = ContextCompat.getColor(AppContextHolder.getContext(), MeetingResources.ColorRes.fc4);
                timeText.setTextColor(color);
                bigIcon.getDelegate().setBackgroundColor(color);
                smallIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void recordTime(String time) {
            super.recordTime(time);
            if (!showing) {
                return;
            }
            // Phone meetings show the time only once ringing stops; other meetings skip updates
            // while inBackground holds.
            if (meeting.isPhoneMeeting()) {
                if (!CallHelper.getInstance().isRinging()) {
                    timeText.setText(time);
                }
            } else {
                if (!inBackground) {
                    timeText.setText(time);
                }
            }

        }

        @Override
        public void onApplyChanged(boolean audio, boolean micCall, boolean agree) {
            super.onApplyChanged(audio, micCall, agree);
            if (!showing || inBackground) {
                return;
            }
            // Only audio meetings, where the big icon is the mike, show the apply result: agree
            // gives mike on, anything else mike off.
            if (!CallHelper.getInstance().isAudioMeeting()) {
                return;
            }
            bigIcon.setImageResource(agree
                    ? MeetingResources.DrawableRes.meeting_vector_float_mike_on
                    : MeetingResources.DrawableRes.meeting_vector_float_mike_off);
        }
    }
}
