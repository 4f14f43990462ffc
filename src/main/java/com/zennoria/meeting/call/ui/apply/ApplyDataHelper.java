/*
 * Keeps the list of incoming speaking requests for the host, drops each one about ten seconds
 * after it arrives, and reports every change to an ApplyDataListener. The public mutators post
 * their work through postOnThread, and the one-second timer is observed on getScheduler(), so the
 * three collections are changed from those callbacks. applyList holds requests in order of
 * arrival, applyTimes maps each to its local arrival time, and selectedSet drives the pending
 * flag. The timer runs only while applyTimes is non-empty, and updateTimer has to follow each
 * change to keep that true. setListener must be called before any event, since each notify calls
 * the listener directly.
 */
package com.zennoria.meeting.call.ui.apply;

import com.galvonex.log.Logger;
import com.zennoria.meeting.call.helper.ThreadedForwardingContext;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.MeetingCallUi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ApplyDataHelper extends ThreadedForwardingContext {
    private static final String TAG = "a";

    public ApplyDataHelper(MeetingCallUi callUi) {
        super(callUi, "applyDataHelper");
    }

    private Map<MeetingUserStatusModel, Long> applyTimes = new HashMap<>();
    private List<MeetingUserStatusModel> applyList = new ArrayList<>();
    private Set<MeetingUserStatusModel> selectedSet = new HashSet<>();
    private Disposable timerDisposable;
    private ApplyDataListener listener;

    /**
     * Starts the one-second interval the first time applyTimes holds something and disposes it
     * once the map is empty, so at most one subscription exists and an empty map leaves no timer
     * running.
     */
    private void updateTimer() {
        if(applyTimes.isEmpty()) {
            if(timerDisposable != null) {
                timerDisposable.dispose();
                timerDisposable = null;
            }
            return;
        }
        if(timerDisposable == null) {
            timerDisposable = Observable.interval(1000L, 1000L, TimeUnit.MILLISECONDS)
                    .observeOn(getScheduler())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            Logger.d(TAG, "accept: " + aLong);
                            removeExpired();
                        }
                    });
        }
    }

    /**
     * An entry goes only when it is more than 10,000 ms old. Because the check runs once per
     * second, a request added at t disappears between about t+10 s and t+11 s. The listener
     * receives a fresh copy on every tick, even when nothing was removed.
     */
    private void removeExpired() {
        long timeNow = System.currentTimeMillis();
        Iterator<Map.Entry<MeetingUserStatusModel, Long>> iterator
                = applyTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<MeetingUserStatusModel, Long> entry = iterator.next();
            long diff = timeNow - entry.getValue();
            if(diff > 10_000) {
                iterator.remove();
                applyList.remove(entry.getKey());
            }
        }
        notifyListChanged();
        updateTimer();
    }

    private void notifyListChanged() {
        // A copy is sent so that later changes to applyList cannot alter a list the listener has
        // already received.
        listener.onChanged(new ArrayList<>(applyList));
    }

    private void notifyPendingChanged() {
        // Pending is true while at least one request is in selectedSet, even after its row has
        // expired from applyList.
        listener.onPendingChanged(selectedSet.size() != 0);
    }

    /**
     * 计算剩余等待时间
     */
    public static long remainingSeconds(long applyTime) {
        // Worked example: an apply made 3,200 ms ago gives (10,000 − 3,200) / 1000 = 6.8, rounded
        // up to 7. At exactly 10,000 ms the result is 0. Past 10,000 ms, or with an apply time in
        // the future, the result is 1.
        long diff = System.currentTimeMillis() - applyTime;
        float diffF = diff;
        if (diffF > 10_000f || diff < 0) {
            return 1;
        }
        return (long) Math.ceil((10_000f - diffF) / 1000f);
    }

    public void setListener(ApplyDataListener listener) {
        this.listener = listener;
    }

    /**
     * 用户有人申请了麦
     */
    public void addApply(MeetingUserStatusModel model) {
        postOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                // Requests are tracked only while the local user is host. Otherwise the event is
                // dropped without any notification.
                if(!getMeetingModel().isMyHostMode()) {
                    return;
                }
                // The model enters selectedSet before the duplicate check, so a repeated request
                // still raises the pending flag.
                selectedSet.add(model);
                notifyPendingChanged();

                // A duplicate keeps its first arrival time, so asking again does not restart its
                // ten-second window.
                if(applyList.contains(model)) {
                    return;
                }

                long timeNow = System.currentTimeMillis();
                //设置申请时间
                model.setLocalApplyTime(timeNow);
                applyList.add(model);
                applyTimes.put(model, timeNow);

                notifyListChanged();
                updateTimer();
            }
        });
    }

    /**
     * 结束某人的申请
     */
    public void finishApply(MeetingUserStatusModel model) {
        postOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                if(!getMeetingModel().isMyHostMode()) {
                    return;
                }

                // removeApply posts its own task, so the row is removed in a later callback, after
                // the pending notification.
                selectedSet.remove(model);
                notifyPendingChanged();
                removeApply(model);
            }
        });
    }

    /**
     * 忽略所有申请
     */
    public void ignore() {
        // Unlike the other mutators, this one has no host-mode check: it clears every request and
        // the pending flag.
        postOnThread("", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                applyList.clear();
                applyTimes.clear();
                notifyListChanged();
                updateTimer();

                selectedSet.clear();
                notifyPendingChanged();
            }
        });
    }

    /**
     * 移除某人的申请
     */
    public void removeApply(MeetingUserStatusModel model) {
        postOnThread(model, new Consumer<MeetingUserStatusModel>() {
            @Override
            public void accept(MeetingUserStatusModel model) throws Exception {
                if(!getMeetingModel().isMyHostMode()) {
                    return;
                }

                // applyTimes and the listener are touched only when the model was actually in the
                // list, so removing an unknown or already-expired request produces no
                // notification.
                boolean removed = applyList.remove(model);
                if(removed) {
                    applyTimes.remove(model);
                    notifyListChanged();
                    updateTimer();
                }
            }
        });
    }

    @Override
    public void release() {
        if(timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        super.release();
    }

    public interface ApplyDataListener {
        void onChanged(List<MeetingUserStatusModel> applyList);
        void onPendingChanged(boolean pending);
    }
}
