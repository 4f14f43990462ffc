/*
 * Contract that each bridge module implements for JsBridgeRegistry: applyOptions receives the
 * application context, then the two register methods add name-to-class entries into the registry's
 * shared maps.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.galvonex.android.service.base.IProguard;

import java.util.Map;

public interface IJsBridgeModule extends IProguard {
    void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> maps);

    void registerBaseOperation(Map<String, Class<? extends BaseOperation>> maps);

    void applyOptions(Context context);
}
