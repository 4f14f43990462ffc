/*
 * Public-field holder with background and soul images, counts, a highlight key and nested text
 * content with start and end dates and times.
 */
package com.galvonex.domain;

import android.text.TextUtils;

import com.galvonex.request.IProguardKeeper;

public class HeadCaseBean implements IProguardKeeper {

    private static final String DISPLAY_REPEAT = "repeat";
    private static final String DISPLAY_CROSS_DAY = "cross_day";

    public String bgImg;
    public String bgUrl;
    public String soulUrl;
    public String highlightKey;
    public int activityCount;
    public int favCount;
    public int soulType;
    public HeadCaseContent content;

    /**
     * Starts as the repeat mode, and nothing in this class assigns it afterwards.
     */
    private String displayTimeType = DISPLAY_REPEAT;

    /**
     * TextUtils.equals treats a null mode as unequal, so a null value gives false.
     */
    public boolean isCrossDay() {
        return TextUtils.equals(displayTimeType, DISPLAY_CROSS_DAY);
    }


    public static class HeadCaseContent {
        public String startDate;
        public String endDate;
        public String startTime;
        public String endTime;
        public String content;
    }
}
