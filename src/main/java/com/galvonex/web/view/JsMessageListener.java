/*
 * Listener for string messages, with a nested interface that registers one listener.
 */
package com.galvonex.web.view;

public interface JsMessageListener {
    void onJsMessage(String message);

    interface JsMessageAware {
        void setJsMessageListener(JsMessageListener listener);
    }
}
