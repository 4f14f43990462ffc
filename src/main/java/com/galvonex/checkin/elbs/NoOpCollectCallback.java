/*
 * Implements CollectCallback with empty handlers for callers that need a callback but ignore its
 * results. Because getRequestId returns null, ElbsLocationManager's staleness check treats any
 * request made with it as stale, so no client answer is forwarded. Only the direct failure calls
 * from the submit methods reach these empty methods.
 */
package com.galvonex.checkin.elbs;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectReqData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectRespData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWQueryRespData;

public class NoOpCollectCallback implements ElbsLocationManager.CollectCallback {
    @Override
    public void onCollectFailed(String value) {

    }

    @Override
    public void onCollectResponse(SWCollectRespData value) {

    }

    @Override
    public void onDeleteFailed(String value) {

    }

    @Override
    public void onDeleteResponse() {

    }

    @Override
    public void onQueryFailed(String value) {

    }

    @Override
    public void onQueryResponse(SWQueryRespData value) {

    }

    @Override
    public SWCollectReqData getCollectRequest() {
        return null;
    }

    @Override
    public String getRequestId() {
        return null;
    }
}
