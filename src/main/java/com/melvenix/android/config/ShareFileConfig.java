package com.melvenix.android.config;

import com.melvenix.android.domain.KdFileInfo;

/**
 * What the "more" sheet of a file offers: the file, where the preview was opened from
 * ({@code sourceFrom}: 0 = the app's file preview, 1 = a web file preview), whether the file may
 * be downloaded (share, WPS and "open with" need the file itself) and the forward type handed
 * to the file presenter ({@code docFileType}; 1 forwards as a document).
 */
public class ShareFileConfig {

    /** The "save to cloud disk" item is offered for every file. */
    private static boolean showSaveCloudDisk = true;

    private KdFileInfo kdFileInfo;
    private int sourceFrom;
    private boolean downloadAllowed = true;
    private int docFileType;

    public ShareFileConfig() {
    }

    public static ShareFileConfig getDefault() {
        return new ShareFileConfig();
    }

    /**
     * @param downloadDisabled true when the server forbids downloading the file
     */
    public static ShareFileConfig withParams(boolean downloadDisabled, KdFileInfo fileInfo, int sourceFrom) {
        ShareFileConfig config = new ShareFileConfig();
        config.downloadAllowed = !downloadDisabled;
        config.kdFileInfo = fileInfo;
        config.sourceFrom = sourceFrom;
        return config;
    }

    public static boolean isShowSaveCloudDisk() {
        return showSaveCloudDisk;
    }

    public static void setShowSaveCloudDisk(boolean show) {
        showSaveCloudDisk = show;
    }

    public boolean isDownloadAllowed() {
        return downloadAllowed;
    }

    public KdFileInfo getKdFileInfo() {
        return kdFileInfo;
    }

    public int getSourceFrom() {
        return sourceFrom;
    }

    public int getDocFileType() {
        return docFileType;
    }

    public ShareFileConfig setDocFileType(int docFileType) {
        this.docFileType = docFileType;
        return this;
    }
}
