package com.dornemex.eas.eclite.dispatch;

import android.os.SystemClock;
import android.util.AndroidRuntimeException;

/**
 * Singly linked list kept sorted by when; this object's monitor guards the list and wakes the
 * consumer.
 */
class MessageQueue {

	Message2 head;
	int size = 0;

	final boolean enqueue(Message2 msg, long when) {
		// A message whose when is already set cannot be queued again, because that would break the
		// links.
		if (msg.when != 0) {
			throw new AndroidRuntimeException(msg + " This message is already in use.");
		}
		synchronized (this) {
			size++;
			msg.when = when;
			Message2 p = head;
			// A when of 0 always goes to the front.
			if (p == null || when == 0 || when < p.when) {
				// New head.
				msg.next = p;
				head = msg;
			} else {
				// Insert after the last message that is due no later than this one.
				Message2 prev = null;
				// Equal due times keep their arrival order, e.g. two messages due at 100 run in
				// the order they were added.
				while (p != null && p.when <= when) {
					prev = p;
					p = p.next;
				}
				msg.next = prev.next;
				prev.next = msg;
			}
			// Wake up a waiting next().
			notify();
		}
		return true;
	}

	final Message2 next() {
		Message2 msg;
		// Blocks until the head message is due; waits end early when a new message arrives or on
		// an interrupt.
		for (;;) {
			long now;
			synchronized (this) {
			    now = SystemClock.uptimeMillis();
				msg = pollIfDue(now);
				if (msg != null) {
				    size--;
					return msg;
				}
			}

			synchronized (this) {
			    try {
    				if (head != null) {
    					// Example: head due at 1500 and now 1200 waits 300 ms, then checks again.
    					if (head.when - now > 0)
    						wait(head.when - now);// wait until the head message is due
    				} else {
    					wait();// wait for a new message
    				}
			    } catch (InterruptedException e) {
                }
			}
		}
	}

	/** 若满足执行条件,获取下一条消息 */
	final Message2 pollIfDue(long now) {
		Message2 p = head;
		if (p != null && now >= p.when) {
			head = p.next;
			return p;
		}
		return null;
	}
}
