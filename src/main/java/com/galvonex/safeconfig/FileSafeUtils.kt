/*
 * Keeps a stored file-download switch in step with a server setting. fetchConfig sends
 * GetFileSafeConfigRequest, and onConfigFetched writes the fetch time and the switch into the eid
 * prefs. isFileConfigEnabled only reads that stored switch, so it reflects the last successful
 * fetch.
 */
package com.galvonex.safeconfig

import android.text.TextUtils
import com.melvenix.android.data.prefs.PrefsManager
import com.melvenix.android.config.AppConfig
import com.galvonex.config.FeatureConfigsManager
import com.galvonex.log.Logger
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response

private const val LOG_TAG = "FileSafeUtils"

/**
 * 14,400,000 ms, compared against now minus the stored fetch time.
 */
private const val FILE_SAFE_CONFIG_FETCH_DURATION = 4 * 60 * 60 * 1000              // 4小时内获取一次

private const val FILE_SAFE_CONFIG_FETCH_TIME = "biz_safe_config_fetch_time"        // 获取文件安全策略的时间
private const val FILE_SAFE_CONFIG_FILE_CONFIG = "biz_safe_config_file_config_open" // 文件安全策略

object FileSafeUtils {

    /**
     * 检查是否需要获取文件安全策略
     */
    private fun shouldFetchConfig(): Boolean {
        val lastFetchTime = PrefsManager.getEidPrefs()
                .getLong(FILE_SAFE_CONFIG_FETCH_TIME)
        return System.currentTimeMillis() - lastFetchTime >= FILE_SAFE_CONFIG_FETCH_DURATION
    }

    @JvmStatic
    fun isFileConfigEnabled(): Boolean {
        // In mixed mode the feature flag fileDetailDownloadEnable, defaulting to true, must also
        // be on; in both modes a stored switch of 0 disables download.
        return if (AppConfig.isMixed()) {
            FeatureConfigsManager.getInstance()
                    .getBoolean("fileDetailDownloadEnable", true)
                    && PrefsManager.getEidPrefs()
                    .getInt(FILE_SAFE_CONFIG_FILE_CONFIG) != 0
        } else PrefsManager.getEidPrefs()
                .getInt(FILE_SAFE_CONFIG_FILE_CONFIG) != 0

    }

    private fun onConfigFetched(t: Response<FileSafeInfo>) {
        // The time is stored before the success check, so a failed request also delays the next
        // unforced fetch by four hours.
        PrefsManager.getEidPrefs().putLong(FILE_SAFE_CONFIG_FETCH_TIME,
                System.currentTimeMillis())
        if (t.isSuccess) {
            // A missing result, a key other than isDownload, or an empty value all store 1
            // (enabled); only a parsed integer such as 0 can turn download off.
            if (t.result == null || !TextUtils.equals(t.result.key, "isDownload")
                    || TextUtils.isEmpty(t.result.value)) {
                PrefsManager.getEidPrefs().putInt(FILE_SAFE_CONFIG_FILE_CONFIG, 1)
            } else {
                // A value that is not an integer also falls back to 1 here.
                PrefsManager.getEidPrefs().putInt(FILE_SAFE_CONFIG_FILE_CONFIG,
                        t.result.value?.toIntOrNull() ?: 1)
            }
        } else {
            // On failure the stored switch keeps its earlier value.
            val errMsg = t.error?.errorMessage ?: ""
            Logger.d(LOG_TAG, "get file safe config failed, errMsg=$errMsg")
        }
    }

    @JvmStatic
    fun fetchConfig(force: Boolean) {
        if (force || shouldFetchConfig()) {
            // The request gets no callback; the response arrives through this subscription.
            NetworkManager.getInstance().rxRequest(GetFileSafeConfigRequest(null))
                    .subscribe { t -> onConfigFetched(t) }
        }
    }
}
