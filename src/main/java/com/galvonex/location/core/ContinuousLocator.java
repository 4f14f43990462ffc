/*
 * Holds a throttle timestamp and a main-thread handler that runs a two-stage timeout for each tag.
 * restartTag posts a message keyed by the tag's hash code, replacing any pending one. The handler
 * marks it as waiting and reposts it after timeOut milliseconds; when it arrives again,
 * callback.onTimeout(tag) fires. Restarting a tag therefore restarts its countdown. unwatch
 * cancels one tag, and onRelease cancels all tags and clears the throttle time.
 */
package com.galvonex.location.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.location.data.config.ContinuousRestart;

import java.util.Set;

/*
  持续定位的调度管理器
 */
public class ContinuousLocator {

    /**
     * -1 means there is no previous fix; isThrottled treats any value <= 0 the same way.
     */
    private long lastTimeMillis = -1;
    private final TimeoutHandler handler;

    public ContinuousLocator(int timeOut, Callback2 callback){
        handler = new TimeoutHandler(timeOut, callback);
    }

    public void resetLastTime() {
        lastTimeMillis = -1;
    }
    /**
     * 以tag为处理标记，对任务进行重置
     *
     * @param restartTags 要重启的任务
     */
    public void restartTags(Set<String> restartTags) {
        // An empty set drops every pending timeout and the throttle time.
        if (ResourceUtils.isEmpty(restartTags)) {
            //如果没有需要重启的任务，则等同于结束
            onRelease();
            return;
        }

        for (String tag : restartTags) {
            if (!TextUtils.isEmpty(tag)) {
                int key = tag.hashCode();
                //这里需要通过handler对任务进行标记，并通过tag标记进行区分
                handler.removeMessages(key);
                // The message is sent without delay, so the first handling only arms the wait; the
                // real countdown starts in handleMessage.
                handler.sendMessage(handler.obtainMessage(key, new ContinuousRestart(tag, key)));
            }
        }
    }

    /**
     * 重置计时并移除全部待处理的任务
     */
    public void onRelease() {
        resetLastTime();
        handler.removeCallbacksAndMessages(null);
    }

    public void setTimeOut(int timeOut) {
        handler.setTimeOut(timeOut);
    }

    /**
     * Calls pass once at least three quarters of minInterval has elapsed. Example: with
     * minInterval 4000, a call 2000 ms after the last gives 2000-4000 = -2000 < -1000, so it is
     * throttled; at 3500 ms it gives -500, so it passes. Throttled calls leave the timestamp
     * unchanged, so they do not extend the wait.
     */
    public boolean isThrottled(int minInterval) {
        long tempLastTimeMillis = lastTimeMillis;
        boolean isThrottle = false;
        long currMillis = System.currentTimeMillis();
        // The first call, or the first after a reset, is never throttled and records the current
        // time.
        if (tempLastTimeMillis <= 0) {
            //没有上次记录时，不做限制
            tempLastTimeMillis = currMillis;
        } else {
            long intervalMillis = currMillis - tempLastTimeMillis - minInterval;
            //如果间隔时间 在(-minInterval / 4, +∞)中，则不作限制
            isThrottle = intervalMillis < -minInterval / 4;
        }

        if (!isThrottle) {
            //记录最新定位时间，用于后续判断
            lastTimeMillis = currMillis;
        }
        return isThrottle;
    }

    /**
     * 以tag为处理标记，对任务进行重置
     *
     * @param tag 要重启的任务
     */
    public void restartTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            int key = tag.hashCode();
            //这里需要通过handler对任务进行标记，并通过tag标记进行区分
            handler.removeMessages(key);
            handler.sendMessage(handler.obtainMessage(key, new ContinuousRestart(tag, key)));
        }
    }

    /**
     * Stops watching the task of this tag.
     */
    public void unwatch(String tag) {
        // Only the pending timeout is removed; the throttle timestamp is left as is.
        if (!TextUtils.isEmpty(tag)) {
            handler.removeMessages(tag.hashCode());
        }
    }

    /**
     * Bound to the main looper, so onTimeout always runs on the main thread.
     */
    private static class TimeoutHandler extends Handler {
        int timeOut;
        Callback2 callback;

        TimeoutHandler(int timeOut, Callback2 callback) {
            super(Looper.getMainLooper());
            this.timeOut = timeOut;
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //这里区分具体处理的是哪一条
            int key = msg.what;
            ContinuousRestart restart = (ContinuousRestart) msg.obj;
            // Messages without a ContinuousRestart are ignored.
            if (restart != null) {
                if (restart.isWaitTimeout()) {
                    //已经等待过一次，直接进行重启
                    if (callback != null) {
                        callback.onTimeout(restart.getTag());
                    }
                } else {
                    //第一次等待超时，使用同样的标志再次进入后续等待
                    restart.setWaitTimeout(true);
                    // The same restart object is reposted with the current timeOut, so setTimeOut
                    // only affects waits scheduled after the change.
                    sendMessageDelayed(obtainMessage(key, restart), timeOut);
                }
            }
        }

        void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }
    }

    public interface Callback2 {
        void onTimeout(String tag);
    }
}
