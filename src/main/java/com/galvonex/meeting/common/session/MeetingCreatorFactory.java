/*
 * Singleton that tracks the meeting session in progress, a room id awaiting an answer, and delayed
 * push tasks keyed by notification id on a main-looper Handler. joinMeeting and endMeetingIfAny
 * run their callback only when no session is set; otherwise they toast or rebind. addMeeting
 * filters repeated or older room events, using an in-memory time per room plus one persisted key
 * that survives a process restart. destroy and launchPendingActivities both cancel every pending
 * push task and its notification.
 */
package com.galvonex.meeting.common.session;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.ui.notification.NotifyManager;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.R;
import com.galvonex.meeting.common.push.IntentRunnable;
import com.galvonex.meeting.common.session2.MeetingActivity2;
import com.galvonex.meeting.common.session2.MeetingSession;

import java.util.HashMap;
import java.util.Map;

public class MeetingCreatorFactory {

    private static final String TAG = "b";
    private static MeetingCreatorFactory instance;
    private MeetingSession currentMeeting;
    private String pendingRoomId;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a push id to the runnable posted for it. Entries are removed by removePushTask,
     * launchPendingActivities and destroy, but not by cancelPushTask.
     */
    private Map<Integer, IntentRunnable> pushTasks = new HashMap<>();
    private RoomExitListener listener;
    /**
     * Maps a room id to the newest event time accepted in this process; it is empty only until the
     * first call with a positive time.
     */
    private Map<String, Long> lastEventTimes = new HashMap<>();

    public static MeetingCreatorFactory getInstance() {
        if (instance == null) {
            instance = new MeetingCreatorFactory();
        }
        return instance;
    }

    private void cancelAllPushTasks() {
        if (pushTasks.size() > 0) {
            for (Map.Entry<Integer, IntentRunnable> entry : pushTasks.entrySet()) {
                NotifyManager.getInstance().cancelNotification(entry.getKey());
                handler.removeCallbacks(entry.getValue());
            }
            pushTasks.clear();
        }
    }

    private void notifyRoomExit(String from) {
        if (this.listener != null) {
            listener.onRoomExit(from);
        }
    }

    public void schedulePushTask(int pushId, IntentRunnable runnable, long triggerTime) {
        pushTasks.put(pushId, runnable);
        // triggerTime is used as a delay from now in milliseconds, as postDelayed takes it.
        handler.postDelayed(runnable, triggerTime);
    }

    public void endMeetingIfAny(FragmentActivity activity, MeetingSession.FinishCallback callback) {
        if (currentMeeting == null) {
            callback.onFinish();
        } else {
            ToastUtils2.showToast(activity, R.string.meeting_common_toast_ing);
        }
    }

    public void joinMeeting(FragmentActivity activity, String roomId, String yzjRoomId,
                            MeetingSession.FinishCallback finishCallback) {
        if (currentMeeting == null) {
            finishCallback.onFinish();
        } else if (TextUtils.equals(currentMeeting.getRoomId(), yzjRoomId)) {
            currentMeeting.bindActivity(activity);
        } else {
            ToastUtils2.showToast(activity, R.string.meeting_common_toast_ing);
        }
    }

    public void setListener(RoomExitListener listener) {
        this.listener = listener;
    }

    public void setCurrentMeeting(MeetingSession meeting) {
        this.currentMeeting = meeting;
    }

    public void clearCurrentMeeting() {
        this.currentMeeting = null;
    }

    public boolean shouldShowPrompt() {
        // Any one of a pending room, a running session or a MeetingActivity2 in front suppresses
        // the prompt.
        if (!TextUtils.isEmpty(pendingRoomId)) {
            return false;
        }
        if (currentMeeting != null) {
            return false;
        }
        if (AppContextHolder.getCurrentActivity()!=null){
            if (AppContextHolder.getCurrentActivity() instanceof MeetingActivity2){
                return false;
            }
        }
        return true;
    }

    public void clearPendingRoomId() {
        pendingRoomId = null;
    }

    public void clearListener() {
        listener = null;
    }

