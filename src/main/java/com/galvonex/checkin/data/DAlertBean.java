/*
 * Carries the text for a clock-in alert: a time, a tip with its author and a list of lines. It is
 * Serializable so it can be passed whole.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;
import java.util.List;

public class DAlertBean implements Serializable {
    private String clockInTime;
    private String tipsText;
    private String tipsAuthor;
    private List<String> ceilText;

    public String getClockInTime() {
        return clockInTime;
    }

    public void setClockInTime(String clockInTime) {
        this.clockInTime = clockInTime;
    }

    public List<String> getCeilText() {
        return ceilText;
    }

    public void setCeilText(List<String> ceilText) {
        this.ceilText = ceilText;
    }

    public String getTipsText() {
        return tipsText;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    public String getTipsAuthor() {
        return tipsAuthor;
    }

    public void setTipsAuthor(String tipsAuthor) {
        this.tipsAuthor = tipsAuthor;
    }

    public boolean isValid() {
        // Requires clockInTime, tipsText and a non-empty ceilText; tipsAuthor may be null. For
        // example, an empty ceilText list makes the result false even when every other field is
        // set. The null check runs first, so size() is never called on null.
        return clockInTime != null && ceilText != null && ceilText.size() > 0 && tipsText != null;
    }
}
