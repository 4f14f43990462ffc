/*
 * Holds a paging cursor made of the last id and last join time, with a toString for logging. The
 * no-arg constructor leaves them at null and 0.
 */
package com.zennoria.meeting.call.helper;

public class PageData {
    public String lastId = null;
    public long lastJoinTime = 0;
    private int pageSize = 30;

    public PageData(String lastId, long lastJoinTime) {
        this.lastId = lastId;
        this.lastJoinTime = lastJoinTime;
    }

    public PageData() {
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("PageData{");
        s.append("lastId='").append(lastId).append('\'');
        s.append(", lastJoinTime=").append(lastJoinTime);
        s.append('}');
        return s.toString();
    }
}
