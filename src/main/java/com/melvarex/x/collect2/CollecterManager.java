/*
 * Runs collection cycles over a shared, id-keyed registry of Collecter objects, using two looper
 * threads and a one-thread executor. startCollect sorts each registered collecter on the second
 * looper into not ready, ready, or ready and async, applies the config's ReadyPolicy, and reports
 * the outcome through CollectCallback and CollectListener2. Preparation then runs on that thread:
 * async collecters one by one in the executor, each waiting for signalAwait, then the sync ones.
 * Finish messages on the first looper tally started collecters and end the cycle; the collecting
 * flag blocks registry changes meanwhile.
 */
package com.melvarex.x.collect2;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.melvarex.x.report.Reporter;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the Callback for both loopers, as the uncaught-exception handler for their threads, and
 * as the rejection handler of singleExecutor.
 */
public final class CollecterManager implements Handler.Callback, Thread.UncaughtExceptionHandler, RejectedExecutionHandler {
    public static final int WHAT_INIT = -1;
    public static final String WHAT_SIGNAL = "1";
    public static final String WHAT_ERROR = "2";
    /**
     * Static map keyed by Collecter.getId(); a put with an id already present replaces the earlier
     * collecter.
     */
    private static Map<String, Collecter<?, ?, ?>> collecters;
    private HandlerThread workThread;
    private Handler workHandler;
    private CollectListener2 listener;
    private Reporter errorListener;
    private AtomicBoolean collecting = new AtomicBoolean(false);
    /**
     * Reused by each cycle: startCollect clears and refills them, and notifyReady and the finish
     * tally read the same references later, so they must stay unchanged while collecting is true.
     */
    private List<Collecter<?, ?, ?>> readyList;
    private List<Collecter<?, ?, ?>> notReadyList;
    private List<Collecter<?, ?, ?>> asyncList;
    /**
     * Latest callback passed to startCollect; rejectedExecution reads this field, while each
     * posted start runnable uses the callback given with its own call.
     */
    private CollectCallback callback;
    private HandlerThread singleThread;
    private Handler singleHandler;
    /**
     * lock guards signalled, and condition is what awaitSignal blocks on until signalAwait or
     * stopCollect.
     */
    private final Lock lock;
    private final Condition condition;
    private boolean signalled;
    /**
     * One worker and a one-slot queue: a third task submitted while one runs and one waits is
     * handed to rejectedExecution.
     */
    private final ExecutorService singleExecutor;
    /**
     * Built eagerly when the class loads, so both looper threads start on first use of the class.
     */
    private static volatile CollecterManager instance = new CollecterManager();

