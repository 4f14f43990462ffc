/*
 * Worker thread that starts itself when constructed and loops taking due messages from its own
 * MessageQueue, handing each to the subclass's handleMessage. A message with a negative what ends
 * the loop. Listeners live in a copy-on-write list, so notifyListeners can iterate while other
 * threads add or remove them.
 */
package com.dornemex.eas.eclite.dispatch;

import android.os.SystemClock;

import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class MessageThread extends Thread {

	private AtomicBoolean running = new AtomicBoolean(true);
	private MessageQueue messageQueue = new MessageQueue();
	private List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	MessageThread() {
		setName(getClass().getSimpleName());
		// Starting here means run may begin before a subclass constructor finishes.
		start();
		Logger.i("EcLiteService", getName() + " start");
	}

	abstract void handleMessage(Message2 msg);

	public synchronized void addListener(MessageListener l) {
		// Removing first keeps one entry when the same listener is added twice.
		removeListener(l);
		this.listeners.add(l);
	}

	public void removeListener(MessageListener l) {
		this.listeners.remove(l);
	}

	public void clearListeners() {
		this.listeners.clear();
	}

	protected void notifyListeners(int type, NetResponse resp) {
		for (MessageListener l : listeners) {
			// Only listeners of the matching type are called, and an exception from one is logged
			// without skipping the rest.
			if (l.getType() == type) {
				try {
				    l.onMessage(resp);
				} catch (Exception e) {
				    Logger.e("EcLiteService", e.getMessage(), e);
				}
			}
		}
	}

	public void sendMessageDelayed(Message2 msg, int delay) {
		messageQueue.enqueue(msg, SystemClock.uptimeMillis() + delay);
	}

	@Override
	public void run() {
		while (running.get()) {
		    Logger.i("EcLiteService", getName() + " loop");
		    try {
                // Blocks until the head message is due; any exception is swallowed and the loop
                // waits for the next message.
                Message2 msg = messageQueue.next();
                if (msg.what >= 0)
                    handleMessage(msg);
                else
                    running.set(false);
            } catch (Exception e) {
                continue;
            }
		}
		Logger.i("EcLiteService", getName() + " stop");
	}
}
