/*
 * Holds a space-user flag and an integer time interval, which stay false and 0 until set through
 * the plain accessors.
 */
package com.galvonex.domain;

public class SpaceUserSetting {
    private boolean isSpaceUser;
    private int timeInterval;

    public int getTimeInterval() {
        return this.timeInterval;
    }

    public boolean isSpaceUser() {
        return this.isSpaceUser;
    }

    public void setSpaceUser(boolean isSpaceUser) {
        this.isSpaceUser = isSpaceUser;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }
}
