/*
 * Holds a quiet-time setting as an integer enable value, from and to times kept as strings, and a
 * timezone string.
 */
package com.galvonex.domain;

public class QuietTimeInfo {
    private int enable;
    private String from;
    private String timezone;
    private String to;

    public QuietTimeInfo() {
    }

    /**
     * The fourth argument is stored as the timezone, and from comes before to. Nothing parses or
     * checks the time strings, so malformed values pass through unchanged.
     */
    public QuietTimeInfo(int enable, String from, String to, String time) {
        this.enable = enable;
        this.from = from;
        this.to = to;
        this.timezone = time;
    }

    public int getEnable() {
        return this.enable;
    }

    public String getFrom() {
        return this.from;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getTo() {
        return this.to;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
