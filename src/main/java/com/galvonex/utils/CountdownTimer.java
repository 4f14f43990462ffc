/*
 * Runs a one-second java.util.Timer that adds to or subtracts from a shared remaining-time value,
 * and reports start, tick and finish events to a listener. Tick and finish are posted to the main
 * thread through a Handler, while onStart runs on the caller's thread. startTimer calls stop()
 * before it schedules anything, so each start replaces the previous Timer. Each scheduled task
 * checks that its own Timer is still current before it changes state. Times are shown as mm:ss,
 * with an hour prefix when one hour or more remains, or as plain seconds when formatting is off.
 */
package com.galvonex.utils;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

/**
 * 支持倒计时，正计时；支持时间格式化；
 */
public class CountdownTimer {
    /**
     * Bound to the main looper in the constructor, so listener tick and finish callbacks run on
     * the UI thread.
     */
    private Handler handler;
    /**
     * Set to null by stop(); a task compares this field with the Timer it was scheduled on to
     * learn that it has been replaced.
     */
    private Timer timer;
    private SimpleDateFormat minuteSecondFormat;
    private boolean formatEnabled = true;
    private CountdownListener listener;

    /**
     * Milliseconds; volatile because the Timer thread writes it while main-thread posts and
     * getFormattedTime read it.
     */
    private volatile long remainingTime;
    /**
     * Both the step size and the interval in milliseconds: the first change happens one period
     * after start, then once per period.
     */
    private long period = 1 * 1000;
    private boolean running;

    public CountdownTimer() {
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * UTC makes a millisecond count format as an elapsed duration rather than a local clock time,
     * e.g. 65,000 ms gives 01:05 on any device time zone.
     */
    private SimpleDateFormat getMinuteSecondFormat() {
        if (minuteSecondFormat == null) {
            minuteSecondFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
            minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return minuteSecondFormat;
    }

    /**
     * 获取时间格式化格式字符串
     */
    private String formatTime(long time) {
        // Hours and the choice of format come from the field, not from the argument. For example,
        // 3,725,000 ms gives 3725 s and an hour field of 1, so "1:" is put before mm:ss. Without
        // formatting the result is "3725".
        long remainingTimeSecond = remainingTime / 1000;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, (int) (remainingTimeSecond / 60 / 60));

        if (formatEnabled) {
            SimpleDateFormat format = null;
            if ((remainingTimeSecond / 60 / 60) > 0) {
                return (remainingTimeSecond / 60 / 60) + ":" + getMinuteSecondFormat().format(calendar.getTime());
            } else {
                format = getMinuteSecondFormat();
            }
            return format.format(calendar.getTime());
        } else {
            return String.valueOf(remainingTimeSecond);
        }
    }

    public CountdownTimer setListener(CountdownListener listener) {
        this.listener = listener;
        return this;
    }


    public String getFormattedTime() {
        return formatTime(remainingTime);
    }

    public void start(long initialTime) {
        startTimer(initialTime, false, false);
    }

    /**
     * Changes the value without rescheduling; a running task keeps stepping from the new value on
     * its next run.
     */
    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * Clamps a negative initialTime to 0, reports onStart synchronously, then schedules steps one
     * period apart. force must be false; true throws IllegalStateException before anything
     * changes. Counting down from 3,000: ticks report 2,000 and 1,000, and the third step reaches
     * 0 and finishes.
     */
    public synchronized void startTimer(long initialTime, boolean countdown, boolean force) {
        if (force) {
            throw new IllegalStateException("what...");
        }
        stop();

        running = true;
        remainingTime = initialTime < 0 ? 0 : initialTime;

        if (timer == null) {
            timer = new Timer();
        }
        if (listener != null) {
            listener.onStart(remainingTime, formatTime(remainingTime));
        }
        // Captured so that a task from a cancelled run, queued just before a restart, returns
        // without touching the new run's value.
        final Timer owner = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (CountdownTimer.this) {
                    if (timer != owner) {
                        return;
                    }
                    remainingTime = countdown ? remainingTime - period : remainingTime + period;
                    // stop() here clears earlier pending posts, and the finish post is added after
                    // that clear, so it is still delivered.
                    if (remainingTime <= 0) {
                        stop();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        });
                    } else {
                        // The post reads remainingTime when it runs on the main thread, not when
                        // it was queued, so it can report a later value.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onTick(remainingTime, formatTime(remainingTime));
                                }
                            }
                        });
                    }
                }
            }
        }, period, period);
    }

    /**
     * With no Timer it only clears Handler posts; this also drops ticks and any finish not yet
     * delivered.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        running = false;
    }


    public interface CountdownListener {
        void onStart(long time, String formattedTime);

        /**
         * 时间改变回调
         *
         * @param remainingTime 剩余时间
         * @param formattedTime 格式化后的剩余时间字符串
         */
        void onTick(long remainingTime, String formattedTime);

        void onFinish();
    }

    public static class EmptyCountdownListener implements CountdownListener {

        @Override
        public void onStart(long time, String formattedTime) {
        }

        @Override
        public void onTick(long remainingTime, String formattedTime) {

        }

        @Override
        public void onFinish() {
        }
    }
}
