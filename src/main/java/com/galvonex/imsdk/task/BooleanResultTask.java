/*
 * Reduces a request's outcome to a Boolean: a success reply gives true and an error gives false,
 * and nothing is reported when no callback is set.
 */
package com.galvonex.imsdk.task;

import com.galvonex.networksdk.request.Request;

public class BooleanResultTask extends CallbackTask<Boolean> {
    public BooleanResultTask(Request request) {
        super(request);
        priority = PRIORITY_NORMAL;
    }

    @Override
    public void onSuccess(String jsonStr) {
        if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

}
