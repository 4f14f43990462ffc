/*
 * Downloads a message video and differs from DownloadFileRequest only in its target path.
 * getFilePath starts from the message video directory and lets PathUtils resolve the final path
 * from the file info, switching mode when the runtime service reports mixed cloud.
 */
package com.galvonex.camera.business.request;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.DownloadFileRequest;
import com.galvonex.utils.PathUtils;

public class VideoDownloadRequest extends DownloadFileRequest {

    public VideoDownloadRequest(String url, KdFileInfo downloadFileInfo, AbsDownloadFileRequest.DownloadCallback callback) {
        super(url, downloadFileInfo, callback);
    }

    @Override
    public String getFilePath() {
        String filePath = PathUtils.getMsgVideoDir();
        // When no "runtime" service is registered the lookup yields null and the non-mixed path is
        // chosen.
        IRuntimeService runtime = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        return PathUtils.resolveFileUrl(runtime != null && runtime.isMixedCloud(), filePath, getDownloadFileInfo());
    }
}
