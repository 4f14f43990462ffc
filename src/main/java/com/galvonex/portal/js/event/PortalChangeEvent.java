/*
 * Reports a portal change to the page: send turns the PortalChangeData into a JSON string with the
 * shared Gson and dispatches it through the base class's sendEvent under the
 * workbench-portal-change event key.
 */
package com.galvonex.portal.js.event;

import com.dornemex.xuntong.lightapp.runtime.sa.common.JsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.event.BaseJsEvent;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

/**
 * 主动修改工作台明细
 */
public class PortalChangeEvent extends BaseJsEvent<PortalChangeData> {

    @Override
    public void send(PortalChangeData data) {
        // The page receives the success and data fields as a single JSON string, not as an object.
        this.sendEvent(JsEvent.WORK_BENCH_PORTAL_CHANGE, GsonHolder.getNullSerializingGson().toJson(data));
    }
}
