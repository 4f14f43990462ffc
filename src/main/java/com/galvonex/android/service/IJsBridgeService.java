/*
 * Service contract that builds an operation object for an Activity from a module name and any
 * number of extra arguments.
 */
package com.galvonex.android.service;

import android.app.Activity;

import com.galvonex.android.service.base.IYzjService;

public interface IJsBridgeService extends IYzjService {

    Object createOperation(Activity activity, String moduleName, Object... args);

}
