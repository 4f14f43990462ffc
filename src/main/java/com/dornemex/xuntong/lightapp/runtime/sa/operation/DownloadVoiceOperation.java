/*
 * Downloads an audio recording by server id through the shared light app download service and
 * answers the page with the file's local path as localId. handle checks serverId, registers this
 * object and starts the download. The matching success or failure callback sends the single result
 * and unregisters. Unlike the image download, there is no loading dialog and no copy into a cache
 * directory.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.LightAppUploadAndDownloadService;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.filemanager.api.core.FileDownType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载录音
 */

public class DownloadVoiceOperation extends BaseAppOperation implements LightAppUploadAndDownloadService.DownloadListener{

    private LightAppUploadAndDownloadService downloadService;
    /**
     * Identifies this request's download; callbacks for other names are ignored.
     */
    private String serverId;

    DownloadVoiceOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void onDownloadSuccess(String fileName, String localPath) {
        if (!TextUtils.equals(fileName, serverId)) {
            return;
        }
        response.setSuccess(true);
        JSONObject object = new JSONObject();
        try {
            // Here localId is the local path given by the service, not the file name.
            object.put("localId",localPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setData(object);
        response.sendResult();
        downloadService.unregister(DownloadVoiceOperation.this);
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onDownloadProgress(String fileName, int progress) {

    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The base handle call comes first, and results are then sent through the response field.
        super.handle(request,response);
        this.response.setPending(true);
        JSONObject params = request.getParams();
        if(params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            this.response.sendResult();
            return;
        }
        serverId = params.optString("serverId",null);
        // A missing or empty serverId fails with error code 1 without touching the download
        // service.
        if(TextUtils.isEmpty(serverId)) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            this.response.sendResult();
            return;
        }
        downloadService = ServiceLocator.getLightAppService();
        // Registration comes before downloadFile, so callbacks raised during that call reach this
        // listener.
        downloadService.register(this);
        downloadService.downloadFile(serverId, FileDownType.audio, getAppId());
    }

    @Override
    public void onDownloadFailed(String message) {
        // Failure is matched by comparing the message with serverId, in the same way the success
        // callback checks the file name.
        if (!TextUtils.equals(message, serverId)) {
            return;
        }
        response.setSuccess(false);
        response.setError(message);
        response.sendResult();
        downloadService.unregister(DownloadVoiceOperation.this);
    }
}
