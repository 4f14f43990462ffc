package com.melvenix.android.base;

/**
 * The side of a model-view-presenter pair that is given its counterpart.
 */
public interface BasePresenter<V> {
    void setPresenter(V presenter);
}
