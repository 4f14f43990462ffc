/*
 * Checks the page's message and posts the toast through mUiHandler, reporting success after show()
 * has been called.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

/**
 * ui.toast: shows the page's message as a toast.
 */
public class ToastOperation extends BaseOperation<ToastOperation.Params> {

    public static class Params implements IProguard {
        public String message;
        /**
         * False gives Toast.LENGTH_SHORT, true gives LENGTH_LONG.
         */
        public boolean longDuration;
    }

    @Override
    protected void execute(final Params params) {
        // A null or empty message fails rather than showing a blank toast.
        if (params == null || TextUtils.isEmpty(params.message)) {
            callbackFail("");
            return;
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, params.message, params.longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                callbackSuccess(null);
            }
        });
    }
}
