package com.dornemex.eas.eclite.ui.listener;

/**
 * Told the outcome of a request once its response is filled.
 */
public interface ResponseListener {
    void onResponse(Object response);
}
