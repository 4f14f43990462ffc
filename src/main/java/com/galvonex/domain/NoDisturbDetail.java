package com.galvonex.domain;

/**
 * The do-not-disturb period: enable 1/0, from and to as "HH:mm" in timezone.
 */
public class NoDisturbDetail {
    private int enable;
    private String from;
    private String to;
    private String timezone;

    public NoDisturbDetail(int enable, String from, String to, String timezone) {
        this.enable = enable;
        this.from = from;
        this.to = to;
        this.timezone = timezone;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
