/*
 * Sends an IDLE command to the host when the user has been inactive, using a main-thread Handler
 * as the timer. Callers start or restart a timer with rescheduleMessage and stop it with
 * cancelMessage or cancelTimers. Each firing goes through dispatchIdle, which allows at most one
 * send per 15 seconds. It sends only when the activity is alive, the network is connected and the
 * host is resumed. Call onDestroy to drop pending messages.
 */
package com.galvonex.assistant.idle;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.assistant.AssistantHost;
import com.galvonex.assistant.business.AsCommand;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.log.Logger;

public class IdleEventScheduler {
    private static final String TAG = "a";

    /**
     * Both the repeat period of IDLE_TIMER and the minimum gap between two IDLE sends, in
     * milliseconds (15000).
     */
    private static final long DELAY_ID = 15 * 1000L;
    // 记录上一次发往idle事件的时间，避免过于频繁的重复请求
    private long lastIdleTime = -1;

    private AssistantHost host;

    /**
     * Bound to the main looper, so dispatchIdle and its host calls run on the UI thread whichever
     * thread scheduled the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IDLE_TIMER:
                    // IDLE_TIMER reposts itself before dispatching. Once started, it fires every
                    // 15 seconds until cancelMessage(IDLE_TIMER) or onDestroy; cancelTimers leaves
                    // it running.
                    removeMessages(IDLE_TIMER);
                    mHandler.sendEmptyMessageDelayed(IDLE_TIMER, DELAY_ID);
                    dispatchIdle(IDLE_TIMER);
                    break;
                case IDLE_TIP_RETURN:
                    // The two tip types fire once for each rescheduleMessage call and do not
                    // repeat.
                    removeMessages(IDLE_TIP_RETURN);
                    dispatchIdle(IDLE_TIP_RETURN);
                    break;
                case IDLE_TIP_GUIDE:
                    removeMessages(IDLE_TIP_GUIDE);
                    dispatchIdle(IDLE_TIP_GUIDE);
                    break;
                default:
                    break;
            }
        }
    };

    public IdleEventScheduler(AssistantHost host) {
        this.host = host;
    }

    private void dispatchIdle(int type) {
        long now = System.currentTimeMillis();
        Logger.d(TAG, "处理无响应IDLE事件，类型:" + type + ",时间:" + DateUtil.formatMillis(now, "yyyy-MM-dd HH:mm:ss"));
        // Throttle example: after a send at t=0, a firing at t=10000 is dropped, while one at
        // t=15000 passes and moves lastIdleTime to 15000. A value of -1 means nothing has been
        // sent yet.
        if (lastIdleTime < 0
                || (now - lastIdleTime >= DELAY_ID)) {
            // Updated before the checks below, so a firing that is skipped for being in the
            // background or offline still counts toward the 15-second gap.
            lastIdleTime = now;

            AssistantActivity activity = host.getActivity();
            // A null or finishing activity counts as background.
            boolean isBackground = activity == null || activity.isFinishing();
            if (!isBackground
                    && NetworkUtils.isConnected()
                    && host.isResumed()) {
                ButtonClick buttonClick = ButtonClick.getCmdButtonClick(AsCommand.IDLE);
                host.sendButtonClick(buttonClick);
                Logger.d(TAG, "执行IDLE事件");
            }
        }
    }

    /**
     * 取消 IDLE_TIP_RETURN 和 IDLE_TIP_GUIDE 定时事件
     */
    public void cancelTimers() {
        mHandler.removeMessages(IDLE_TIP_RETURN);
        mHandler.removeMessages(IDLE_TIP_GUIDE);
    }

    public void cancelMessage(int type) {
        mHandler.removeMessages(type);
    }

    /**
     * Removing first keeps at most one pending message of that type, so repeated calls push the
     * firing to 15 seconds after the latest call.
     */
    public void rescheduleMessage(int type) {
        mHandler.removeMessages(type);
        mHandler.sendEmptyMessageDelayed(type, DELAY_ID);
    }

    public void onDestroy() {
        // A null token removes every pending message and callback, including the repeating
        // IDLE_TIMER.
        mHandler.removeCallbacksAndMessages(null);

    }

    public static final int IDLE_TIMER = 4;
    public static final int IDLE_TIP_GUIDE = 5;
    public static final int IDLE_TIP_RETURN = 6;
}
