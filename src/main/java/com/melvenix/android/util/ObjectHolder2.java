/*
 * Holds one Object in a lazily created process-wide instance, so a value can be handed between
 * components. setObject replaces the value, and clear drops the reference so it is not kept alive.
 */
package com.melvenix.android.util;

public class ObjectHolder2 {

    private static ObjectHolder2 instance;
    private Object object;

    protected ObjectHolder2() {

    }

    public static ObjectHolder2 getInstance() {
        if (instance == null) {
            instance = new ObjectHolder2();
        }
        return instance;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /** The same as {@link #getObject()}. */
    public Object getData() {
        return getObject();
    }

    public Object getObject() {
        return object;
    }

    public void clear() {
        this.object = null;
    }
}
