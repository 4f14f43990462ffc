/*
 * Records which of three meeting guides have been shown, as bits 0, 1 and 2 of one int preference.
 * The preference defaults to 0, so no guide counts as shown.
 */
package com.zennoria.meeting.call.helper;

import com.melvenix.android.data.prefs.AppPrefs;

public class MeetingGuideStatus {

    public static boolean isGuide2Shown() {
        return isGuideBitSet(2);
    }

    public static void markGuide2Shown() {
        setGuideBit(2);
    }

    public static boolean isGuide0Shown() {
        return isGuideBitSet(0);
    }

    public static void markGuide0Shown() {
        setGuideBit(0);
    }

    public static boolean isGuide1Shown() {
        return isGuideBitSet(1);
    }

    public static void markGuide1Shown() {
        setGuideBit(1);
    }

    private static int getStatus() {
        return AppPrefs.getInstance().getIntValue("meeting_guide_status", 0);
    }

    private static void setStatus(int status) {
        AppPrefs.getInstance().putInt("meeting_guide_status", status);
    }

    private static boolean isGuideBitSet(int bit) {
        // Shifts the stored value right and keeps the lowest bit. With status 5 (binary 101), bit
        // 2 reads 1 and bit 1 reads 0.
        return (getStatus() >> bit & 1) == 1;
    }

    private static void setGuideBit(int bit) {
        // ORs the bit into the current value so the other guides stay marked; setting a bit that
        // is already set leaves the value unchanged.
        setStatus(1 << bit | getStatus());
    }

}
