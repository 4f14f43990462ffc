/*
 * Shows a seconds count as clock text, changed once a second on a java.util.Timer thread.
 * startTimer counts mDuration up or down, formats it through a Calendar as minutes or hours, and
 * posts setText to mHandler; mStarted blocks a second start until stopTimer, which
 * onDetachedFromWindow also calls. A count-down stops itself once the value drops below zero.
 * startSyncedTimer counts the same way but formats NetworkConfig's server time rather than the
 * count.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galvonex.networksdk.NetworkConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTextView extends AppCompatTextView {

    /**
     * Handler() binds to the constructing thread's Looper, so posted text updates run there,
     * normally the UI thread.
     */
    private Handler mHandler;
    private Timer mTimer;
    private long mDuration;
    private Calendar calendar;
    private String durationStr;
    private String appendString;// 后面加的字符

    private boolean mStarted;
    private boolean countDown;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;

    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void startSyncedTimer(long duration, boolean countDown) {
        if (mStarted) return;

        mStarted = true;
        this.countDown = countDown;
        this.mDuration = duration;
        // stopTimer sets mTimer to null because a cancelled Timer cannot schedule again; a fresh
        // one is made here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // Delay 0 and period 1000 make the first tick run at once, so the first value shown is
        // already one step on: a count-down from 10 first shows 00:09.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (TimerTextView.this.countDown) {
                    mDuration--;
                } else {
                    mDuration++;
                }
                // A count-down stops on reaching -1, after 00:00 was shown: 1 becomes 0 and is
                // displayed, then the next tick makes -1 and stops.
                if (mDuration < 0) {
                    stopTimer();
                    return;
                }
                calendar.setTimeInMillis(mDuration * 1000);
                calendar.set(Calendar.HOUR_OF_DAY, (int) mDuration / 3600);
                durationStr = (mDuration / 3600 > 0 ? hourFormat : minuteFormat)
                        .format(NetworkConfig.getInstance().getServerTime());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getVisibility() == VISIBLE)
                            setText(durationStr + appendString);
                    }
                });
            }
        }, 0, 1000);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
        mStarted = false;
    }

    public void startCountUp(long startDuration) {
        startTimer(startDuration, false);
    }

    public void startSyncedCountUp(long startDuration) {
        startSyncedTimer(startDuration, false);
    }

    public long getDurationSec() {
        return mDuration;
    }

    /**
     * Shows sec seconds at once (e.g. a duration the server counted); a running timer goes on
     * from there.
     */
    public synchronized void setDurationSec(long sec) {
        mDuration = sec;
        // The millis are read in the local time zone, so hour and minute are set again from the
        // count to drop any zone offset; 3725 gives hour 1, minute 2, second 5, shown as 01:02:05.
        calendar.setTimeInMillis(mDuration * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, (int) mDuration / 3600);
        calendar.set(Calendar.MINUTE, (int) (mDuration / 60 % 60));
        durationStr = (mDuration / 3600 > 0 ? hourFormat : minuteFormat).format(calendar.getTime());
        setText(durationStr + appendString);
    }

    public String getDurationStr() {
        return this.durationStr;
    }

    protected void init() {
        mHandler = new Handler();
        mTimer = new Timer();
        mDuration = 0;
        calendar = Calendar.getInstance();
        mStarted = false;
        durationStr = "";
        appendString = "";
        setFormatStr("mm:ss", "HH:mm:ss");
    }

    public void startTimer(long duration, boolean countDown) {
        if (mStarted) return;

        mStarted = true;
        this.countDown = countDown;
        this.mDuration = duration;
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Same lock as setDurationSec, so a manual set and a tick do not interleave on
                // mDuration and durationStr.
                synchronized (TimerTextView.this) {
                    if (TimerTextView.this.countDown) {
                        mDuration--;
                    } else {
                        mDuration++;
                    }
                    if (mDuration < 0) {
                        stopTimer();
                        return;
                    }
                    calendar.setTimeInMillis(mDuration * 1000);
                    calendar.set(Calendar.HOUR_OF_DAY, (int) mDuration / 3600);
                    calendar.set(Calendar.MINUTE, (int) (mDuration / 60 % 60));
                    durationStr = (mDuration / 3600 > 0 ? hourFormat : minuteFormat).format(calendar.getTime());
                }
                // setText runs on mHandler's thread; the visibility check skips updates while
                // hidden, though durationStr keeps changing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getVisibility() == VISIBLE)
                            setText(durationStr + appendString);
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the Timer thread from ticking once the view leaves its window.
        stopTimer();
    }

    public void setApendString(String appendString) {
        this.appendString = appendString;
    }

    /**
     * 设置时间格式
     */
    public void setFormatStr(String minuteFormat, String hourFormat) {
        // Patterns are given minute first, then hour; init uses mm:ss and HH:mm:ss.
        this.hourFormat = new SimpleDateFormat(hourFormat);
        this.minuteFormat = new SimpleDateFormat(minuteFormat);
    }
}
