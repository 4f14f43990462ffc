/*
 * Wraps OperationFactory as an IJsBridgeService named "JsBridgeUtil", so bridge operations are
 * created through the factory from an Activity, a method name and any extra arguments, with one
 * service instance returned for every newService call.
 */
package com.galvonex.service.provider;

import android.app.Activity;
import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.OperationFactory;
import com.galvonex.android.service.IJsBridgeService;
import com.galvonex.android.service.base.IYzjProvider;

public class JsBridgeProvider implements IYzjProvider<IJsBridgeService> {

    private IJsBridgeService mService = new IJsBridgeService() {

        @Override
        public Object createOperation(Activity context, String method, Object... objs) {
            // The varargs array is handed on as a single array, so the factory sees the same
            // arguments in the same order.
            return OperationFactory.createOperation(context, method, objs);
        }

    };

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public String getServiceName() {
        return "JsBridgeUtil";
    }

    @Override
    public IJsBridgeService newService(Context context) {
        return mService;
    }
}
