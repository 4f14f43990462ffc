/*
 * Reports read state for pre-fetched messages, one group at a time, on a single background worker.
 * addWork and addAllGroupsWork queue tasks when the startup feature is ready. ReadWorker takes
 * tasks from a priority queue, runs setPreMsgToRead, then sleeps for a delay that grows with the
 * shared static failCount. setPreMsgToRead reports the range from the first to the last pending
 * message id through ImClientManager. On failure or with no network it marks that range as failed
 * and queues the group again. If the worker loop throws, a new worker takes over the same queue.
 */
package com.galvonex.im.fetch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.AppDataConfig;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.log.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.threeten.bp.temporal.ChronoUnit;

/**
 * 已读提前上报
 */

public class PreFetchReadManager {
    private static final int MILLIS_IN_A_SECOND = 1000;

    private ReadWorker worker;
    /**
     * Shared by all tasks: reset to 0 on a successful report, incremented on each failed one, and
     * forced to 100 when offline; the worker turns it into its sleep time.
     */
    private static int failCount;

    /**
     * Starts the worker thread at once, so the first getInstance call leaves a running thread
     * behind.
     */
    private PreFetchReadManager() {
        worker = new ReadWorker();
        worker.start();
        log("PreFetchReadManager construction complete");
    }

    /**
     * The holder class defers building the instance, and so starting the worker, until getInstance
     * first touches it.
     */
    private static class SingletonHolder {
        private static final PreFetchReadManager INSTANCE = new PreFetchReadManager();
    }

    public static PreFetchReadManager getInstance() {
        return PreFetchReadManager.SingletonHolder.INSTANCE;
    }

