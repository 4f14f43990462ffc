package com.melvenix.android.util;

/**
 * The date and time patterns of {@link DateUtil} ({@code DATE_FORMAT}, {@code TIME_ONLY_FORMAT}),
 * by the name part of the code uses.
 */
public class DateFormatConstants extends DateUtil {
    private DateFormatConstants() {
    }
}
