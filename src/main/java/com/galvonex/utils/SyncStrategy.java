/*
 * Decides whether CommonAd data for a sync field should be refetched, and whether an ad is
 * currently live. "birthday" refreshes when the update date stored in TeamPrefs is not today, and
 * "index" never refreshes. Every other non-empty field refreshes once four hours have passed since
 * the stored last update time.
 */
package com.galvonex.utils;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.networksdk.NetworkConfig;

/**
 * 广告刷新策略
 *
 */
public class SyncStrategy {

    /**
     * 是否需要更新CommonAd
     *
     * @param syncField 同步字段
     * @return true 需要更新
     */
    public static boolean shouldRefresh(String syncField){
        if (StringUtils2.isEmpty(syncField)) {
            // 字段为空
            return false;
        } else if(isBirthdayField(syncField) && isAccountChanged()){
            return true;
        }  else if (isOtherField(syncField) && isRefreshIntervalPassed()) {
            return true;
        }
        return false;
    }

    /**
     * 同步的字段是否生日字段
     *
     * @param syncField 同步字段
     * @return true 符合
     */
    public static boolean isBirthdayField(String syncField) {
        if (StringUtils2.isEmpty(syncField)) {
            // 字段为空
            return false;
        } else if (syncField.equals("birthday")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOtherField(String syncField) {
        if (StringUtils2.isEmpty(syncField)) {
            // 字段为空
            return false;
        } else if (!isBirthdayField(syncField) && !syncField.equals("index")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 记录的更新日期是否不是今天
     *
     * @return true 不是今天
     */
    public static boolean isAccountChanged() {
        String commonAdsUpdateDate = TeamPrefs.getCommonAdsUpdateDate();
        String day = DateUtil.currentDate();
        // The date strings are compared as text, so any difference counts, including a stored
        // value that is null or empty.
        if (!day.equals(commonAdsUpdateDate)) {
            return true;
        }
        return false;
    }

    public static boolean isRefreshIntervalPassed() {
        long last = TeamPrefs.getCommonAdsLastUpdateTime();
        long nowLong = System.currentTimeMillis();
        // 4 * 60 * 60 * 1000 is 14,400,000 ms, so a last update 3 hours 59 minutes ago gives
        // false, while a stored time of 0 gives true.
        return (nowLong - last) >= (4 * 60 * 60 * 1000);
    }

    /**
     * 广告是否在有效期内
     *
     * @param commonAd 广告
     * @return true 在有效期内
     */
    public static boolean isAdActive(CommonAd commonAd) {
        if (commonAd == null) {
            return false;
        } else {
            // Uses the server time from NetworkConfig rather than the device clock, and both
            // bounds are inclusive.
            long ntpTimeMs = NetworkConfig.getInstance().getServerTime();
            if (ntpTimeMs >= commonAd.startTime && ntpTimeMs <= commonAd.endTime) {
                return true;
            }
            return false;
        }
    }
}
