/*
 * Uploads a voice file for a page and returns the server id. handle first runs the base class
 * handler, then rejects missing params or a localId outside the allowed folders. It then registers
 * this object as the upload service's callback and starts the upload. onUploadFailed or
 * onUploadSuccess sends the result and unregisters, so the uploadService field set in handle must
 * be in place before either callback runs.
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
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import net.pellenix.soundtouch.lib.SoundTouch;

/**
 * 上传文件
 *
 */
public class UploadFileOperation extends BaseAppOperation implements
        LightAppUploadAndDownloadService.UploadCallback {

    /**
     * Set in handle and read by both callbacks to unregister.
     */
    private LightAppUploadAndDownloadService uploadService;

    UploadFileOperation(Activity activity, Object... args) {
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
        String localId = params.optString("localId", null);
        // A path outside every voice folder gets the same generic error as a missing localId.
        if (TextUtils.isEmpty(localId) || !isVoiceFile(localId)) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            resp.setErrorCode(1);
            resp.sendResult();
            return;
        }

        uploadService = ServiceLocator.getUploadService();
        uploadService.register(this);

        List<String> paths = new ArrayList<>();
        paths.add(localId);
        // The single path is wrapped in a list because the service takes a list of paths.
        uploadService.uploadFiles(paths,true,getAppId(),"temp");

    }

    /**
     * Only the voice files the bridge hands to pages may be sent: recordings, downloaded voices,
     * spoken text and changed voices, each in its own folder.
     */
    private boolean isVoiceFile(String path) {
        try {
            // Canonical paths resolve '..' segments and symbolic links, so a path like
            // audioDir/../other/file is judged by where it really points.
            String target = new File(path).getCanonicalPath();
            // The parent of the app's audio folder is used rather than the folder itself, so any
            // file under that parent passes.
            for (String dir : new String[]{new File(PathUtils.getWebViewAudioDir(getAppId())).getParent(),
                    PathUtils.getWebViewAudioCacheDir(getAppId()), PathUtils.getAppPath(getAppId()), SoundTouch.workDir}) {
                // The trailing separator keeps a sibling sharing the prefix from matching: with
                // dir /a/audio, /a/audio2/x fails while /a/audio/x passes.
                if (target.startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Any IOException while resolving a path leaves the result false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onUploadFailed(String error) {
        response.setSuccess(false);
        response.setError(error);
        response.sendResult();
        // Unregistered once the result is sent; the next handle call registers again.
        uploadService.unregister(this);
    }

    @Override
    public void onUploadSuccess(String eid, String serverId, String filePath) {
        response.setSuccess(true);
        JSONObject data = new JSONObject();
        try {
            data.put("serverId",serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        response.setData(data);
        response.sendResult();
        uploadService.unregister(this);
    }

}
