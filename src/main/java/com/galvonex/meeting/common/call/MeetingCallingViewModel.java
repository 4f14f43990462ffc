/*
 * Drives the incoming meeting-call screen. It rings half a second after each resume, closes itself
 * after a 30-second countdown that pauses with the screen, and reports closing and toasts through
 * LiveData. setMeetingCalling must run before the first resume, because resume reads autoClose
 * from it. Room exits reported by MeetingCreatorFactory, timeouts and rejects all end with
 * finishLiveData set to true; join itself never sets it.
 */
package com.galvonex.meeting.common.call;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.audio.AudioFocusControllerFactory;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.push.AbsMeetingPushImpl;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.vm.AndroidLifecycleViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class MeetingCallingViewModel extends AndroidLifecycleViewModel {
    private static final String TAG = "MeetingCallingViewModel";

    private IMeetingCalling meetingCalling;

    private ThreadMutableLiveData<Boolean> finishLiveData = new ThreadMutableLiveData<>();
    private Handler handler = new Handler();
    private Runnable ringRunnable = new RingRunnable();
    private Runnable autoCloseRunnable = new AutoCloseRunnable();
    /**
     * Remaining auto-close time, reduced by stopTimers on each pause so that a resume continues
     * the countdown. Example: paused 12 s in, the next resume waits 18 s.
     */
    private long autoCloseDelay = 30 * 1000;

    private ThreadMutableLiveData<String> toastLiveData = new ThreadMutableLiveData<>();

    private long startTime;

    /**
     * Set by join; while true, a room exit keeps audio focus instead of releasing it.
     */
    private boolean joining;
    /**
     * Non-null once a reject has scheduled the delayed finish; join, reject and resume then do
     * nothing.
     */
    Disposable delayDisposable;

    public static MeetingCallingViewModel get(FragmentActivity activity) {
        return AndroidLifecycleViewModel.Companion.forActivity(activity, MeetingCallingViewModel.class);
    }

    public MeetingCallingViewModel(Application application) {
        super(application);

        // Registers for room-exit events; onCleared clears this listener.
        MeetingCreatorFactory.getInstance().setListener(new CallFinishCallback());
    }

    public void setMeetingCalling(IMeetingCalling meetingCalling) {
        this.meetingCalling = meetingCalling;

        // Removes the push task keyed by this room's notification id and records the room as
        // pending until onCleared clears it.
        MeetingCreatorFactory.getInstance().removePushTask(AbsMeetingPushImpl.getNotificationId(meetingCalling.getYzjRoomId()));
        MeetingCreatorFactory.getInstance().setPendingRoomId(meetingCalling.getYzjRoomId());
    }

    protected void stopTimers() {
        handler.removeCallbacks(autoCloseRunnable);
        handler.removeCallbacks(ringRunnable);
        CallRingManager.getInstance().stopRing();

        // startTime is 0 while no countdown is running
        if (startTime > 0) {
            autoCloseDelay -= (System.currentTimeMillis() - startTime);
            startTime = 0;
        }
    }

    public IMeetingCalling getMeetingCalling() {
        return meetingCalling;
    }

    public ThreadMutableLiveData<Boolean> getFinishLiveData() {
        return finishLiveData;
    }

    public ThreadMutableLiveData<String> getToastLiveData() {
        return toastLiveData;
    }

    @Override
    public void onLifecyclePause() {
        super.onLifecyclePause();
        stopTimers();
    }

    @Override
    public void onLifecycleResume() {
        super.onLifecycleResume();

        if (delayDisposable != null) {
            return;
        }

        // When focus is refused and music is playing, neither the ring nor the countdown starts
        // for this resume.
        if (!AudioFocusControllerFactory.createController().requestFocus()) {
            AudioManager audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isMusicActive()) {
                return;
            }
        }

        this.startTime = System.currentTimeMillis();
        // Ringing starts after 500 ms; stopTimers cancels it if the screen pauses sooner.
        handler.postDelayed(ringRunnable, 500);
        if (meetingCalling.autoClose()) {
            handler.postDelayed(autoCloseRunnable, autoCloseDelay);
        }
    }

    protected void setJoining(boolean joining) {
        this.joining = joining;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        CallRingManager.getInstance().stopRing();
        MeetingCreatorFactory.getInstance().clearListener();
        // A null token removes every pending ring and auto-close callback.
        handler.removeCallbacksAndMessages(null);

        if (delayDisposable != null && !delayDisposable.isDisposed()) {
            delayDisposable.dispose();
        }
        MeetingCreatorFactory.getInstance().clearPendingRoomId();
    }

    public void join(FragmentActivity activity) {

        if (delayDisposable != null) {
            return;
        }
        // Set before delegating, so a room exit while joining keeps audio focus.
        this.joining = true;

        meetingCalling.join(activity);
    }

    public void reject(FragmentActivity activity) {
        if (delayDisposable != null) {
            return;
        }
        this.joining = false;
        // Stops ringing and the countdown before either outcome, since both branches close the
        // screen.
        stopTimers();
        AudioFocusControllerFactory.createController().release();
        // True: show the phone-ended toast and close 1.5 s later. False: close at once.
        if (meetingCalling.reject(activity)) {
            toastLiveData.setValue(ResourceUtils.getString2(MeetingResources.String.meeting_common_phone_end));
            scheduleFinish();
        } else {
            finishLiveData.setValue(true);
        }
    }

    private void scheduleFinish() {
        // Fires once after 1500 ms; onCleared disposes it if the screen goes away first.
        delayDisposable = Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finishLiveData.setValue(true);
                    }
                });
    }

    /**
     * Return true to keep the screen open when the pending call ends; from tells what ended it
     * (see MeetingCreatorFactory.finishPendingRoom).
     */
    protected boolean interceptFinish(String from) {
        return false;
    }

    private class CallFinishCallback implements MeetingCreatorFactory.RoomExitListener {

        @Override
        public void onRoomExit(String from) {
            // Stops ringing on every exit, even when a subclass keeps the screen open.
            stopTimers();
            if (!interceptFinish(from)) {
                finishLiveData.setValue(true);
            }

            // Focus is kept while joining and released when the call simply ended.
            if (!MeetingCallingViewModel.this.joining) {
                AudioFocusControllerFactory.createController().release();
            }
        }
    }

    private class RingRunnable implements Runnable {
        @Override
        public void run() {
            CallRingManager.getInstance().startRing();
        }
    }

    private class AutoCloseRunnable implements Runnable {
        @Override
        public void run() {
            // Timeout path: stops ringing, then closes the screen.
            stopTimers();
            finishLiveData.setValue(true);
        }
    }
}
