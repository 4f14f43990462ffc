/*
 * Holds the process-wide tables that map bridge function names to operation classes, filled once
 * when the first getInstance call builds the single instance. The constructor gets the module list
 * from JsBridgeModuleManifestParser and, for each module in list order, calls applyOptions and
 * then lets it add to both maps. A later module that registers the same name replaces the earlier
 * class.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.JsBridgeModuleManifestParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsBridgeRegistry {
    private static volatile JsBridgeRegistry instance = null;

    /**
     * ConcurrentHashMap, because modules fill these maps and callers read them from executor
     * threads.
     */
    private Map<String, Class<? extends BaseOperation>> operationClasses = new ConcurrentHashMap<>();
    private Map<String, Class<? extends BaseJsOperation>> jsOperationClasses = new ConcurrentHashMap<>();

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static JsBridgeRegistry getInstance(Context context) {
        if (null == instance) {
            synchronized (JsBridgeRegistry.class) {
                if (null == instance) {
                    instance = new JsBridgeRegistry(context);
                }
            }
        }
        return instance;
    }

    private JsBridgeRegistry(Context context) {

        JsBridgeModuleManifestParser parser = new JsBridgeModuleManifestParser(context.getApplicationContext());
        List<IJsBridgeModule> jsBridgeModules = parser.loadModules();
        for (IJsBridgeModule jsBridgeModule : jsBridgeModules) {
            jsBridgeModule.applyOptions(context.getApplicationContext());
            jsBridgeModule.registerBaseOperation(operationClasses);
            jsBridgeModule.registerBaseJsOperation(jsOperationClasses);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect every later lookup.
     */
    public Map<String, Class<? extends BaseOperation>> getOperationClasses() {
        return operationClasses;
    }

    public Map<String, Class<? extends BaseJsOperation>> getJsOperationClasses() {
        return jsOperationClasses;
    }

    /**
     * Returns null for a name that no module registered.
     */
    public Class<? extends BaseOperation> getOperationClass(String functionName) {
        return operationClasses.get(functionName);
    }

}
