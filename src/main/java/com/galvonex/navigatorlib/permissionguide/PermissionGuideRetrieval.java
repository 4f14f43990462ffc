/*
 * Picks the first phone entry in the guide whose ROM conditions all match values read from
 * KeyValueStore, returning its name and OS version as a new PermissionPhoneBean. Entries are
 * tested in list order, so an earlier match wins; null comes back when the guide or its list is
 * null or nothing matches.
 */
package com.galvonex.navigatorlib.permissionguide;

import android.text.TextUtils;

import com.galvonex.navigatorlib.io.KeyValueStore;

public class PermissionGuideRetrieval {

    private static boolean isRomConfigValid(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        String keyValue = KeyValueStore.get(key, "");
        // An empty stored value always fails, so no condition can match on an empty string.
        if (TextUtils.isEmpty(keyValue)) {
            return false;
        }
        // Case-insensitive: stored Abc matches configured abc.
        if (keyValue.equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    private static boolean isRomConfigValidByContain(String key, String containValue) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(containValue)) {
            return false;
        }
        String keyValue = KeyValueStore.get(key, "");
        if (TextUtils.isEmpty(keyValue)) {
            return false;
        }
        // Case-sensitive substring test: stored 1.2.3-beta matches beta but not Beta.
        if (keyValue.contains(containValue)) {
            return true;
        }
        return false;
    }

    public static PermissionPhoneBean retrievalGuideBean(PermissionGuideBean guideBean) {

        if (guideBean != null && guideBean.getPermission() != null) {
            for (PermissionGuideBean.PermissionBean bean : guideBean.getPermission()) {
                // 该step中所有的验证都要为true
                boolean isValid = true;

                // Stops at the first failing condition; an entry with an empty condition list
                // stays valid and matches any device.
                for (PermissionGuideBean.PermissionBean.RomConfigBean cfg : bean.getRom_config()) {
                    String key = cfg.getKey();
                    String value = cfg.getValue();
                    String containValue = cfg.getContain_value();

                    // A non-empty contain_value selects the substring test, and value is then
                    // ignored.
                    if (!TextUtils.isEmpty(containValue)) {
                        if (!isRomConfigValidByContain(key, containValue)) {
                            isValid = false;
                            break;
                        }
                    } else {
                        if (!isRomConfigValid(key, value)) {
                            isValid = false;
                            break;
                        }
                    }
                }

                if (isValid) {
                    PermissionPhoneBean phoneBean = new PermissionPhoneBean();
                    phoneBean.phoneName = bean.getPhone_name();
                    phoneBean.phoneOSVersion = bean.getPhone_os_version();
                    return phoneBean;
                }
            }
        }
        return null;
    }
}
