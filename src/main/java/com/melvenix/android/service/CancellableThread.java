package com.melvenix.android.service;

/**
 * run must poll isCancelled. cancel neither interrupts nor stops the thread.
 */
public class CancellableThread extends Thread{

	private boolean cancelled = false;

	public synchronized void cancel() {
		this.cancelled = true;
	}

	public synchronized boolean isCancelled() {
		return this.cancelled;
	}
}
