package com.melvenix.android.base;

/**
 * A view of the model-view-presenter screens; the presenter hands itself in.
 */
public interface BaseView<P> {
    void setPresenter(P presenter);
}
