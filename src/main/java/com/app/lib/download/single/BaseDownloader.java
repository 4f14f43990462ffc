/*
 * Supports single-file HTTP downloads. It can measure a partial file, parse URLs without throwing,
 * and close streams quietly. It also decides from a task's state code whether another attempt is
 * allowed, using retry counters held by each instance.
 */
package com.app.lib.download.single;

import com.app.lib.download.BaseTask;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseDownloader {
	private static int maxRetries = 5;
	private static int maxSpecialRetries = 1;
	private AtomicInteger retryCounter = new AtomicInteger(0);
	private AtomicInteger specialRetryCounter = new AtomicInteger(0);

	public long getFileLength(String path) {
		long length = new File(path).exists() ? new File(path).length() : 0L;
		length = length > 0L ? length : 0L;
		return length;
	}

	public URL parseUrl(String url) {
		URL u = null;

		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return u;
	}

	/**
	 * Budgets are per instance. With maxRetries 5, the sixth failure in a general state returns
	 * false. State 35 draws only on its own counter, which allows one retry. States 32, 37, 38 and
	 * 41 never retry.
	 */
	public boolean shouldRetry(int state) {
		if(state == 32) {
			return false;
		} else if(state == 35) {
			// State 35 has its own, smaller retry budget
			return this.specialRetryCounter.incrementAndGet() <= maxSpecialRetries;
		} else if(state != 41 && state != 37 && state != 38) {
			return this.retryCounter.incrementAndGet() <= maxRetries;
		} else {
			return false;
		}
	}

	public URL toDownloadUrl(BaseTask task) {
		URL u = null;

		try {
			u = new URL(task.getDownloadUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return u;
	}

	public void closeQuietly(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
				;
			}
		}

	}
}
