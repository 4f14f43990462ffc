/*
 * Carries one download task's changing progress: the byte range still to fetch, the read buffer
 * size, a redirect target found during a request, the listener to notify, and a numeric state that
 * the downloader overwrites at each outcome.
 */
package com.app.lib.download.single;

import com.app.lib.download.BaseTask;
import com.a.a.a.download.callback.ResultNames;
import com.a.a.a.download.callback.ProgressListener;
import com.app.lib.util.Logger;

public class DownloadInfo extends BaseTask {
	public static int LARGE_BUFFER_SIZE = 20480;
	public static int DEFAULT_BUFFER_SIZE = 2048;
	public static int SMALL_BUFFER_SIZE = 256;
	private long startOffset = 0L;
	private long endOffset = 0L;
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private String mRedirectUrl = "";
	private ProgressListener listener = null;
	public int mState = 1;

	public DownloadInfo() {
	}

	public DownloadInfo(BaseTask task) {
		super(task);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.mRedirectUrl = redirectUrl;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public int compareTo(Object another) {
		// comparePriority always returns 0, so every pair of tasks compares equal. An argument
		// that is not a BaseTask throws ClassCastException.
		return comparePriority((BaseTask)another);
	}

	public int comparePriority(BaseTask other) {
		return 0;
	}

	@Override
	public void setState(int mState) {
		// Logs the readable name of each state change. Writes made straight to the public mState
		// field skip this log.
		Logger.debug("request(SingleDownload) 设置状态: "
				+ ResultNames.describeResult(mState));
		this.mState = mState;
	}

	@Override
	public int getState() {
		return this.mState;
	}

	public ProgressListener getListener() {
		return this.listener;
	}

	public long getStartOffset() {
		return this.startOffset;
	}

	public long getEndOffset() {
		return this.endOffset;
	}

	public int getBufferSize() {
		return this.bufferSize;
	}

	public String getRedirectUrl() {
		return this.mRedirectUrl;
	}

	/**
	 * The downloader moves this forward after every written chunk, so a retry resumes after the
	 * bytes already saved.
	 */
	public void setStartOffset(long offset) {
		this.startOffset = offset;
	}

	public void setEndOffset(long offset) {
		this.endOffset = offset;
	}
}
