/*
 * Tests that BackgroundTask and NetworkTask run a callback's run method on a worker thread and
 * deliver the outcome through the main looper, which Robolectric drains only when the test idles
 * it. Each test uses a latch counted down inside run to learn that the worker has started, then
 * calls finish or idles the looper itself. Callbacks are recorded in atomic references because
 * they are written on other threads. Cancelling through the task manager is checked to suppress
 * the result callback.
 */
package com.melvenix.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvenix.android.network.exception.AbsException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** Waits until the worker handed its result to the main thread, then runs the main thread. */
    private static void finish(CountDownLatch workerDone) throws InterruptedException {
        // The latch proves only that run was entered. The short sleep gives the worker time to
        // return and post its result before the looper is drained; idling without it could find
        // nothing queued.
        assertTrue(workerDone.await(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workRunsOffTheMainThreadAndSuccessIsReportedOnIt() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<Thread> resultThread = new AtomicReference<>();
        int id = BackgroundTask.execute("job", new BackgroundTask.NetworkTaskCallback<String>() {
            @Override
            public void run(String param) {
                worker.set(Thread.currentThread());
                done.countDown();
            }

            @Override
            public void onResult(String param) {
                result.set(param);
                resultThread.set(Thread.currentThread());
            }
        });
        // execute returns a positive id, the same kind of id the cancel test passes to the task
        // manager.
        assertTrue(id > 0);
        finish(done);
        assertNotEquals(Looper.getMainLooper().getThread(), worker.get());
        assertEquals("job", result.get());
        assertEquals(Looper.getMainLooper().getThread(), resultThread.get());
    }

    @Test
    public void aFailingTaskReachesTheErrorCallbackWithItsException() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<AbsException> error = new AtomicReference<>();
        // Starts as false rather than null so the assertion below can read it directly even when
        // onSuccess never runs.
        final AtomicReference<Boolean> succeeded = new AtomicReference<>(false);
        NetworkTask.execute(1, new NetworkTask.NetworkTaskCallback<Integer>() {
            @Override
            public void run(Integer param) throws AbsException {
                done.countDown();
                throw new AbsException("no network");
            }

            @Override
            public void onSuccess(Integer param) {
                succeeded.set(true);
            }

            @Override
            public void onException(Integer param, AbsException e) {
                error.set(e);
            }
        });
        finish(done);
        assertFalse(succeeded.get());
        assertEquals("no network", error.get().getMessage());
    }

    @Test
    public void aCancelledTaskReportsNothing() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicReference<String> result = new AtomicReference<>();
        int id = BackgroundTask.execute("x", new BackgroundTask.NetworkTaskCallback<String>() {
            @Override
            public void run(String param) {
                started.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onResult(String param) {
                result.set(param);
            }
        });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The cancel happens while run is blocked on the release latch, so the worker finishes
        // only after the task is cancelled. The sleep and idle then give any result that was still
        // posted a chance to arrive before the null check.
        BackgroundTask.getInstance().getTaskManager().cancel(id, true);
        release.countDown();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result.get());
    }
}
