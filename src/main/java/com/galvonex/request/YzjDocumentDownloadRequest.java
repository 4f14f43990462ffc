/*
 * Downloads a document file to the temporary path that DownloadCacheManager assigns to the file
 * info, with a medium timeout tier.
 */
package com.galvonex.request;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.networksdk.request.Request;

/**
 * 功    能：文档下载
 */
public class YzjDocumentDownloadRequest extends DownloadFileRequest {

    public YzjDocumentDownloadRequest(String tag, KdFileInfo downloadInfo, AbsDownloadFileRequest.DownloadCallback callback) {
        super(tag, downloadInfo, callback);
        setTimeMaster(Request.TimeMaster.MEDIUM);
    }

    @Override
    public String getFilePath() {
        KdFileInfo downloadInfo = getDownloadFileInfo();

        // The target path is derived from the file info each time it is asked for, so it follows
        // any change to that info.
        String path = DownloadCacheManager.getTempFilePath(downloadInfo);
        return path;
    }
}
