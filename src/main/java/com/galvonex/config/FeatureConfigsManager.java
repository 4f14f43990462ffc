package com.galvonex.config;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.TeamPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature switches of the current company. They come with the company's cloud parameters, which
 * ParamsParser stores in TeamPrefs as "colleague_data_json"; a switch the server did not send
 * reads as the caller's default.
 */
public final class FeatureConfigsManager {
    private static final FeatureConfigsManager INSTANCE = new FeatureConfigsManager();

    private String cachedJson;
    private JSONObject configs = new JSONObject();

    private FeatureConfigsManager() {
    }

    public static FeatureConfigsManager getInstance() {
        return INSTANCE;
    }

    private synchronized JSONObject configs() {
        String json = TeamPrefs.getString("colleague_data_json");
        if (!TextUtils.equals(json, cachedJson)) {
            cachedJson = json;
            try {
                configs = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                configs = new JSONObject();
            }
        }
        return configs;
    }

    public String getString(String key, String defaultValue) {
        Object value = configs().opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : String.valueOf(value);
    }

    /**
     * true, "true" and "1" are on; false, "false" and "0" are off; anything else is the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public boolean getBooleanFeature(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public boolean getBooleanConfig(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }
}
