/*
 * Routes trace events to AnalyticsUtils through an ITraceEventService named "TraceEvent", keeping
 * one service instance per provider.
 */
package com.galvonex.service.provider;

import android.content.Context;

import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.android.service.ITraceEventService;
import com.galvonex.android.service.base.IYzjProvider;

public class TraceProvider implements IYzjProvider<ITraceEventService> {

    /**
     * 统计
     */
    private ITraceEventService mTraceEventService = new ITraceEventService() {

        @Override
        public void traceEvent(String eventName, String param) {
            // Name and parameter are passed on unchanged; this layer adds no filtering or
            // batching.
            AnalyticsUtils.traceEvent(eventName, param);
        }
    };

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public String getServiceName() {
        return "TraceEvent";
    }

    @Override
    public ITraceEventService newService(Context context) {
        return mTraceEventService;
    }

}
