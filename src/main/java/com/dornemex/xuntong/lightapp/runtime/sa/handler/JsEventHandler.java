package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.galvonex.request.IProguardKeeper;

/**
 * Passes one native event (JsEventManager) on to the page.
 */
public abstract class JsEventHandler {

    public abstract void handle(BridgeHost host, IProguardKeeper data);
}
