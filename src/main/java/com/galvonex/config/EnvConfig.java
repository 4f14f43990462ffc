package com.galvonex.config;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvonex.app.context.AppContextHolder;

/**
 * Build settings of this installation: the app id and the keys the server gave it. They are
 * not kept in the source; they are read from the application's manifest meta-data
 * ({@code AppClientID}, {@code env_name}, {@code env_consumer_key}, {@code env_consumer_secret},
 * {@code env_header_signature}, {@code env_share_key}, {@code env_encrypt_key}). A value the
 * manifest does not set reads as an empty string.
 */
public final class EnvConfig {
    private static Bundle metaData;

    private EnvConfig() {
    }

    private static synchronized Bundle metaData() {
        if (metaData == null) {
            try {
                ApplicationInfo info = AppContextHolder.getApplication().getPackageManager().getApplicationInfo(
                        AppContextHolder.getApplication().getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData != null ? info.metaData : new Bundle();
            } catch (PackageManager.NameNotFoundException e) {
                metaData = new Bundle();
            }
        }
        return metaData;
    }

    private static String value(String key) {
        Object value = metaData().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Any other setting of the manifest meta-data; "" when not set.
     */
    public static String metaValue(String key) {
        return value(key);
    }

    /**
     * The app's client id (meta-data AppClientID), e.g. for log file names.
     */
    public static String getAppId() {
        return value("AppClientID");
    }

    /**
     * The name of this installation's environment (meta-data env_name), sent as the app key of
     * account requests.
     */
    public static String envName() {
        return value("env_name");
    }

    public static String consumerKey() {
        return value("env_consumer_key");
    }

    public static String consumerSecret() {
        return value("env_consumer_secret");
    }

    /**
     * The "signature" header of signed API requests.
     */
    public static String headerSignature() {
        return value("env_header_signature");
    }

    public static String resolveShareKey() {
        return value("env_share_key");
    }

    public static String resolveEncryptKey() {
        return value("env_encrypt_key");
    }
}
