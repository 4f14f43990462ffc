/*
 * Downloads a light app's audio or video file into that app's own media folder. The folder is
 * chosen from the download type, and the file path is built from it plus the file info.
 */
package com.galvonex.request.lightapp;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.config.AppConfig;
import com.galvonex.filemanager.api.core.FileDownType;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.request.DownloadFileRequest;
import com.galvonex.utils.PathUtils;

public class YzjLightAppDownloadRequest extends DownloadFileRequest {

    private String lightAppId;
    private FileDownType fileDownType;

    public YzjLightAppDownloadRequest(KdFileInfo downloadInfo, String lightAppId, FileDownType fileDownType, AbsDownloadFileRequest.DownloadCallback callback) {
        // Delegates with a null tag, so requests built this way carry no tag.
        this(null, downloadInfo, lightAppId, fileDownType, callback);
    }

    public YzjLightAppDownloadRequest(String tag, KdFileInfo downloadInfo, String lightAppId, FileDownType fileDownType, AbsDownloadFileRequest.DownloadCallback callback) {
        super(tag, downloadInfo, callback);
        this.lightAppId = lightAppId;
        this.fileDownType = fileDownType;
    }

    @Override
    public String getFilePath() {

        String path;
        if (fileDownType == FileDownType.audio) {
            path = PathUtils.getAudioDirPath(lightAppId);
        } else if (fileDownType == FileDownType.video) {
            path = PathUtils.getVideoDirPath(lightAppId);
        } else {
            // Any type other than audio or video yields no path at all, not a default folder.
            return null;
        }
        // The mixed-mode flag from AppConfig is passed along so the path builder can choose its
        // layout.
        return PathUtils.buildFilePath(AppConfig.isMixed(), path, getDownloadFileInfo());
    }
}
