/*
 * Callback receiving a result code and message, with a nested interface through which objects
 * accept one via attach.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

public interface ResultListener {

    /**
     * 返回结果
     */
    void onResult(int code, String message);


    /**
     * 回调接口
     */
    interface  ResultListenerAware {

        void attach(ResultListener listener);

    }

}
