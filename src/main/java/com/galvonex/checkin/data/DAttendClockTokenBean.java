package com.galvonex.checkin.data;

/**
 * A clock token from the server and the server time it was issued at; an offline sign carries
 * both as proof of when it was made.
 */
public class DAttendClockTokenBean {
    private String token;
    private long time;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
