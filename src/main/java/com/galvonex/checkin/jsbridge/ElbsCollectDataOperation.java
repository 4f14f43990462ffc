/*
 * Handles a JS bridge request that collects a location point. The page's params are parsed into
 * SWCollectReqData and turned into a CollectData holding the name, address and a fixed collector
 * id. That data is submitted through the ElbsLocationManager singleton under a fresh UUID request
 * id. The response is marked pending, and the callback later completes it with either a JSON
 * object describing the collected point or the error code. As a PermissionChecker2 it lists
 * location, phone-state, Wi-Fi and storage permissions.
 */
package com.galvonex.checkin.jsbridge;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectReqData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.elbs.SWCollectRespData;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.melvarex.x.collect.entities.CollectData;
import com.galvonex.checkin.elbs.ElbsLocationManager;
import com.galvonex.checkin.elbs.NoOpCollectCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集位置点（名称、地址），结果以 JSON 返回给页面
 */
public class ElbsCollectDataOperation extends BaseJsOperation implements PermissionChecker2 {

    public ElbsCollectDataOperation(Activity activity, Object... param) {
        super(activity, param);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {

        final JSONObject object = request.getParams();

        // Missing or empty params fail at once, and the response is not marked pending.
        if (object != null && !TextUtils.isEmpty(object.toString())) {
            // Marked pending because the result comes later through the callback, which calls
            // sendResult itself.
            resp.setPending(true);

            final SWCollectReqData collectReq = GsonHolder.getDefaultGson().fromJson(object.toString(), SWCollectReqData.class);
            String uuid = ResourceUtils.getUUID();

            // The same UUID is passed to submitCollect and returned by the callback's
            // getRequestId.
            final String requestId = uuid;
            CollectData collectData = new CollectData();
            collectData.setName(collectReq.poiName);
            collectData.setAddress(collectReq.address);
            collectData.setCollectorId("collector_id_yzj_app_client");

            // The parsed request gets the same request id and collector id before the callback
            // hands it out through getCollectRequest.
            collectReq.requestId = uuid;
            collectReq.collectorId = "collector_id_yzj_app_client";

            ElbsLocationManager.getInstance().submitCollect(collectData, requestId, new NoOpCollectCallback() {
                @Override
                public void onCollectResponse(SWCollectRespData data) {
                    // Copies each field of the collect response into the JSON sent to the page; a
                    // JSONException is only logged, and whatever fields were already put are still
                    // sent as a success.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("positionId", data.positionId);
                        object.put("cpCode", data.cpCode);
                        object.put("poiName", data.poiName);
                        object.put("address", data.address);
                        object.put("lat", data.lat);
                        object.put("lng", data.lng);
                        object.put("collectorId", data.collectorId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resp.setData(object);
                    resp.setSuccess(true);
                    resp.sendResult();
                }

                @Override
                public void onCollectFailed(String errorCode) {
                    // A failure passes the error code on as the bridge error.
                    resp.setError(errorCode);
                    resp.setSuccess(false);
                    resp.sendResult();
                }

                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public SWCollectReqData getCollectRequest() {
                    return collectReq;
                }
            });
        } else {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString2(R.string.js_bridge_2));
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    @Override
    public boolean hasPermissions(String[] perssions) {
        return false;
    }
}
