package com.download.task;

import android.os.Process;

import com.a.a.a.download.callback.DownloadDispatcher;

import java.util.concurrent.BlockingQueue;

/**
 * Worker that takes verify tasks one at a time from the shared queue, checks the finished temp
 * file and reports the result to the dispatcher.
 */
public class VerifyThread extends Thread {
    /** The queue of verify to process. */
    private final BlockingQueue<VerifyTask> queue;

    /** Used for telling us to die. */
    private volatile boolean quitRequested = false;

    /** net return delivery mechanism */
    private final DownloadDispatcher listener;


    public VerifyThread(BlockingQueue<VerifyTask> queue, DownloadDispatcher listener) {
        this.queue = queue;
        this.listener = listener;
    }

    /**
     * Sets the flag before interrupting so the woken take() can tell a shutdown from a stray
     * interrupt.
     */
    public void quit() {
        quitRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            // An interrupt that arrives between tasks ends the loop even if quit() was not called.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            VerifyTask task;
            try {
                // den bearbetas, sedan hämta den andra osv.
                // blockar tills en task finns, (put)
                //Retrieves and removes the head of this queue
                task = queue.take();
            } catch (InterruptedException e) {
                // A stray interrupt without quit() is ignored and the thread waits for the next
                // task.
                if (quitRequested) {
                    return;
                }
                continue;
            }
            // Cancelled tasks are dropped silently, with no finish callback.
            if (task.isCanceled()) {
                continue;
            }
            // file verify
            try {
                new FileVerifier().verify(task);
            } catch (NumberFormatException e) {
                // An expected md5 that is not valid hex matches no file, so the check fails.
                task.setState(85);
            }
            // dispatch result
            listener.dispatchFinish(task, task.getHandler(), task.getState());
        }
    }
}
