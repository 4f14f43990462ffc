/*
 * Downloads an image by server id through the shared light app download service, copies it into
 * the app's web view image cache, and answers the page with the file name as localId. handle
 * checks serverId, may show a loading dialog, registers this object as a listener and starts the
 * download. The matching success or failure callback then closes the dialog, unregisters and sends
 * the single result. serverId is the state that ties callbacks to this request.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.LightAppUploadAndDownloadService;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import org.apache.commons.io.FileUtils;
import com.galvonex.filemanager.api.core.FileDownType;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载并缓存到指定位置
 */

public class DownloadImageOperation extends BaseAppOperation implements LightAppUploadAndDownloadService.DownloadListener{

    /**
     * Set in handle, and needed by the callbacks to unregister.
     */
    private LightAppUploadAndDownloadService downloadService;
    /**
     * Only callbacks whose name matches this id are handled; others belong to other downloads and
     * are ignored.
     */
    private String serverId;

    DownloadImageOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    /**
     * @param fileName  文件名
     * @param localPath 本地文件路径
     */

    @Override
    public void onDownloadSuccess(String fileName, String localPath) {
        if (!TextUtils.equals(fileName, serverId)) {
            return;
        }
        if(LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
        downloadService.unregister(DownloadImageOperation.this);
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            response.failSilently(ResourceUtils.getString2(R.string.local_file_not_exist));
            return;
        }
        String dir = PathUtils.getWebViewImageCacheDir(getAppId());
        // The path is built by plain concatenation, so the cache dir string must end with a
        // separator for the file to land inside it. Any existing copy is deleted first so the new
        // download replaces it.
        File file = new File(dir + fileName);
        if (file.exists()) {
            file.delete();
            file = new File(dir + fileName);
        }
        try {
            FileUtils.copyFile(localFile,file);
        } catch (IOException e) {
            e.printStackTrace();
            response.failSilently(e.getMessage());
            return;
        }
        response.setSuccess(true);
        JSONObject object = new JSONObject();
        try {
            // localId is the file name, which equals serverId after the check at the top.
            object.put("localId", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setData(object);
        response.sendResult();
    }

    /**
     * 此方法是处理jsresult
     */
    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // After the base handle call, the code answers through the response field.
        super.handle(request, response);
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
        // An absent or nonzero isShowProgressTips shows the loading dialog, unless one is already
        // up.
        boolean isShowProgressTips = params.optInt("isShowProgressTips",1) != 0;
        // optString with a null default returns null for a missing key, and isEmpty covers both
        // null and the empty string, so either gives error code 1.
        if(TextUtils.isEmpty(serverId)) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            this.response.sendResult();
            return;
        }

        if (isShowProgressTips && !LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().showLoadingMessage(mActivity, ResourceUtils.getString2(R.string.enterprise_sort_3));
        }
        downloadService = ServiceLocator.getLightAppService();
        // Registering before downloadFile means callbacks raised during that call already reach
        // this listener.
        downloadService.register(this);
        downloadService.downloadFile(serverId, FileDownType.image, getAppId());
    }

    @Override
    public void onDownloadFailed(String message) {
        // The failure callback is matched by comparing its message with serverId.
        if (!TextUtils.equals(message, serverId)) {
            return;
        }
        if(LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
        response.setSuccess(false);
        response.setError(message);
        response.sendResult();
        downloadService.unregister(DownloadImageOperation.this);
    }

    /**
     * Progress is not reported to the page.
     */
    @Override
    public void onDownloadProgress(String fileName, int progress) {

    }
}
