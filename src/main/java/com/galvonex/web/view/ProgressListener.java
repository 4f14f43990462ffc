/*
 * Listener for integer progress updates, with a nested interface that registers it.
 */
package com.galvonex.web.view;

public interface ProgressListener {

    void onProgressChanged(int progress);

    interface ProgressListenerAware {
        void setProgressListener(ProgressListener progressListener);
    }
}
