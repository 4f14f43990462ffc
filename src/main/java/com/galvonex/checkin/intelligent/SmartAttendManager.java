/*
 * Schedules automatic location reports around the start and end of the workday. A single instance
 * holds the first and last attendance point times, loaded from DailyAttendPersistenceModel, and a
 * main-looper Handler that re-posts a QUERY_TYPE message every minute while enabled. Each tick
 * compares server time with those times through SmartAttendUtils and asks SmartAttendReporter for
 * a report inside either five-minute window. setEnabled is the entry point: it checks the
 * preconditions, then starts or resets the tick chain. reset clears the times and the pending
 * messages.
 */
package com.galvonex.checkin.intelligent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.homepage.model.DailyAttendPersistenceModel;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.NetworkConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @描述 智能上下班打卡（定时）
 **/
public class SmartAttendManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile SmartAttendManager instance;

    /**
     * Gate read by reportLocation, so a tick that is already being handled after reset does
     * nothing.
     */
    private AtomicBoolean running;
    /**
     * Epoch milliseconds parsed from point middle times. -1 means unknown, and that window is then
     * skipped.
     */
    private long startWorkTime;
    private long endWorkTime;
    private final Handler mHandler;

    private SmartAttendManager() {
        running = new AtomicBoolean(false);
        startWorkTime = -1L;
        endWorkTime = -1L;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only QUERY_TYPE messages are acted on; other messages are ignored.
                if (msg.what == QUERY_TYPE) {
                    onQueryTick(msg);
                }
            }
        };
    }

    public static SmartAttendManager getInstance() {
        if (instance == null) {
            synchronized (SmartAttendManager.class) {
                if (instance == null) {
                    instance = new SmartAttendManager();
                }
            }
        }
        return instance;
    }


    private void reset() {
        running.set(false);
        mHandler.removeCallbacksAndMessages(null);
        startWorkTime = -1L;
        endWorkTime = -1L;
    }

    private void start(Activity activity) {
        // Clearing first keeps a repeated enable from running two tick chains side by side.
        mHandler.removeCallbacksAndMessages(null);
        running.set(true);
        loadPoints(new DailyAttendPersistenceModel(MelvenixApplication.getContext()));
        // The activity travels as the message object and is re-posted with every tick, so it stays
        // referenced until reset removes the messages.
        Message msg = mHandler.obtainMessage(QUERY_TYPE, activity);
        // Sent without delay, so the first window check happens at once rather than a minute
        // later.
        mHandler.sendMessage(msg);
    }


    private void reportLocation(Activity activity) {
        if (running.get()) {
            // Server time, not device time, is compared with the point times.
            long severTime = NetworkConfig.getInstance().getServerTime();
            // Start window: up to five minutes before the start time. With a start of 09:00, a
            // check at 08:57 reports and a check at 09:01 does not.
            if (startWorkTime > 0L && SmartAttendUtils.isWithinStartWindow(severTime, startWorkTime)) {
                SmartAttendReporter.startAutoReport(activity, true);
                Logger.d(TAG, "send StartWork Location report =" + DateUtil.formatTimestamp(severTime));
            }

            // Checked independently of the start window, so both can report in the same tick if
            // the two windows overlap.
            if (endWorkTime > 0L && SmartAttendUtils.isWithinEndWindow(severTime, endWorkTime)) {
                SmartAttendReporter.startAutoReport(activity, true);
                Logger.d(TAG, "send EndWork Location report =" + DateUtil.formatTimestamp(severTime));
            }

        }
    }

    private static final int QUERY_TYPE = 0x1001;
    private static final String TAG = "SmartAttendManager";

    // 每分钟检查一次是否处于上下班打卡时间窗口
    private void onQueryTick(Message msg) {
        Logger.d(TAG, "query time =" + DateUtil.formatTimestamp(System.currentTimeMillis()));
        // Removing pending ticks before re-posting keeps a single queued tick.
        mHandler.removeMessages(QUERY_TYPE);
        Message emptyMsg = mHandler.obtainMessage(QUERY_TYPE, msg.obj);
        // The next tick comes in 60 000 ms. Since each window is five minutes wide with both ends
        // included, a window usually sees five or six ticks.
        mHandler.sendMessageDelayed(emptyMsg, 1000 * 60);

        if (msg.obj != null) {
            reportLocation((Activity) msg.obj);
        }
    }

    public void loadPoints(DailyAttendPersistenceModel pModel) {
        // With two or more points, the first and last give the start and end times. With one
        // point, only the start is set and the end is cleared. With none, both fields keep their
        // current values.
        final List<PointBean> pointBeanList = pModel.getSortedPointList();
        if (!ResourceUtils.isEmpty(pointBeanList)) {
            int pSize = pointBeanList.size();
            if (pSize >= 2) {
                final String firstStartTime = pointBeanList.get(0).getMiddleTime();
                final String lastEndTime = pointBeanList.get(pSize - 1).getMiddleTime();
                startWorkTime = CheckinDataUtils.parseTimeMillis(firstStartTime);
                endWorkTime = CheckinDataUtils.parseTimeMillis(lastEndTime);
            } else {
                final String startTime = pointBeanList.get(0).getMiddleTime();
                startWorkTime = CheckinDataUtils.parseTimeMillis(startTime);
                endWorkTime = -1L;
            }
        }
        if (startWorkTime > 0L) {
            Logger.d(TAG, "fetch startTime =" + DateUtil.formatTimestamp(startWorkTime));
        }

        if (endWorkTime > 0L) {
            Logger.d(TAG, "fetch endWorkTime =" + DateUtil.formatTimestamp(endWorkTime));
        }
    }


    /**
     * boolean 是否开启智能打卡
     * Activity 触发来源的上下文
     */
    public void setEnabled(Activity activity, boolean enable) {
        // If the preconditions fail, enabling does not happen, and a disable request only stops
        // an existing tick chain.
        if (!SmartAttendUtils.isIntelligentEnabled()) {
            Logger.d(TAG, "open fail:not match intelligent condition.");
            if (!enable) {
                reset();
            }
            return;
        }
        // Reporting is requested at once, and the timer then starts for the window checks.
        if (enable) {
            SmartAttendReporter.startAutoReport(activity, true);
            start(activity);
        } else {
            SmartAttendReporter.startAutoReport(activity, false);
            reset();
        }
    }
}
