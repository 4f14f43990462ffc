/*
 * Serializable share content for a clock-in: clock-in time text, a list of line texts, tips text
 * and tips author, with a check that the required parts are present.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;
import java.util.List;

public class ShareBean implements Serializable {
    private List<String> ceilText;
    private String clockInTime;
    private String tipsAuthor;
    private String tipsText;

    public List<String> getCeilText() {
        return this.ceilText;
    }

    public String getClockInTime() {
        return this.clockInTime;
    }

    public String getTipsAuthor() {
        return this.tipsAuthor;
    }

    public String getTipsText() {
        return this.tipsText;
    }

    /**
     * Requires clock-in time, tips text and at least one ceilText entry. tipsAuthor may be null,
     * and empty strings still pass.
     */
    public boolean isValid() {
        return clockInTime!=null && ceilText!=null && ceilText.size()>0 && tipsText!=null;
    }

    public void setCeilText(List<String> ceilText) {
        this.ceilText = ceilText;
    }

    public void setClockInTime(String clockInTime) {
        this.clockInTime = clockInTime;
    }

    public void setTipsAuthor(String tipsAuthor) {
        this.tipsAuthor = tipsAuthor;
    }

    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }
}
