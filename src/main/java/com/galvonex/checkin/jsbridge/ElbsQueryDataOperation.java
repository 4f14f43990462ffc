/*
 * Handles a JS bridge request that pages through collected location points. The params are parsed
 * into SWQueryReqData, and their pageNum and pageSize are copied into a QueryData with a fixed
 * collector id. The query is submitted through the ElbsLocationManager singleton under a fresh
 * UUID request id. The response stays pending until the callback either sends the results under a
 * list key or reports the error code.
 */
package com.galvonex.checkin.jsbridge;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWQueryReqData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWQueryRespData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvarex.x.collect.entities.QueryData;
import com.galvonex.checkin.elbs.ElbsLocationManager;
import com.galvonex.checkin.elbs.NoOpCollectCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页查询已采集的位置点
 */
public class ElbsQueryDataOperation extends BaseJsOperation {

    public ElbsQueryDataOperation(Activity activity, Object... param) {
        super(activity, param);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {

        final JSONObject object = request.getParams();

        // Missing or empty params fail at once, and the response is not marked pending.
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            resp.setPending(true);
            final SWQueryReqData queryData = GsonHolder.getDefaultGson().fromJson(object.toString(), SWQueryReqData.class);
            String uuid = ResourceUtils.getUUID();
            final String requestId = uuid;
            // The same UUID is stored on the request data, passed to submitQuery and returned by
            // getRequestId.
            queryData.requestId = uuid;

            QueryData query = new QueryData();
            query.setCurrentPage(queryData.pageNum);
            query.setPageSize(queryData.pageSize);
            query.setCollectorId("collector_id_yzj_app_client");
            ElbsLocationManager.getInstance().submitQuery(query, requestId, new NoOpCollectCallback() {
                @Override
                public void onQueryResponse(SWQueryRespData queryData) {
                    JSONObject object = new JSONObject();
                    try {
                        // The query result is put as-is under list; a JSONException is only
                        // logged, and the object is still sent as a success.
                        object.put("list", queryData.queryData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resp.setData(object);
                    resp.setSuccess(true);
                    resp.sendResult();
                }

                @Override
                public void onQueryFailed(String errorCode) {
                    // The error code from the failed query becomes the bridge error.
                    resp.setError(errorCode);
                    resp.setSuccess(false);
                    resp.sendResult();
                }

                @Override
                public String getRequestId() {
                    return requestId;
                }
            });
        } else {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString2(R.string.js_bridge_2));
        }
    }
}
