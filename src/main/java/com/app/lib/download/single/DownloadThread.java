package com.app.lib.download.single;

import android.os.Process;

import com.a.a.a.download.callback.DownloadDispatcher;

import java.util.concurrent.BlockingQueue;

public class DownloadThread extends Thread{
	private final BlockingQueue<DownloadInfo> taskQueue;
	private final DownloadDispatcher listener;
	/** Set when the thread should stop. */
	private volatile boolean quitRequested = false;

	public DownloadThread(BlockingQueue<DownloadInfo> queue,
					   DownloadDispatcher listener) {
		taskQueue = queue;
		this.listener = listener;
	}

	/**
	 * The flag is set before interrupting, so the InterruptedException handler sees it and exits
	 * instead of looping.
	 */
	public void quit() {
		quitRequested = true;
		interrupt();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		while (true) {
			DownloadInfo task;
			try {
				// Take a request from the queue.
				task = taskQueue.take();

			} catch (InterruptedException e) {
				// We may have been interrupted because it was time to quit.
				if (quitRequested) {
					return;
				}
				continue;
			}
			// Cancelled tasks are dropped without an onFinished callback.
			if(task.isCanceled())
				continue;

			DownloadTaskHandler handler = new DownloadTaskHandler();
			handler.setListener(listener);
			handler.execute(task);
			// Runs after every executed task, whatever the result, and the task's state carries
			// the outcome.
			listener.onFinished(task, task.getListener(), task.getState());
		}
	}
}
