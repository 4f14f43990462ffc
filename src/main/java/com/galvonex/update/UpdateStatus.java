package com.galvonex.update;

/**
 * States of an update download. Each value is also the text the notification shows for it.
 */
public final class UpdateStatus {
    private UpdateStatus() {
    }

    /** Digits of the lower-case hex form of an md5. */
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    // FrontDownloadManager
    public static final String PREPARE = "准备下载";
    public static final String DOWNLOAD_SUCCESS = "下载完成，点击安装";
    public static final String DOWNLOAD_FAILED = "下载失败";
    public static final String MD5_FAILED = "安装包校验失败";
    public static final String CHECK_MD5_FAILED = "无法校验安装包";
    public static final String UNLINK_HANDLED = "下载已取消";
    public static final String TIMEOUT_PAUSED = "下载超时，已暂停";
    public static final String NOT_DOWNLOADED = "未下载";

    // UpdateDownloadManager
    public static final String STATUS_IDLE = "未下载";
    public static final String STATUS_START = "开始下载";
    public static final String STATUS_DOWNLOAD_SUCCESS = "下载完成，点击安装";
    public static final String STATUS_DOWNLOAD_FAILED = "下载失败";
    public static final String STATUS_DOWNLOAD_CANCELED = "下载已取消";
    public static final String STATUS_INSTALLING = "正在安装";
    public static final String STATUS_INSTALL_SUCCESS = "安装完成";
    public static final String STATUS_INSTALL_FAILED = "安装失败";
}
