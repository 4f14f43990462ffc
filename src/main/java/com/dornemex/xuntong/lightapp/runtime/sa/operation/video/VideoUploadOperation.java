/*
 * Uploads a local video, picked by its localId, for the current light app, and can compress it
 * first. execute resolves the app id and the file, registers as a listener on the light-app upload
 * service, then uploads either the original path or a compressed copy. The service later calls
 * onUploadSuccess or onUploadFailed. Each of these answers the bridge call and unregisters.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.Manifest;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iceteck.silicompressorr.VideoCompress;
import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.LightAppUploadAndDownloadService;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.PermissionChecker2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.video.VideoUploadData;
import org.apache.commons.io.FilenameUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadOperation extends BridgeOperation<VideoUploadData, AppInfoProvider>
        implements LightAppUploadAndDownloadService.UploadListener, PermissionChecker2 {

    /**
     * Set in execute before any upload starts. The compression and upload callbacks use it
     * afterwards.
     */
    private LightAppUploadAndDownloadService uploadService;

    private void compressAndUpload(String path, final String appId) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Compressed copies go to a videoCompress folder under the app directory, e.g.
        // <appDir>videoCompress/clip.mp4. mkdirs creates the folder on first use.
        final String newPath = PathUtils.getAppDirPath(appId) + "videoCompress" + File.separator;
        File mediaStorageDir = new File(newPath);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        String videoName = FilenameUtils.getName(path);
        // When the path has no file-name part, such as one ending in a separator, the name falls
        // back to SystemClock.currentThreadTimeMillis() plus ".mp4".
        if (TextUtils.isEmpty(videoName)) {
            videoName = SystemClock.currentThreadTimeMillis() + ".mp4";
        }
        final String finalVideoName = videoName;
        VideoCompress.compressVideo(path, newPath + finalVideoName, new VideoCompress.CompressListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                List<String> paths = new ArrayList<>();
                paths.add(newPath + finalVideoName);
                // All three upload calls pass the same arguments besides the path: true, the app
                // id and "temp".
                uploadService.uploadLocalFiles(paths, true, appId, "temp");
            }

            @Override
            public void onFail() {
                // compression failed, upload the original file instead
                List<String> paths = new ArrayList<>();
                paths.add(path);
                uploadService.uploadLocalFiles(paths, true, appId, "temp");
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    @Override protected void execute(VideoUploadData data, AppInfoProvider provider) {
        // appId stays null when there is no provider, and is still passed to file lookup and
        // upload.
        String appId = null;
        if (provider != null) {
        	appId = provider.getAppId();
        }
        // Missing data or an empty localId fails the call before any file access.
        if (data == null || TextUtils.isEmpty(data.localId)) {
            callbackFail(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        // Maps localId to a file for this app. If that file is missing, the call fails with code
        // 404.
        File file = MediaFileUtils.findExistingFile(mActivity, data.localId, appId);
        if (!file.exists()) {
            callbackFailCode(404, ResourceUtils.getString(R.string.js_bridge_15));
            return;
        }

        // 可以上传
        uploadService = ServiceLocator.getLightAppService();
        // Registering before uploading lets the result callbacks reach this operation.
        uploadService.register(this);
        // With compress set, compression runs asynchronously and the upload starts from its
        // callback.
        if (data.compress)
            compressAndUpload(file.getAbsolutePath(), appId);
        else {
            List<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            uploadService.uploadLocalFiles(paths, true, appId, "temp");
        }

    }

    @Override public String[] getPermissions() {
        // Network access is the only permission requested.
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    }

    @Override public void onUploadFailed(String errorMessage) {
        callbackFail(errorMessage);
        uploadService.unregister(this);
    }

    @Override public void onUploadSuccess(String filePath, String serverId, String obj) {
        JSONObject json = new JSONObject();
        try {
            // Success returns {"fileName": path, "serverId": id}; the obj argument is not sent.
            json.put("fileName", filePath);
            json.put("serverId", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackSuccess(json);
        uploadService.unregister(this);
    }

    @Override public boolean hasPermissions(String[] permissions) {
        return false;
    }
}
