/*
 * Gathers signed-in user, environment and device details behind one IRuntimeService named
 * "runtime". Most methods read Me.get(), AppConfig, EnvConfig or the preference stores at call
 * time, so results follow the current account, not a startup snapshot. userAgent builds a
 * semicolon-separated client string, teamParams reads typed team preferences, and userInfos turns
 * the current PersonDetail into a JSONObject.
 */
package com.galvonex.service.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.EmpAccountManager;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.config.EnvConfig;
import com.galvonex.utils.DeviceIdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RuntimeProvider implements IYzjProvider<IRuntimeService> {

    private IRuntimeService mRuntimeService = new IRuntimeService() {

        @Override
        public boolean debugAble() {
            return false;
        }

        @Override
        public String oid() {
            // Each identity getter dereferences Me.get() with no null check, so a current Me is
            // required; field values are returned as stored, possibly null.
            return Me.get().oId;
        }

        @Override
        public String jobNo() {
            return Me.get().jobNo;
        }

        @Override
        public String userId() {
            return Me.get().getUserId();
        }

        @Override
        public String userHeadUrl() {
            return Me.get().photoUrl;
        }

        @Override
        public String userName() {
            return Me.get().name;
        }

        @Override
        public String eid() {
            return Me.get().open_eid;
        }

        @Override
        public String networkId() {
            return AppConfig2.getNetwork();
        }

        @Override
        public String host() {
            // Only the host part of the configured address is returned; scheme, port and path are
            // dropped, and getHost yields null when the string has no authority part.
            return Uri.parse(AppConfig.host).getHost();
        }

        @Override
        public String userAgent() {
            String versionName = ResourceUtils.NetworkUtils.getVersionName();
            int width = ResourceUtils.DisplayInfo.getDisplayMetrics().widthPixels;
            int height = ResourceUtils.DisplayInfo.getDisplayMetrics().heightPixels;
            // Keeps the text before the first hyphen: versionName 10.2.5-beta gives 10.2.5, and a
            // name without a hyphen is kept whole.
            String appVersion = versionName.split("[-]")[0];
            String brand = UrlUtils2.encodeURL(Build.BRAND);
            String model = UrlUtils2.encodeURL(Build.MODEL);

            //获得Device id
            String deviceId = null;
            // The device id is looked up only when this privacy setting returns true; otherwise
            // deviceId stays null and the deviceId segment is left out.
            if (CredentialStore.StartupSettings.shouldShowPrivacy()) {
                deviceId = DeviceIdManager.getInstance().getDeviceId();
            }

            StringBuilder userAgent = new StringBuilder();
            userAgent.append(EnvConfig.getAppId()).append("/").append(appVersion);
            userAgent.append(";Android ").append(Build.VERSION.RELEASE);
            userAgent.append(";").append(brand);
            userAgent.append(";").append(model);
            userAgent.append(";102");
            userAgent.append(";").append(width)
                    .append("*").append(height);
            userAgent.append(";deviceName:").append(brand).append(" ").append(model);
            userAgent.append(";clientId:").append(EnvConfig.getAppId());
            userAgent.append(";os:Android ").append(Build.VERSION.RELEASE);
            userAgent.append(";brand:").append(brand);
            userAgent.append(";model:").append(model);
            // Skipped for both null and empty ids, so a lookup that returns an empty string also
            // drops the segment.
            if (!TextUtils.isEmpty(deviceId)) {
                userAgent.append(";deviceId:").append(deviceId);
            }
            if (AppConfig.isMixed()) {
                userAgent.append(";oem:").append("jgxxjs");
            }
            // In mixed-cloud mode the bno value gets a fixed suffix, so appVersion 10.2.5 becomes
            // 10.2.5(1035); otherwise bno equals appVersion.
            String bnoVersion = appVersion;
            if (AppConfig.isMixed()) {
                bnoVersion += "(1035)";
            }
            userAgent.append(";bno:").append(bnoVersion); //应用版本
            return userAgent.toString();
        }

        @Override
        public String headerSignature() {
            return EnvConfig.headerSignature();
        }

        @Override
        public String consumerKey() {
            return EnvConfig.consumerKey();
        }

        @Override
        public String consumerSecret() {
            return EnvConfig.consumerSecret();
        }

        @Override
        public String openToken() {
            return EmpAccountManager.getInstance().getOpenToken();
        }

        @Override
        public boolean isMixedCloud() {
            return AppConfig.isMixed();
        }

        @Override
        public String contactJson() {
            return UserPrefs.getContactLoginJson();
        }

        @Override
        public <T> T teamParams(String key, T defaultValue) {
            // Dispatches on the runtime type of defaultValue: String, Boolean, Long and Integer
            // read TeamPrefs, while any other type, including a null default, is returned as given
            // without reading preferences.
            Object value = null;
            if (defaultValue instanceof String) {
                value = TeamPrefs.getString(key);
                // A missing string key falls back to the default here, while the other branches
                // leave that fallback to the TeamPrefs methods.
                if (value == null) {
                    value = defaultValue;
                }
            } else if (defaultValue instanceof Boolean) {
                value = TeamPrefs.getBooleanOrDefault(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Long) {
                value = TeamPrefs.getLongOrDefault(key, (Long) defaultValue);
            } else if (defaultValue instanceof Integer) {
                value = TeamPrefs.getIntSetting(key, (Integer) defaultValue);
            } else {
                value = defaultValue;
            }
            // Unchecked cast; if the caller's T does not match what the chosen branch produced,
            // the ClassCastException surfaces at the caller.
            return (T) value;
        }

        @Override
        public Object teamParams(String key, Class clazz) {
            // Classes are compared by identity, so primitive classes such as int.class fall
            // through to the final branch and get null.
            if (clazz == String.class) {
                return TeamPrefs.getString(key);
            } else if (clazz == Boolean.class) {
                return TeamPrefs.hasKey(key);
            } else if (clazz == Long.class) {
                return TeamPrefs.getLong(key);
            } else if (clazz == Integer.class) {
                return TeamPrefs.getInt(key);
            } else {
                return null;
            }
        }

        @Override
        public JSONObject userInfos() {
            PersonDetail me = Me.get().getMe();
            Gson gson = new Gson();
            try {
                // The PersonDetail is serialized with Gson and parsed back into a JSONObject; if
                // parsing fails, the exception is printed and an empty object is returned, so a
                // normal return is never null.
                return new JSONObject(gson.toJson(me));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }
    };

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public String getServiceName() {
        return "runtime";
    }

    @Override
    public IRuntimeService newService(Context context) {
        return mRuntimeService;
    }
}
