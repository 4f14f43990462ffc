package com.download.http;

import android.os.Process;

import com.a.a.a.download.callback.DownloadDispatcher;

import java.util.concurrent.BlockingQueue;

/**
 * download urlThread
 */
public class DownloadThread extends Thread {

    /** The queue of segment to process. */
    private final BlockingQueue<DownloadTask> queue;

    /** Used for telling us to die. */
    private volatile boolean quitRequested = false;

    /** net return delivery mechanism */
    private final DownloadDispatcher listener;


    /**
     * The queue is shared with other download threads; each thread runs one segment at a time.
     */
    public DownloadThread(BlockingQueue<DownloadTask> queue, DownloadDispatcher listener) {
        this.queue = queue;
        this.listener = listener;
    }

    /**
     * Sets the flag before interrupting so run() treats the interrupt as a shutdown request.
     */
    public void quit() {
        quitRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            DownloadTask task;
            try {
                // den bearbetas, sedan hämta den andra osv.
                // blockar tills en task finns, (put)
                //Retrieves and removes the head of this queue
                task = queue.take();
            } catch (InterruptedException e) {
                // Interrupts without quit() are ignored and the loop keeps waiting.
                if (quitRequested) {
                    return;
                }
                continue;
            }

            // Cancelled segments are skipped and no finish callback is sent for them.
            if (task.isCanceled()) {
                continue;
            }

            // task download
            DownloadRunner downloader = new DownloadRunner();
            downloader.setListener(listener);
            downloader.download(task);

            // dispatch result
            listener.dispatchFinish(task, task.getListener(), task.index, task.getState());
        }
    }


}
