/*
 * Builds a single-line log entry: the enum name of the sign type, then space-separated key=value
 * pairs in a fixed order. Each value goes through one filter that drops empty text. The numeric
 * fields use sentinels, 0 for offline and -1 for time and clockType, which turn into null and are
 * skipped as well.
 */
package com.galvonex.checkin.utils;

import android.text.TextUtils;

import com.galvonex.location.data.YZJLocation;

/**
 * Builds the one-line sign log of a sign request: its kind and the parameters it sends, leaving
 * out those that are not set (null, empty, or -1 for the numbers).
 */
public class SignParamBuilder {

    public static String buildSignParams(SignType type, YZJLocation location) {
        // Short form for a sign that only has a location. For example, (sign_in, null) gives
        // "sign_in params:" with no pairs.
        return buildSignParams(type, 0, location, null, null, null, null, null, null, null, null, -1, -1, null, null, null);
    }

    public static String buildSignParams(SignType type, int offline, YZJLocation location, String address, String bssid,
                                         String ssid, String configId, String feature, String featureDetail,
                                         String photoIds, String remark, long time, int clockType, String xToken,
                                         String token, String positionId) {
        // String.valueOf prints the enum constant's name, or "null" when type is null.
        StringBuilder sb = new StringBuilder(String.valueOf(type)).append(" params:");
        // Only a positive offline count is logged; 0 and negative values are left out.
        append(sb, "offline", offline > 0 ? String.valueOf(offline) : null);
        // Latitude, longitude and accuracy appear together or not at all; a position of 0.0 is
        // still printed, because "0.0" is not empty.
        if (location != null) {
            append(sb, "lat", String.valueOf(location.getLatitude()));
            append(sb, "lng", String.valueOf(location.getLongitude()));
            append(sb, "accuracy", String.valueOf(location.getAccuracy()));
        }
        append(sb, "address", address);
        append(sb, "bssid", bssid);
        append(sb, "ssid", ssid);
        append(sb, "configId", configId);
        append(sb, "feature", feature);
        append(sb, "featureDetail", featureDetail);
        append(sb, "photoIds", photoIds);
        append(sb, "remark", remark);
        // Only -1 means unset for time and clockType; any other value, including other negatives,
        // is printed.
        append(sb, "time", time == -1 ? null : String.valueOf(time));
        append(sb, "clockType", clockType == -1 ? null : String.valueOf(clockType));
        append(sb, "xtoken", xToken);
        append(sb, "token", token);
        append(sb, "positionId", positionId);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // Null and empty values are both skipped. Values are appended as given, with no quoting.
        if (!TextUtils.isEmpty(value)) {
            sb.append(' ').append(key).append('=').append(value);
        }
    }
}
