/*
 * Reduces a request sent over the Mars channel to a yes/no outcome: any response that reaches
 * onSuccess reports true to the listener if one is set, any error reports false, and the response
 * body is ignored.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.networksdk.request.Request;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 布尔值请求回调
 */

public class BooleanRequestTask extends HttpRequestTask<Boolean> {

    public BooleanRequestTask(Request request, Callback2<Boolean> listener) {

        super(request, listener);
    }

    @Override
    public void onSuccess(String responseText) {

        if (listener != null) listener.onResult(true);
    }

    @Override
    public void onError(int errorCode, String errorDesc) {

        if (listener != null) listener.onResult(false);
    }
}
