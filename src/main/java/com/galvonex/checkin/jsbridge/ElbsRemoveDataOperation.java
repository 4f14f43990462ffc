/*
 * Handles a JS bridge request that deletes collected location points. The params are parsed into
 * SWDelReqData, whose positionIds go into a DeleteData with a fixed collector id. That is
 * submitted through ElbsLocationManager under a fresh UUID request id. The response stays pending
 * until the callback sends either an empty success object or the error code.
 */
package com.galvonex.checkin.jsbridge;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWDelReqData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvarex.x.collect.entities.DeleteData;
import com.galvonex.checkin.elbs.ElbsLocationManager;
import com.galvonex.checkin.elbs.NoOpCollectCallback;

import org.json.JSONObject;

/**
 * 删除已采集的位置点
 */
public class ElbsRemoveDataOperation extends BaseJsOperation {

    public ElbsRemoveDataOperation(Activity activity, Object... param) {
        super(activity, param);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {

        final JSONObject object = request.getParams();

        // Missing or empty params fail at once, and the response is not marked pending.
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            resp.setPending(true);
            final SWDelReqData delReq = GsonHolder.getDefaultGson().fromJson(object.toString(), SWDelReqData.class);
            String uuid = ResourceUtils.getUUID();

            final String requestId = uuid;
            // The same UUID is stored on the request data, passed to submitDelete and returned by
            // getRequestId.
            delReq.requestId = uuid;

            DeleteData deleteData = new DeleteData();
            // The page's positionIds become the list of points to delete.
            deleteData.setPoiIdList(delReq.positionIds);
            deleteData.setCollectorId("collector_id_yzj_app_client");


            ElbsLocationManager.getInstance().submitDelete(deleteData, requestId, new NoOpCollectCallback() {
                @Override
                public void onDeleteResponse() {
                    // A successful delete sends no data, only an empty JSON object.
                    JSONObject object = new JSONObject();
                    resp.setData(object);
                    resp.setSuccess(true);
                    resp.sendResult();
                }

                @Override
                public void onDeleteFailed(String errorCode) {
                    // The error code from the failed delete becomes the bridge error.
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
