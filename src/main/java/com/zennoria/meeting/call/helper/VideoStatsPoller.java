/*
 * Collects the latest video stats per uid from meeting events and, while polling is on, passes the
 * whole map to the callback once a second on the main thread. Size changes are forwarded only for
 * the watched uid. The constructor registers the event listener with CallHelper; release stops the
 * loop and unregisters it.
 */
package com.zennoria.meeting.call.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zennoria.meeting.call.control.MeetingEventAdapter;
import com.zennoria.meeting.sdk.basis.VideoSize;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.HashMap;
import java.util.Map;

public class VideoStatsPoller {

    private static final String TAG = "p";
    private String watchedUid;
    private VideoStatsControlListener controlListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private VideoSizeListener sizeListener;
    private VideoStatsCallback statsCallback;
    /**
     * Keyed by uid, each entry is replaced by newer stats; this class never removes entries.
     */
    private Map<String, VideoStats> videoStatsMap = new HashMap<>();
    private boolean running;

    public VideoStatsPoller(String meetingId) {
        controlListener = new VideoStatsControlListener(meetingId);
        CallHelper.getInstance().addListener(controlListener);
    }

    /**
     * Reports the map and then reposts itself after 1000 ms, so the loop keeps running until the
     * handler's queue is cleared.
     */
    private Runnable runnable = new Runnable()
    {
        @Override
        public void run() {
            if(statsCallback != null){
                statsCallback.onVideoStatsBatch(videoStatsMap);
            }
            handler.postDelayed(runnable, 1000);
        }
    };

    private void setPolling(boolean polling) {
        running = polling;
        if (polling) {
            // Pending posts are removed before posting, so turning polling on twice still leaves a
            // single loop.
            handler.removeCallbacksAndMessages(null);
            handler.post(runnable);
        } else {
            handler.removeCallbacksAndMessages(null);
        }
    }



    public void setWatchedUid(String uid) {
        watchedUid = uid;
    }

    public void setSizeListener(VideoSizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    public void setStatsCallback(VideoStatsCallback statsCallback) {
        this.statsCallback = statsCallback;
    }

    /**
     * Flips the running state and returns the new value: true means the loop was just started.
     */
    public boolean togglePolling() {
        setPolling(!running);
        return running;
    }

    public interface VideoStatsCallback {
        void onVideoStatsBatch(Map<String, VideoStats> stats);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(VideoSize size);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        CallHelper.getInstance().removeListener(controlListener);

    }

    private class VideoStatsControlListener extends MeetingEventAdapter {

        private VideoStatsControlListener(String meetingId) {
            super(meetingId);
        }

        @Override
        public void onVideoSizeChanged(VideoSize size) {
            super.onVideoSizeChanged(size);
            // Null listeners and sizes for uids other than the watched one are dropped.
            if (sizeListener != null && TextUtils.equals(size.getUid(), watchedUid)) {
                sizeListener.onVideoSizeChanged(size);
            }
        }

        @Override
        public void onVideoStats(VideoStats stats) {
            super.onVideoStats(stats);
            // While stopped, incoming stats are discarded, so the map keeps whatever it held when
            // polling stopped.
            if (!running) {
                return;
            }
            videoStatsMap.put(stats.getUid(), stats);
        }
    }
}
