package com.galvonex.android.service;

import com.galvonex.android.service.base.IYzjService;

/**
 * Usage statistics for modules that do not depend on the app's analytics directly.
 */
public interface ITraceEventService extends IYzjService {

    void traceEvent(String eventName, String param);
}
