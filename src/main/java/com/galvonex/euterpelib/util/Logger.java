/*
 * Writes library messages to the Android log under one tag, and keeps wall-clock timestamps in
 * static fields. Each start mark must come before its end mark, and a new recording overwrites the
 * previous values.
 */
package com.galvonex.euterpelib.util;

import android.util.Log;

/**
 * Log output of the voice library (only in debug mode) and the timing marks of one recording:
 * record, AMR transform and speech translation.
 */
public class Logger {
    private static final String TAG = "euterpe";
    public static boolean debugMode = false;

    /**
     * Shared by every caller, so two recordings timed at once overwrite each other's marks.
     */
    private static long recordStart;
    private static long recordEnd;
    private static long transformStart;
    private static long transformEnd;
    private static long translateStart;
    private static long translateEnd;

    public static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String msg) {
        log(msg);
    }

    /**
     * Unlike log, errors are written whether or not debugMode is set.
     */
    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void markStart() {
        recordStart = System.currentTimeMillis();
    }

    /**
     * Besides storing the end, logs the length, e.g. start 1000 and end 4500 give 3500 ms.
     */
    public static void markEnd() {
        recordEnd = System.currentTimeMillis();
        log("录音时长(ms): " + (recordEnd - recordStart));
    }

    public static void markRecordEnd() {
        recordEnd = System.currentTimeMillis();
    }

    public static void markTransformStart() {
        transformStart = System.currentTimeMillis();
    }

    public static void markTransformEnd() {
        transformEnd = System.currentTimeMillis();
    }

    /**
     * Only a real duration when markTransformEnd ran after markTransformStart.
     */
    public static void printTransformDuration() {
        log("转换时长(ms): " + (transformEnd - transformStart));
    }

    public static void markTranslateStart() {
        translateStart = System.currentTimeMillis();
    }

    public static void markTranslateEnd() {
        translateEnd = System.currentTimeMillis();
    }

    /**
     * Is 0 before any mark, and a duration only once markTranslateEnd follows markTranslateStart.
     */
    public static long getTranslateDuration() {
        return translateEnd - translateStart;
    }
}
