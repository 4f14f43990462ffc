package com.dornemex.xuntong.lightapp.runtime.sa.operation.video;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dornemex.xuntong.lightapp.runtime.sa.callback.AppInfoProvider;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;

/**
 * video.play: plays a local video (localId) or a video on the web (url) in the system player.
 */
public class VideoPlayOperation extends BridgeOperation<VideoPlayOperation.Params, AppInfoProvider> {

    public static class Params implements IProguard {
        public String localId;
        public String url;
    }

    @Override
    protected void execute(Params params, AppInfoProvider provider) {
        Uri uri = null;
        // When both are set, url is ignored even if the local file is gone.
        if (params != null && !TextUtils.isEmpty(params.localId)) {
            File file = MediaFileUtils.findExistingFile(mActivity, params.localId, provider == null ? null : provider.getAppId());
            if (file.exists()) {
                uri = Uri.fromFile(file);
            }
        } else if (params != null && !TextUtils.isEmpty(params.url)) {
            // The url is parsed as given, with no check that it is reachable.
            uri = Uri.parse(params.url);
        }
        if (uri == null) {
            callbackFailCode(404, "");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        // Lets the receiving player read the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mActivity.startActivity(intent);
            callbackSuccess(null);
        } catch (Exception e) {
            callbackFail(e.getMessage());
        }
    }
}
