/*
 * Starts a download of an uploaded video through the light-app upload and download service and
 * answers the page from that service's listener callbacks. execute records the serverId and
 * registers this object; onDownloadSuccess or onDownloadFailed for that same id unregisters it and
 * answers the page.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.text.TextUtils;

import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.LightAppUploadAndDownloadService;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.filemanager.api.core.FileDownType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * video.download: downloads an uploaded video (serverId) and answers with its localId.
 */
public class VideoDownloadOperation extends BridgeOperation<VideoDownloadOperation.Params, AppInfoProvider>
        implements LightAppUploadAndDownloadService.DownloadListener {

    public static class Params implements IProguard {
        public String serverId;
    }

    private LightAppUploadAndDownloadService downloadService;
    /**
     * Compared with each event's fileId, so events about other downloads are ignored.
     */
    private String serverId;

    @Override
    protected void execute(Params params, AppInfoProvider provider) {
        if (params == null || TextUtils.isEmpty(params.serverId)) {
            callbackFail("");
            return;
        }
        serverId = params.serverId;
        downloadService = ServiceLocator.getLightAppService();
        // Registered before downloadFile starts, so an event raised during that call still reaches
        // this listener.
        downloadService.register(this);
        // A missing provider sends a null appId.
        downloadService.downloadFile(params.serverId, FileDownType.video, provider == null ? null : provider.getAppId());
    }

    @Override
    public void onDownloadSuccess(String fileId, String filePath) {
        if (!TextUtils.equals(fileId, serverId)) {
            return;
        }
        // Unregistered before answering so later events stop reaching a finished operation.
        downloadService.unregister(this);
        JSONObject result = new JSONObject();
        try {
            result.put("localId", filePath);
        } catch (JSONException e) {
            callbackFail(e.getMessage());
            return;
        }
        callbackSuccess(result);
    }

    @Override
    public void onDownloadFailed(String fileId) {
        if (!TextUtils.equals(fileId, serverId)) {
            return;
        }
        downloadService.unregister(this);
        callbackFail("");
    }

    /**
     * Progress is not reported to the page.
     */
    @Override
    public void onDownloadProgress(String fileId, int process) {
    }
}
