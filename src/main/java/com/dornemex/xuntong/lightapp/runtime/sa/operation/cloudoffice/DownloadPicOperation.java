/*
 * Downloads an image from a URL supplied by the page and tells the page once the file is ready.
 * After checking the payload, execute posts the download to mUiHandler, and ImageLoaderUtils
 * reports its stages through a FileProgressCallback. Only onResourceReady produces a result, which
 * is a success with no data.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.common.CallbackDispatcher;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.DownloadPicData;

import java.io.File;

public class DownloadPicOperation extends BaseOperation<DownloadPicData> {


    @Override
    protected void execute(final DownloadPicData data) {
        // Null data or an empty picUrl fails at once with code -1 and the js_bridge_2 string,
        // before anything is posted.
        if (data == null || TextUtils.isEmpty(data.picUrl)) {
            CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                    buildResult(false, ResourceUtils.getString(R.string.js_bridge_2), "-1", null));
            return;
        }
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The progress, connecting, downloaded and delivered hooks are empty, so the page
                // sees no intermediate updates, and the downloaded File is not returned to it.
                ImageLoaderUtils.downloadImageFile(MelvenixApplication.getContext(), data.picUrl, new ImageLoaderUtils.FileProgressCallback() {
                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onConnecting() {

                    }

                    @Override
                    public void onDownloaded() {

                    }

                    @Override
                    public void onDelivered() {

                    }

                    @Override
                    public void onResourceReady(File file, com.bumptech.glide.request.animation.GlideAnimation<? super File> transition) {
                        CallbackDispatcher.getInstance().sendCallback(view, pageId, callbackId,
                                buildResult(true, "", "1", null));
                    }
                });
            }
        });
    }

}
