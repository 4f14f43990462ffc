/*
 * Keeps one shared Object in a lazily created singleton; callers store it with setObject, read it
 * back, and null it with clear.
 */
package com.melvenix.android.util;

public class ObjectHolder {
	private static ObjectHolder instance;
	private Object object;

	private ObjectHolder() {
	}

	public static ObjectHolder getInstance() {
		if (instance == null) {
			instance = new ObjectHolder();
		}
		return instance;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void clear() {
		object = null;
	}
}
