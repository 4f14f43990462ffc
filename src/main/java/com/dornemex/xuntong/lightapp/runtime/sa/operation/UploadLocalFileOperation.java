/*
 * Uploads any local file a page refers to by localId and returns its server id with the original
 * localId. handle resolves localId through FileOpener.findLocalFile for the current app and
 * optionally shows a loading dialog on the UI thread. It then registers this object with the
 * upload service and starts the upload. The callbacks dismiss the dialog, send the result and
 * unregister, relying on the localId and uploadService fields set by handle.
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
import com.galvonex.filemanager.icon.FileOpener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传本地文件
 */
public class UploadLocalFileOperation extends BaseAppOperation implements
        LightAppUploadAndDownloadService.UploadCallback {

    /**
     * Kept from the request so the success data can echo it back to the page.
     */
    private String localId = "";
	private LightAppUploadAndDownloadService uploadService;

    UploadLocalFileOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {
        super.handle(request, resp);
        response.setPending(true);
        JSONObject params = request.getParams();
        if (params == null) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            resp.setErrorCode(1);
            resp.sendResult();
            return;
        }
        localId = params.optString("localId", null);
        // Any value other than 0 shows the loading dialog, including a missing key, which defaults
        // to 1.
        final boolean isShowProgressTips = params.optInt("isShowProgressTips", 1) != 0;
        if (TextUtils.isEmpty(localId)) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            resp.setErrorCode(1);
            resp.sendResult();
            return;
        }

	    // localId is resolved against the app id, not used directly as a path.
	    final File file = FileOpener.findLocalFile(getAppId(), localId);
        if (!file.exists()) {
            // Unlike the earlier checks, a missing file fails silently and sets no error code 1.
            response.failSilently(ResourceUtils.getString(R.string.local_file_not_exist));
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips showing when a loading dialog is already up, so a second upload does not
                // open another one.
                if(isShowProgressTips && !LoadingDialogHelper.getInstance().isShowing()){
                    LoadingDialogHelper.getInstance().showLoading(mActivity, ResourceUtils.getString(R.string.enterprise_sort_3),true,true);
                }
            }
        });
        uploadService = ServiceLocator.getUploadService();
        uploadService.register(this);

        List<String> paths = new ArrayList<>();
        // The absolute path of the resolved file is uploaded, not the localId.
        paths.add(file.getAbsolutePath());
        uploadService.uploadFiles(paths,true,getAppId(),"temp");

    }

    @Override
    public void onUploadFailed(String error) {
        // Dismissal is posted to the UI thread; the response is sent without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(LoadingDialogHelper.getInstance().isShowing()){
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }
        });
        response.setSuccess(false);
        response.setError(error);
        response.sendResult();
        uploadService.unregister(this);
    }

    @Override
    public void onUploadSuccess(String eid, String serverId, String filePath) {
        // The shared loading dialog is dismissed whenever it is showing, whether or not this call
        // opened it.
        if(LoadingDialogHelper.getInstance().isShowing()){
            LoadingDialogHelper.getInstance().dismissLoading();
        }
        response.setSuccess(true);

        JSONObject data = new JSONObject();
        try {
            data.put("serverId",serverId);
            data.put("localId",localId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setData(data);
        response.sendResult();
        uploadService.unregister(this);
    }
}
