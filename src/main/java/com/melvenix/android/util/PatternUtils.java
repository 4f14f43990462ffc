package com.melvenix.android.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Patterns for finding links and phone numbers in message text.
 */
public class PatternUtils {

    /** A web address, with or without "http(s)://" (Android's WEB_URL). */
    public static final Pattern WEB_URL = Patterns.WEB_URL;

    /**
     * A Chinese phone number standing on its own (not inside a longer run of digits): a mobile
     * number ("13812345678", "+86 13812345678") or a landline with area code ("010-12345678",
     * "0755 1234567").
     */
    public static final Pattern PHONE_NUMBER = Pattern.compile(
            "(?<![0-9])(?:(?:\\+?86[- ]?)?1[3-9][0-9]{9}|0[1-9][0-9]{1,2}[- ]?[1-9][0-9]{6,7})(?![0-9])");

    protected PatternUtils() {
    }
}