    private CollecterManager() {
        workThread = new HandlerThread(CollecterManager.class.getSimpleName() + "_1");
        workThread.start();
        workHandler = new Handler(workThread.getLooper(), this);
        // WHAT_INIT goes first to each new looper, so its thread installs the uncaught-exception
        // handler before any later message or Runnable runs there.
        workHandler.sendEmptyMessage(WHAT_INIT);

        singleThread = new HandlerThread(CollecterManager.class.getSimpleName() + "_2");
        singleThread.start();
        singleHandler = new Handler(singleThread.getLooper(), this);
        singleHandler.sendEmptyMessage(WHAT_INIT);

        singleExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), this);

        lock = new ReentrantLock();
        condition = lock.newCondition();

        initCollecters();
    }

    public static CollecterManager getInstance() {
        return instance;
    }

    /**
     * Runs on the single looper. Async collecters are prepared first, one at a time in
     * singleExecutor, each followed by awaitSignal, so the next starts only after signalAwait or
     * the end of the cycle; only then are the sync collecters prepared in list order.
     */
    private void notifyReady(final CollectConfig config, final List<Collecter<?, ?, ?>> readyList, final List<Collecter<?, ?, ?>> asyncList) {
        if (!asyncList.isEmpty()) {
            try {
                Future<?> future = singleExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < asyncList.size(); i++) {
                            asyncList.get(i).prepare(config);

                            SWLog.d("handleMessage: wait");
                            awaitSignal();
                        }
                    }
                });
                // Holds the single looper until the async task ends, so other Runnables posted to
                // singleHandler, such as a new startCollect, wait behind it.
                future.get();
            } catch (ExecutionException e) {
                SWLog.tag("e").w(e, "singleThreadExecutor submit fail");
            } catch (InterruptedException e) {
                SWLog.tag("e").w(e, "singleThreadExecutor submit fail");
            }
        }

        for (int i = 0; i < readyList.size(); i++) {
            readyList.get(i).prepare(config);
        }
    }

    /**
     * Queues a what-2 message on the work looper, with the exception as obj and the id, message
     * and log cache in the bundle; no "type" entry is set, so the handler reports -1 for it.
     */
    private final void sendError(String key, Exception e) {
        Message message = workHandler.obtainMessage(2);
        message.obj = e;
        Bundle bundle = message.getData();
        bundle.putString("nameKey", key);
        bundle.putString("msg", e.getMessage());
        bundle.putString("LOG", SWLog.getLogCache());
        message.sendToTarget();
    }

    /**
     * A null or empty list reaches the listener as two null arrays rather than empty ones;
     * otherwise ids[i] and names[i] describe the same collecter.
     */
    private void reportNotReady(List<Collecter<?, ?, ?>> list) {
        if (listener != null) {
            String[] ids = null;
            String[] names = null;
            if (list != null && !list.isEmpty()) {
                ids = new String[list.size()];
                names = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ids[i] = list.get(i).getId();
                    names[i] = list.get(i).getName();
                }
            }
            listener.onNotReady(ids, names);
        }
    }

    /**
     * Each call starts a new looper thread named with the current time in milliseconds; the
     * returned Handler has no callback, so only Runnables posted to it do work.
     */
    public static Handler createHandler() {
        HandlerThread workThread = new HandlerThread(CollecterManager.class.getSimpleName() + "_" + System.currentTimeMillis());
        workThread.start();
        return new Handler(workThread.getLooper());
    }

    /**
     * Under AT_LEAST_ONE_READY it gets the not-ready collecters, so onPartlyReady names those left
     * out of the cycle; unlike reportNotReady it needs a non-null list.
     */
    private void reportReady(List<Collecter<?, ?, ?>> list) {
        if (listener != null) {
            String[] ids = new String[list.size()];
            String[] names = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ids[i] = list.get(i).getId();
                names[i] = list.get(i).getName();
            }
            listener.onPartlyReady(ids, names);
        }
    }

    private synchronized void initCollecters() {
        if (collecters == null) {
            collecters = new ConcurrentHashMap<String, Collecter<?, ?, ?>>();
        }
    }

    /**
     * Copies listener into a local once, so a setListener(null) between the check and the call
     * cannot cause a NullPointerException.
     */
    private void notifyStart() {
        CollectListener2 listener = this.listener;
        if (listener != null) {
            listener.onCollectStart();
        }
    }

    public interface CollectListener2 {
        void onProgress(String key, float progress);

        void onCollectFinish();

        void onNotReady(String[] ids, String[] names);

        void onPartlyReady(String[] ids, String[] names);

        void onError(String key, String msg);

        void onCollectStart();
    }

    public int getCollecterCount() {
        return collecters != null ? collecters.size() : 0;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    /**
     * Does nothing while a cycle runs, so the registry stays fixed for the finish tally; add and
     * both removes use the same guard.
     */
    public synchronized void clearCollecters() {
        if (collecting.get()) return;
        if (collecters != null) {
            try {
                collecters.clear();
            } catch (Exception e) {
                SWLog.tag("e").w(e, "clearCollecter fail");
            }
        }
    }

    public void setErrorListener(Reporter reporter) {
        this.errorListener = reporter;
    }

    public synchronized void removeCollecter(Collecter collecter) {
        if (collecting.get()) return;
        if (collecter != null) {
            try {
                collecters.remove(collecter.getId());
            } catch (Exception e) {
                SWLog.tag("e").w(e, "removeCollecter fail 1");
            }
        }
    }

    /**
     * Empty bodies for every listener method, so a subclass overrides only the events it needs.
     */
    public static abstract class CollectListenerAdapter implements CollectListener2 {
        @Override
        public void onProgress(String key, float progress) {

        }

        @Override
        public void onCollectFinish() {

        }

        @Override
        public void onNotReady(String[] keys, String[] names) {

        }

        @Override
        public void onPartlyReady(String[] keys, String[] names) {

        }

        @Override
        public void onCollectStart() {

        }

        @Override
        public void onError(String key, String msg) {

        }
    }

    public void setListener(CollectListener2 listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the work runs as a Runnable on the single looper, so a call made while
     * notifyReady blocks that thread waits behind it.
     */
    public void startCollect(final CollectConfig config, CollectCallback callback) {
        this.callback = callback;
        singleHandler.post(new Runnable() {
            @Override
            public void run() {
                // The do-while(false) lets break jump to the failure callback below, while each
                // path past the guard returns inside the loop.
                do {
                    if (config == null || collecting.get()) {
                        break;
                    }
                    // Set before sorting, so add, remove and clear calls are refused from here
                    // until the cycle ends or fails.
                    collecting.set(true);
                    Iterator<?> itr = collecters.values().iterator();
                    if (readyList == null) {
                        readyList = new ArrayList<Collecter<?, ?, ?>>(collecters.size());
                    } else {
                        readyList.clear();
                    }
                    if (asyncList == null) {
                        asyncList = new ArrayList<Collecter<?, ?, ?>>(collecters.size());
                    } else {
                        asyncList.clear();
                    }

                    if (notReadyList == null) {
                        notReadyList = new ArrayList<Collecter<?, ?, ?>>(collecters.size());
                    } else {
                        notReadyList.clear();
                    }
                    final CollectConfig.ReadyPolicy readyPolicy = config.getReadyPolicy();
                    while (itr.hasNext()) {
                        try {
                            // init(config) runs before isReady is read; a collecter that throws is
                            // logged and lands in no list, so under NEED_ALL_READY the sums no
                            // longer match and the cycle fails.
                            Collecter collecter = (Collecter) itr.next();
                            collecter.init(config);
                            if (!collecter.isReady()) {
                                notReadyList.add(collecter);
                            } else {
                                if (collecter.isAsync()) {
                                    asyncList.add(collecter);
                                } else {
                                    readyList.add(collecter);
                                }
                            }
                        } catch (Exception e) {
                            SWLog.tag("e").w(e, "startCollect fail");
                        }
                    }

                    // The ready and async counts must add up to the registry size; for example,
                    // with 3 registered, 2 ready and 1 async gives 3 and the cycle starts, while
                    // an empty registry always fails.
                    if (readyPolicy == CollectConfig.ReadyPolicy.NEED_ALL_READY) {
                        if (!collecters.isEmpty() && readyList.size() + asyncList.size() == collecters.size()) {
                            notifyStart();

                            // Because preparation is posted, the success callback below fires
                            // first, and this runnable returns before notifyReady blocks the
                            // single looper.
                            singleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyReady(config, readyList, asyncList);
                                }
                            });
                            if (callback != null) {
                                callback.onDone(true);
                            }
                        } else {
                            collecting.set(false);

                            reportNotReady(notReadyList);
                            if (callback != null) {
                                callback.onDone(false);
                            }
                        }
                    } else if (readyPolicy == CollectConfig.ReadyPolicy.AT_LEAST_ONE_READY) {
                        // One ready collecter is enough; for example, with 1 of 3 ready the cycle
                        // starts, and the other 2 go to onPartlyReady and take no part.
                        if (readyList.isEmpty() && asyncList.isEmpty()) {
                            collecting.set(false);

                            reportNotReady(notReadyList);
                            if (callback != null) {
                                callback.onDone(false);
                            }
                        } else {
                            if (!notReadyList.isEmpty()) {
                                reportReady(notReadyList);
                            }

                            notifyStart();

                            singleHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyReady(config, readyList, asyncList);
                                }
                            });

                            if (callback != null) {
                                callback.onDone(true);
                            }
                        }
                    } else {
                        // Reached only with a null ReadyPolicy; onNotReady then receives null
                        // arrays.
                        collecting.set(false);
                        if (callback != null) {
                            callback.onDone(false);
                        }

                        reportNotReady(null);
                    }
                    return;
                } while (false);

                // Reached through break, when the config is null or a cycle is already running.
                if (callback != null) {
                    callback.onDone(false);
                }
            }
        });
    }

    public void startCollect(CollectCallback callback) {
        startCollect(null, callback);
    }

    /**
     * Runs on the submitting thread when the worker and the queue slot are both taken, and reports
     * failure through the latest stored callback.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        CollectCallback callback = this.callback;
        if (callback != null) {
            callback.onDone(false);
        }
    }

    public synchronized void removeCollecter(String id) {
        if (collecting.get()) return;
        if (id != null) {
            try {
                collecters.remove(id);
            } catch (Exception e) {
                SWLog.tag("e").w(e, "removeCollecter fail 2");
            }
        }
    }

    public boolean isCollecting() {
        return collecting.get();
    }

    /**
     * Returns false while collecting, for a null collecter, or when the put throws; an existing id
     * is replaced and still returns true.
     */
    public synchronized boolean addCollecter(Collecter collecter) {
        if (collecting.get()) return false;
        initCollecters();
        if (collecter != null) {
            try {
                collecters.put(collecter.getId(), collecter);
                return true;
            } catch (Exception e) {
                SWLog.tag("e").w(e, "addCollecter fail");
            }
        }
        return false;
    }

    /**
     * Each release has its own try/catch, so one failure does not stop the rest; unlike add and
     * remove, this runs even while collecting.
     */
    public synchronized void releaseResources() {
        if (collecters != null && !collecters.isEmpty()) {
            try {
                Iterator<?> itr = collecters.values().iterator();
                while (itr.hasNext()) {
                    Collecter<?, ?, ?> collecter = (Collecter<?, ?, ?>) itr.next();
                    try {
                        collecter.release();
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "releaseResource fail");
                    }
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "releaseResource fail");
            }
        }
    }


    public void startCollect() {
        startCollect((CollectCallback) null);
    }

    /**
     * Not synchronized and not blocked by the collecting flag; it stops every collecter, then ends
     * the cycle.
     */
    public void stopCollect() {
        if (collecters != null && !collecters.isEmpty()) {
            Iterator<?> itr = collecters.values().iterator();
            while (itr.hasNext()) {
                Collecter<?, ?, ?> collecter = (Collecter<?, ?, ?>) itr.next();
                collecter.stop();
            }
        }
        // collecting is cleared before signalAll so each woken waiter sees it false and leaves its
        // loop, and resetting signalled drops a pending signal that would let the next cycle's
        // first wait pass at once.
        collecting.set(false);
        lock.lock();
        try {
            signalled = false;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
        if (workHandler != null) {
            // Drops queued finish, signal and error messages, so none of them acts on the ended
            // cycle.
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Blocks the calling thread until signalAwait or until no cycle is collecting. An interrupt is
     * only logged, and the method
     * returns as if signalled.
     */
    public void awaitSignal() {
        try {
            lock.lock();
            while (!signalled && collecting.get()) {
                condition.await();
            }
            // Consumes the signal, so each signalAwait releases one wait rather than every later
            // one.
            signalled = false;
        } catch (InterruptedException e) {
            SWLog.tag("e").w(e, "forSingleAwait fail");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Wakes one waiter. With no waiter the signal is kept for the next await.
     */
    public void signalAwait() {
        try {
            lock.lock();
            // The flag is set under the lock before signal(), so a waiter that arrives after this
            // call still passes its loop.
            signalled = true;
            condition.signal();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "forSingleSignal fail");
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean handleMessage(final Message message) {
        switch (message.what) {
            case WHAT_INIT: {
                // Runs on each looper thread at start and after a restart, so uncaughtException
                // covers that thread.
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            }
            // Finish tally; message.obj, when set, must be a String, and it is passed on to
            // onProgress as the key.
            case 0: {
                if (!collecting.get()) {
                    return false;
                }
                SWLog.i("handleMessage: WHAT_COLLECT_FINISH");
                int doneCount = 0;
                String key = "";
                if (message.obj != null) {
                    key = (String) message.obj;
                }
                Iterator<?> itr = collecters.values().iterator();
                while (itr.hasNext()) {
                    try {
                        Collecter collecter = (Collecter) itr.next();
                        // doneCount rises before the result is read, so a collecter whose
                        // getResult or filter throws still counts as done; each message re-checks
                        // every started collecter, so their onDone runs again on later finish
                        // messages.
                        if (collecter.isStarted()) {
                            doneCount++;
                            SWLog.d("handleMessage: " + collecter.getId());
                            CollectResult result = collecter.getResult();
                            if (collecter.filter(result.list, result.value)) {
                                collecter.onDone(true);
                            } else {
                                collecter.onDone(false);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "WHAT_COLLECT_FINISH fail 1");
                    }
                }
                // The target counts only this cycle's collecters, not the registry; for example, 2
                // ready of 3 gives a target of 2, and the final progress is (int)(2/3f*100) = 66.
                if ((doneCount == readyList.size() + asyncList.size())) {
                    if (listener != null) {
                        int progress = (int) (((float) doneCount / collecters.size()) * 100);
                        listener.onProgress(key, progress);
                        SWLog.i("handleMessage: onCollectFinish_doneCount:" + doneCount);
                        listener.onCollectFinish();
                    }
                    // Ends the cycle even when no listener is set.
                    collecting.set(false);
                } else {
                    if (listener != null) {
                        int progress = (int) (((float) doneCount / collecters.size()) * 100);
                        listener.onProgress(key, progress);
                    }
                }
                break;
            }
            case 1: {
                SWLog.d("handleMessage: forSingleSignal");
                signalAwait();
                break;
            }
            // Error report: entries missing from the bundle fall back to an empty string or -1,
            // and nothing happens without an errorListener or a bundle.
            case 2: {
                if (errorListener != null) {
                    Bundle bundle = message.peekData();
                    if (bundle != null) {
                        String key = bundle.getString("nameKey", "");
                        int type = bundle.getInt("type", -1);
                        String msg = bundle.getString("msg", "");
                        String log = bundle.getString("LOG", "");
                        Object obj = message.obj;
                        errorListener.report(key, type, msg, log, obj);
                    }
                }
                break;
            }
        }

        // true marks the message as handled in every case except a finish message that arrives
        // with no cycle running.
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        SWLog.tag("e").e(ex, "occur uncaught exception at thread: " + thread.getName());
        collecting.set(false);

        CollectListener2 listener = this.listener;
        if (listener != null) {
            listener.onCollectFinish();
        }

        // The dying thread is matched by name and replaced with a fresh thread and handler; a
        // handler fetched from getWorkHandler before this still points at the old looper.
        if (thread.getName().equals(CollecterManager.class.getSimpleName() + "_1")) {
            workHandler.removeCallbacksAndMessages(null);
            workThread.quit();
            workThread = new HandlerThread(CollecterManager.class.getSimpleName() + "_1");
            workThread.start();
            workHandler = new Handler(workThread.getLooper(), this);
            workHandler.sendEmptyMessage(WHAT_INIT);
        } else if (thread.getName().equals(CollecterManager.class.getSimpleName() + "_2")) {
            singleHandler.removeCallbacksAndMessages(null);
            singleThread.quit();
            singleThread = new HandlerThread(CollecterManager.class.getSimpleName() + "_2");
            singleThread.start();
            singleHandler = new Handler(singleThread.getLooper(), this);
            singleHandler.sendEmptyMessage(WHAT_INIT);
        }
    }
}
