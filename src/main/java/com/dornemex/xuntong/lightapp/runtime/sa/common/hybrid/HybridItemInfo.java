/*
 * Read-only view of a hybrid resource package: its download address, local path, first-load path
 * and backup address.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

public interface HybridItemInfo {

    /**
     * 获取资源包的下载地址
     */
    String getDownloadUrl();

    /**
     * 本地路径
     */
    String getLocalPath();

    /**
     * 获取首次加载地址
     */
    String getFirstLoadPath();

    /**
     * 备用地址
     */
    String getBackupUrl();
}