    /**
     * Errors thrown while logging are printed and swallowed, so logging can never end the worker
     * loop.
     */
    private void log(String text) {
        try {
            Logger.info("yzj-im", "PreFetchReadManager " + text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the request when the feature is not ready or the group id is empty; otherwise enqueues
     * without blocking, since the priority queue is unbounded.
     */
    public void addWork(String groupId, boolean isResetAll) {
        log("addWork: groupId = " + groupId + ", isResetAll = " + isResetAll);
        if (!AppDataConfig.CredentialStore.StartupSettings.isFeatureReady()) {
            log("addWork: pre-fetch not enabled, return");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            log("addWork: groupId empty, return");
            return;
        }
        worker.enqueue(groupId, isResetAll);
    }

    public void addAllGroupsWork() {
        // Reads the group ids on a new thread and queues each as a non-reset task; a null list
        // completes with nothing queued.
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                List<String> groups = XTMessageDataHelper.getPreFetchGroupIds();
                if (groups != null) {
                    emitter.onNext(groups);
                }
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Consumer() {
            public void addWorks(List<String> result) throws Exception {
                for (String groupId : result) {
                    PreFetchReadManager.this.addWork(groupId, false);
                }
            }

            @Override
            public void accept(Object result) throws Exception {
                addWorks((List)result);
            }
        });
    }

    /**
     * Runs on the worker thread. The feature and group checks are repeated here because a task can
     * wait in the queue after addWork accepted it.
     */
    private void setPreMsgToRead(final String groupId, final boolean isResetAll) {
        if (!AppDataConfig.CredentialStore.StartupSettings.isFeatureReady()) {
            log("setPreMsgToRead: pre-fetch not enabled, return");
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            log("setPreMsgToRead: groupId empty, return");
            return;
        }

        // The cutoff passed to queryPreFetch is the cached last send time plus ten minutes when
        // that time is valid, otherwise the current time.
        String compareTime;
        Group cacheGroup = Cache.loadGroup(groupId);
        if(null != cacheGroup && DateUtils.isValidTime(cacheGroup.lastMsgSendTime)){
            compareTime = DateUtils.offsetTime(cacheGroup.lastMsgSendTime, 10, ChronoUnit.MINUTES);
        }else{
            compareTime = DateUtils.formatMillis(System.currentTimeMillis());
        }

        final List<String> msgIds;
        if (isResetAll) {
            msgIds = MsgCacheItem.queryPreFetch(groupId, true, compareTime);
        } else {
            msgIds = MsgCacheItem.queryPreFetch(groupId, false, compareTime);
        }

        // With no pending ids nothing is sent and failCount keeps its value.
        if (msgIds.size() == 0) {
            log("setPreMsgToRead: no pre-fetched msg found, return");
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) MelvenixApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = null;
        if (connectivityManager != null) {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        }
        boolean isNetworkConnected = false;
        if (activeNetInfo != null) {
            isNetworkConnected = activeNetInfo.isConnected();
        }
        // Offline, the range is marked failed and the group requeued, and failCount 100 puts the
        // worker's next sleep at the five-second cap, so an offline group is retried at that pace.
        if (!isNetworkConnected) { // 存在待上报已读的消息，但无网，直接走失败逻辑
            log("setPreMsgToRead: 存在待上报已读的消息但无网, 直接走失败逻辑，且failCount设为100, return");
            XTMessageDataHelper.setPreFetchStatus(groupId, 1);
            MsgCacheItem.setPreFetchReadFail(groupId, msgIds.get(0), msgIds.get(msgIds.size() - 1));
            PreFetchReadManager.getInstance().addWork(groupId, false);
            failCount = 100;
            return;
        }

        log("setPreMsgToRead: invoke readPreMsg, groupId = " + groupId);
        // The first and last pending ids bound the reported range. On success failCount and the
        // group status return to 0 and the flags are reset with the same isResetAll. On failure
        // the status becomes 1, the range is marked failed and a non-reset retry is queued.
        ImClientManager.getInstance().checkMsgUpdate(groupId, msgIds.get(0), msgIds.get(msgIds.size() - 1), new Callback2<Boolean>() {
            @Override
            public void onResult(Boolean success) {
                try {
                    if (success) {
                        log("setPreMsgToRead: readPreMsg succ");
                        failCount = 0;
                        XTMessageDataHelper.setPreFetchStatus(groupId, 0);
                        MsgCacheItem.resetPreFetchFlag(groupId, isResetAll);
                    } else {
                        failCount++;
                        log("setPreMsgToRead: readPreMsg fail, failCount = " + failCount);
                        XTMessageDataHelper.setPreFetchStatus(groupId, 1);
                        MsgCacheItem.setPreFetchReadFail(groupId, msgIds.get(0), msgIds.get(msgIds.size() - 1));
                        PreFetchReadManager.getInstance().addWork(groupId, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ordering ignores the other task: a reset-all task compares as smaller, so the priority queue
     * ranks it ahead of ordinary tasks.
     */
    public class ReadTask implements Comparable {
        public String groupId;
        public boolean resetAll;

        public ReadTask(String groupId, boolean isResetAll) {
            this.groupId = groupId;
            this.resetAll = isResetAll;
        }

        public boolean isResetAll() { return resetAll; }

        // return -1 if I'm more important than other
        // return 1 if other is more important than me
        @Override
        public int compareTo(Object other) {
            if (resetAll) return -1;
            return 1;
        }

        public String getGroupId() { return groupId; }
    }

    public class ReadWorker extends Thread {

        /**
         * Handed to any replacement worker, so queued tasks survive a restart of the loop.
         */
        private PriorityBlockingQueue<ReadTask> taskQueue;

        public ReadWorker() {
            taskQueue = new PriorityBlockingQueue<>(); }

        public synchronized void enqueue(String groupId, boolean isResetAll) {
            taskQueue.offer(new ReadTask(groupId, isResetAll));
            log("add: groupId = " + groupId + ", isResetAll = " + isResetAll + ", queue size after add = " + taskQueue.size() ); }

        @Override
        public void run() {
            log("run loop: start");
            while(true){
                try{
                    log("run loop: queue.take");
                    // Blocks until a task is available.
                    ReadTask task = taskQueue.take();
                    log("run loop: task taken!");

                        setPreMsgToRead(task.getGroupId(), task.isResetAll());


                        // Delay after each task is 500 ms, or failCount times 500 ms capped at
                        // 5000. Example: failCount 3 gives 1500 ms; failCount 100 gives 50000,
                        // capped to 5000.
                        long sleepTime = MILLIS_IN_A_SECOND / 2;
                        if (failCount > 0) {
                            sleepTime = failCount * (MILLIS_IN_A_SECOND / 2);
                            if (sleepTime > MILLIS_IN_A_SECOND * 5) {
                                sleepTime = MILLIS_IN_A_SECOND * 5;
                            }
                        }
                        log("run loop: sleepTime = " + sleepTime);

                        // An interrupted sleep is only logged, and the loop goes on to the next
                        // task.
                        try {
                            //若未出现异常，至此才会执行下一个任务，否则会退出
                            // 相当于限速，防止一次产生大量请求
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                            log("run loop: thread interrupted: inner sleep"); }

                }catch (Exception ex){
                    // Any other exception, including an interrupt while waiting in take, replaces
                    // the outer worker with a new thread that reuses this queue; this thread then
                    // leaves its loop.
                    log("run loop: thread interrupted or crashed, construct new thread instance and start over");
                    ex.printStackTrace();

                    PriorityBlockingQueue<ReadTask> tempQueue = worker.taskQueue;

                    worker = new ReadWorker();
                    worker.taskQueue = tempQueue;
                    worker.start();

                    log("run loop: exit");
                    break;
                }
            }
        }
    }
}
