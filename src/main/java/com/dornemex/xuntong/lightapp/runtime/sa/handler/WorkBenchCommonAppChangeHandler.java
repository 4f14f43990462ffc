package com.dornemex.xuntong.lightapp.runtime.sa.handler;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;

/**
 * Sends the work_bench_common_app_change event to the page with its data as JSON.
 */
public class WorkBenchCommonAppChangeHandler extends BaseJsEvent<Object> {

    @Override
    public void send(Object data) {
        sendEvent(JsEvent.WORK_BENCH_COMMON_APP_CHANGE, toJson(data));
    }
}
