/*
 * Holds a message between two users: sender id, recipient id, text and a gender value.
 */
package com.galvonex.contact.xtuserinfo.model;

public class UserMessage {
    private String fromUserId;
    private String toUserId;
    private String msg;

    /**
     * A plain int that stays 0 until setGender is called.
     */
    private int gender = 0;

    public int getGender() {
        return gender;
    }

    public String getMsg() {
        return msg;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
