/*
 * Bridge operation that ignores its parameters and only calls onReady on the ReadyListener when
 * one is supplied; it sends no result itself.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.ticket;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.ReadyListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;

public class NotifyOperation extends BridgeOperation<IProguard, ReadyListener> {

    @Override
    protected void execute(IProguard params, ReadyListener callback) {
        if (null != callback) {
            callback.onReady();
        }
    }

}
