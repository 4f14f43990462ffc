package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import com.galvonex.android.service.base.IProguard;

/**
 * An operation that also gets the object the web container bound to its class
 * (WebBridge.bind), handed in as the start data.
 */
public abstract class BridgeOperation<Data extends IProguard, Extra> extends BaseOperation<Data> {

    private Extra extra;

    @Override
    @SuppressWarnings("unchecked")
    protected void onStarted(Object obj) {
        extra = (Extra) obj;
    }

    @Override
    protected void execute(Data data) {
        execute(data, extra);
    }

    protected abstract void execute(Data data, Extra extra);
}
