/*
 * Launches a capture intent and, when its result arrives, copies the returned video into the app's
 * video folder and answers with that file's absolute path as localId. execute registers this
 * object as an activity-result listener before starting the activity; onActivityResult ignores
 * other request codes, unregisters, then answers. buildIntent and requestCode are the hooks
 * VideoSelectOperation overrides to pick from the gallery instead.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RequestCodes;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.utils.PathUtils;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;

/**
 * video.startRecord: records a video with the camera app and answers with its localId (the path
 * of the app's copy), which video.upload and video.play take.
 */
public class VideoStartRecordOperation extends BridgeOperation<VideoStartRecordOperation.Params, AppInfoProvider>
        implements ActivityResultListener {

    public static class Params implements IProguard {
        /** longest recording in seconds, 0 for no limit */
        public int maxDuration;
    }

    /**
     * Saved in execute so onActivityResult, which runs later, can pick the app's video folder.
     */
    private String appId;

    protected Intent buildIntent(Params params) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the camera app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Zero or negative maxDuration leaves the recording unlimited.
        if (params != null && params.maxDuration > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, params.maxDuration);
        }
        return intent;
    }

    protected int requestCode() {
        return RequestCodes.requestCodeSlot38;
    }

    @Override
    protected void execute(Params params, AppInfoProvider provider) {
        appId = provider == null ? null : provider.getAppId();
        listener.addActivityResultListener(this);
        try {
            mActivity.startActivityForResult(buildIntent(params), requestCode());
        } catch (Exception e) {
            // Starting failed, so no result will come; the listener is removed so it is not left
            // registered.
            listener.removeActivityResultListener(this);
            callbackFail(e.getMessage());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != requestCode()) {
            // False lets other listeners handle results for other request codes.
            return false;
        }
        listener.removeActivityResultListener(this);
        Uri uri = data == null ? null : data.getData();
        // Cancel, error or a result without a URI all fail with an empty message.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callbackFail("");
            return true;
        }
        try {
            // Named by the current time in milliseconds, e.g. 1234567890123.mp4.
            File file = new File(PathUtils.getWebViewVideoDir(appId), System.currentTimeMillis() + ".mp4");
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            FileUtils.copyInputStreamToFile(in, file);
            JSONObject result = new JSONObject();
            result.put("localId", file.getAbsolutePath());
            callbackSuccess(result);
        } catch (Exception e) {
            callbackFail(e.getMessage());
        }
        return true;
    }
}
