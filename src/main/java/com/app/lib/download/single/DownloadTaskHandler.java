/*
 * Runs one task by handing it to a new HttpDownloader wired to the dispatcher.
 */
package com.app.lib.download.single;

import com.app.lib.download.BaseTask;
import com.app.lib.download.PrepareStep;
import com.a.a.a.download.callback.DownloadDispatcher;

public class DownloadTaskHandler implements PrepareStep {
	private DownloadDispatcher listener;

	public DownloadTaskHandler() {
	}

	public void setListener(DownloadDispatcher listener) {
		this.listener = listener;
	}

	@Override
	public boolean execute(BaseTask result) {
		// Any BaseTask other than DownloadInfo throws ClassCastException here. A fresh downloader
		// per call resets its retry counters.
		DownloadInfo localResult = (DownloadInfo)result;
		HttpDownloader downloader = new HttpDownloader();
		downloader.setListener(this.listener);
		return downloader.download(localResult);
	}
}
