/*
 * Runs one background thread that takes ids from a queue. For each id it reads the participant ids
 * from XTMessageDataHelper and caches the first cached PersonDetail of a participant other than
 * the current user, keyed by that id. Callers enqueue ids with add, read results with
 * getCachedDetail or isCached, block new ids with lock/unLock, and empty the queue and results
 * with clearAll. After each id, checkQueueIdle posts a PackageResolver event on the main thread
 * once the queue has drained and at least one detail is cached. The thread starts in the private
 * constructor, so it first runs at the first getInstance call.
 */
package com.galvonex.im.group;

import android.text.TextUtils;
import android.util.Log;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.event.PackageResolver;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.commons.collections.CollectionUtils;

public class PersonDetailPrefetcher extends Thread {

    private static final String TAG = "b";
    private boolean locked = false;
    private boolean busy = false;
    /**
     * A PriorityBlockingQueue hands ids out in natural String order, not in the order they were
     * added.
     */
    private BlockingQueue<String> pendingIds = new PriorityBlockingQueue<>();
    private HashMap<String, PersonDetail> detailCache = new HashMap<>();

    private PersonDetailPrefetcher() {
        start();
    }

    public static PersonDetailPrefetcher getInstance() {
        // The holder class creates the instance on first access, and JVM class initialization
        // guarantees only one instance is made.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final PersonDetailPrefetcher INSTANCE = new PersonDetailPrefetcher();
    }

    // posts an update event once the queue has drained
    private void checkQueueIdle() {
        // With nothing cached there is nothing to report, so no event is posted.
        if (detailCache.isEmpty()) {
            busy = false;
            return;
        }
        if (pendingIds.isEmpty()) {
            try {
                // Waits 300 ms before posting the event.
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            busy = false;
            BusProvider.postOnMain(new PackageResolver());
        } else {
            busy = true;
        }
    }

    private void fetchAndCache(final String wbNetId) {
        if (TextUtils.isEmpty(wbNetId)) {
            checkQueueIdle();
            return;
        }
        List<String> participants = XTMessageDataHelper.getParticipantIds(wbNetId);
        if (CollectionUtils.isEmpty(participants)) {
            checkQueueIdle();
            return;
        }
        PersonDetail person = null;
        for (String personId : participants) {
            if (!Me.get().isCurrentMe(personId)) {
                person = PersonCacheHelper.getInstance().getPersonDetail(personId);
                if (person != null) {
                    break;
                }
            }
        }
        // When no participant has a detail, the idle check runs only while busy is set.
        if (person == null) {
            if (busy) {
                checkQueueIdle();
            }
            return;
        }
        synchronized (this) {
            if (detailCache != null) {
                detailCache.put(wbNetId, person);
            }
        }
        checkQueueIdle();
    }

    public synchronized void add(final String wbNetId) {
        // Ids are dropped while locked, and an id still in the queue is not added twice; an id
        // already taken off the queue can be queued again.
        if (pendingIds == null || locked || pendingIds.contains(wbNetId)) {
            return;
        }
        pendingIds.add(wbNetId);
    }

    public synchronized void clearAll() {
        if (pendingIds != null) {
            pendingIds.clear();
        }
        if (detailCache != null) {
            detailCache.clear();
        }
    }

    public void lock() {
        locked = true;
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            try {
                // take blocks until an id is available. An interrupt is only logged, and the loop
                // keeps waiting.
                final String wbNetId = pendingIds.take();
                Log.d(TAG, "run: " + wbNetId);
                fetchAndCache(wbNetId);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void unLock() {
        locked = false;
    }

    public synchronized PersonDetail getCachedDetail(final String wbNetId) {
        return detailCache.get(wbNetId);
    }

    public synchronized boolean isCached(final String wbNetId) {
        // Empty or null ids always count as not cached.
        return (!TextUtils.isEmpty(wbNetId)) && detailCache.containsKey(wbNetId);
    }
}
