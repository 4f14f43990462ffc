/*
 * Worker thread that takes DownloadTasks one at a time from a shared blocking queue, runs
 * FilePreparer on each and posts the resulting state to the task's ResultListener through the
 * dispatcher. Canceled tasks are skipped with no callback. The loop ends only when quit has been
 * called.
 */
package com.a.a.a.download.task;

import android.os.Process;

import com.a.a.a.download.callback.DownloadDispatcher;

import java.util.concurrent.BlockingQueue;

public class DownloadThread extends Thread {
    private final BlockingQueue<DownloadTask> taskQueue;
    private final DownloadDispatcher delivery;
    /**
     * Marked volatile so that the value written by quit on another thread is seen in the catch
     * block.
     */
    private volatile boolean quitRequested = false;

    public DownloadThread(BlockingQueue<DownloadTask> queue, DownloadDispatcher delivery) {
        this.taskQueue = queue;
        this.delivery = delivery;
    }

    public void quit() {
        this.quitRequested = true;
        // The flag is set before the interrupt, so a take woken by it sees quitRequested as true.
        // If the thread is busy preparing, the interrupt status stays set and the next take throws
        // at once.
        this.interrupt();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // 开始循环
        do {
            DownloadTask request;
            try {
                request = taskQueue.take(); // 开始阻塞 有则取 无则阻塞
            } catch (InterruptedException e) {
                // An interrupt without a quit request just goes back to waiting on the queue.
                if (quitRequested) { // 退出标记位 一执行 立刻退出
                    return;
                }
                continue;
            }

            if (request.isCanceled()) { // 检测是否处于取消状态 是则自旋回去
                continue;
            }

            // 开始基础请求 执行请求的开始
            new FilePreparer().prepare(request);

            // 请求完毕 - 交由Delivery将其投递的主线程
            delivery.dispatchFinish(request, request.getCallback(), request.getState());

        } while (true);
    }
}
