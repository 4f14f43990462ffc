/*
 * Listener type with a nested interface for objects that accept one via attach.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

public interface ReloadListener {

    /**
     * 回调接口
     */
     interface  ReloadListenerAware {

        void attach(ReloadListener listener);

    }
}
