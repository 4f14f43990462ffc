/*
 * Records audio for a bridge call through the record service and returns the recording's details.
 * handle registers this operation as the service callback and starts recording on the UI thread.
 * onRecordFinished or onRecordError then fills the response and unregisters, so the registration
 * lasts for one recording.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.melvenix.android.bizservice.IRecordService;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.RecordService;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音
 */

public class RecordOperation extends BaseJsOperation implements IRecordService.RecordCallback {

    JSONObject jsonObject;
    /**
     * Fetched from ServiceLocator when the operation is constructed and cast to the concrete
     * RecordService.
     */
    private RecordService recordService = (RecordService) ServiceLocator.getRecordService();

    public RecordOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void onRecordError(IRecordService.ErrorType type, String errMsg, boolean isCache) {
        response.setSuccess(false);
        response.setError(errMsg);
        // Error types map to codes: RECORD_ERROR gives 200, OTHER_ERROR gives 101 and
        // PERMISSION_ERROR gives 100; any other type leaves the code unchanged.
        switch (type) {
            case RECORD_ERROR:
                response.setErrorCode(200);
                break;
            case OTHER_ERROR:
                response.setErrorCode(101);
                break;
            case PERMISSION_ERROR:
                response.setErrorCode(100);
                break;
            default:
                break;
        }
        // A cached result fills the response without sending it; the callback is still
        // unregistered.
        if (!isCache) {
            response.sendResult();
        }
        recordService.unregister(this);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        response.setPending(true);
        // The start time is taken on the calling thread, before the hop to the UI thread, and
        // handed to the service.
        final long startTime = System.currentTimeMillis();
        recordService.register(this);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordService.startRecord(false, startTime);
            }
        });
    }

    @Override
    public void onRecordFinished(String localId, long len, String format, long size, boolean isCache, int recordType) {
        jsonObject = new JSONObject();
        // localId, len, format and size are copied unchanged from the callback; a JSON error is
        // only logged, and the fields already put remain.
        try {
            jsonObject.put("localId", localId);
            jsonObject.put("len", len);
            jsonObject.put("format", format);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isCache) {
            List<String> list = new ArrayList<String>();
            list.add(localId);
            response.setSuccess(true);
            response.setData(jsonObject);
            response.sendResult();
        }
        recordService.unregister(this);
    }
}
