/*
 * Performs routing for a key; ModuleDefinition forwards its route calls to one executor.
 */
package com.galvonex.module.sdk.route;

import android.content.Context;
import android.os.Bundle;

/**
 * 路由执行器
 *
 */
public interface RouteExecutor {

    boolean execute(Context context, String routerKey, Bundle params, RouteCallback callback);
}
