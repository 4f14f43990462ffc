/*
 * Registers the casting JavaScript bridge actions: a web page calling "projection" is served by
 * ProjectionOperation, which opens the cast screen, and "getProjectionState" by
 * ProjectionStateOperation, which reports whether mirroring is active. No options or plain
 * operations are registered.
 */
package com.galvonex.cast.js;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;

import java.util.Map;

public class CastBridgeModule implements IJsBridgeModule {

    @Override
    public void applyOptions(Context context) {

    }

    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> map) {
        map.put("projection", ProjectionOperation.class);
        map.put("getProjectionState", ProjectionStateOperation.class);
    }

    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> map) {

    }
}