    public boolean launchPendingActivities() {
        if (pushTasks.size() > 0) {
            boolean hasLaunched = false;
            // Only the first runnable in HashMap iteration order has its intent started, and it is
            // started from the application context; the rest are only unscheduled.
            for (IntentRunnable intentRunnable : pushTasks.values()) {
                if (!hasLaunched) {
                    Intent intent = intentRunnable.getIntent();
                    AppContextHolder.getApplication().startActivity(intent);
                    hasLaunched = true;
                }
                handler.removeCallbacks(intentRunnable);
            }
            // Notifications are cancelled for every task, launched or not, before the map is
            // emptied.
            for (Integer pushId : pushTasks.keySet()) {
                NotifyManager.getInstance().cancelNotification(pushId);
            }
            pushTasks.clear();
            return hasLaunched;
        }
        return false;
    }

    /**
     * Clearing pendingRoomId removes one of the conditions that make shouldShowPrompt return
     * false.
     */
    public void finishPendingRoom(String pendingRoomId, String from) {
        // Acts only when the id matches the stored pending id; the listener receives the tag of
        // what ended the call ("join", "reject", "destroy", "_JoinEnd", ...), not the room id.
        if (TextUtils.equals(this.pendingRoomId, pendingRoomId)) {
            notifyRoomExit(from);
            this.pendingRoomId = null;
        }
    }

    public void destroy() {
        if (currentMeeting != null) {
            // Swapping in a do-nothing callback means a later finish of this session runs none of
            // the earlier callback; currentMeeting itself stays set.
            currentMeeting.setFinishCallback(new MeetingSession.FinishCallback() {
                @Override
                public void onFinish() {
                }
            });
        }
        BannerManager.getInstance().clear();
        cancelAllPushTasks();
    }

    public void removePushTask(int pushId) {
        Runnable runnable = pushTasks.remove(pushId);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void cancelPushTask(int pushId) {
        // Unlike removePushTask, this leaves the entry in the map, so launchPendingActivities can
        // still start its intent and destroy still cancels its notification.
        Runnable runnable = pushTasks.get(pushId);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public boolean addMeeting(String roomId, long time) {
        // A time of zero or less is accepted without being recorded or persisted.
        if (time <= 0) {
            Logger.d(TAG, "addMeeting: time = 0");
            return true;
        }
        Logger.d(TAG, "addMeeting: yzjRoomId = " + roomId + " | time = " + time);
        String key = roomId + time;
        // For the first event in this process, the event is compared with the key persisted by the
        // last process. Example: room r1 at time 5 gives key r15; if r15 was stored, the event was
        // already handled and false is returned.
        if (lastEventTimes.isEmpty()) {
            Logger.d(TAG, "addMeeting: 该进程第一次解析信令");
            lastEventTimes.put(roomId, time);
            String lastEventKvValue = AppDataConfig.getInstance().getString("meeting_event_time");
            if (!TextUtils.equals(key, lastEventKvValue)) {
                Logger.d(TAG, "addMeeting: 跟上一次进程最后一次信令不同");
                AppDataConfig.getInstance().putString("meeting_event_time", key);
                return true;
            } else {
                Logger.d(TAG, "addMeeting: 跟上一次进程最后一次信令一样 ");
                return false;
            }
        } else {
            // After the first event the persisted key is overwritten on every call, whether the
            // event is accepted or not.
            AppDataConfig.getInstance().putString("meeting_event_time", key);
            Logger.d(TAG, "addMeeting: 非第一次解析，不再读取kv值");
            Long lastHandleTime = lastEventTimes.get(roomId);
            Logger.d(TAG, "addMeeting: 上一次解析该roomId的值 = " + lastHandleTime);
            // Accepts only a strictly newer time: r1 at 5 then r1 at 5 returns false, while r1 at
            // 7 returns true and stores 7.
            if (lastHandleTime == null || lastHandleTime < time) {
                lastEventTimes.put(roomId, time);
                Logger.d(TAG, "addMeeting: 没解析过，或者比较小");
                return true;
            }
            Logger.d(TAG, "addMeeting: 上一次解析的比较大 ");
            return false;
        }
    }

    public boolean isCurrentRoom(String roomId) {
        return currentMeeting != null && TextUtils.equals(roomId, currentMeeting.getRoomId());
    }

    public void setPendingRoomId(String roomId) {
        this.pendingRoomId = roomId;
    }

    public interface RoomExitListener {
        /** from tells what ended the pending call, e.g. "join", "reject" or "destroy". */
        void onRoomExit(String from);
    }
}
