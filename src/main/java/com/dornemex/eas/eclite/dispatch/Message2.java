/*
 * A queued unit of work: what picks the handler, data is a lazily created key/value payload, when
 * is the due time set on enqueue (a nonzero when makes enqueue throw), and next links it into the
 * queue's list.
 */
package com.dornemex.eas.eclite.dispatch;

import java.util.HashMap;
import java.util.Map;

final class Message2 {

	Message2 next;
	Map<String, Object> data;

	public int what;
	long when;

	private Map<String, Object> getDataMap() {
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		return data;
	}

	public Object get(String key) {
		return getDataMap().get(key);
	}

	public void put(String key, Object value) {
		getDataMap().put(key, value);
	}

	@Override
	public String toString() {
		return "{ what=" + what + " when=" + when + " }";
	}

	private static Object lock = new Object();
	private static int mPoolSize;
}
