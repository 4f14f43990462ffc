/*
 * Finds among the constructor arguments, then the activity, an object of the type returned by
 * getDataClass and posts handleData with it to the UI thread. When none is found it throws the sa
 * IllegalArgumentException, which BaseJsOperation.execute catches. handle is final, so subclasses
 * supply only handleData, getDataClass and optionally shouldRunAsync.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 从构造参数中查找泛型指定类型的对象，找到后在主线程调用{@link #handleData(BridgeRequest, JsResponse, Object)}
 */

public abstract class TypedJsOperation<T> extends BaseAppOperation {


    public TypedJsOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public final void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        super.handle(request, response);
        final T data = findArg(getDataClass());
        if (data != null) {
            // With false, execute dispatches the response right after handle returns, before the
            // posted handleData runs, so changes handleData makes to the response are not in that
            // reply.
            response.setPending(shouldRunAsync());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleData(request, response, data);
                }
            });
        } else {
            throw new com.dornemex.xuntong.lightapp.runtime.sa.IllegalArgumentException(
                    ResourceUtils.format(R.string.not_support_use, new Object[]{getDataClass().getName()}));
        }
    }


    /**
     * 处理找到的数据
     */
    protected abstract void handleData(BridgeRequest request, JsResponse response, T data);


    /**
     * 是否异步，默认false
     */
    protected boolean shouldRunAsync() {
        return false;
    }

    protected abstract Class<T> getDataClass();
}
