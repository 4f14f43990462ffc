package com.melvenix.android.util;

/**
 * The name part of the code uses for {@link AnalyticsUtils}; there is one class, this name only reaches
 * its (static) members.
 */
public class TrackUtils extends AnalyticsUtils {
    private TrackUtils() {
    }
}
