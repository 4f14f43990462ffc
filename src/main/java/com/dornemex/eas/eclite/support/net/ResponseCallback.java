/*
 * Callback for RequestChain steps: the boolean from onResponse decides whether the chain
 * continues, and onError does nothing by default.
 */
package com.dornemex.eas.eclite.support.net;

import com.galvonex.networksdk.request.Request;

public abstract class ResponseCallback<T> {
    /**
     * 任务成功或者失败的回调
     */
    public abstract boolean onResponse(Request request, T t);

    /**
     * 任务异常回调
     */
    public void onError(Exception e) {
    }
}
