package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link ResourceUtils.NetworkUtils}.
 */
public class NetworkUtils extends ResourceUtils.NetworkUtils {
    private NetworkUtils() {
    }
}
