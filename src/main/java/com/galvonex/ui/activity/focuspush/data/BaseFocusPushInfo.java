/*
 * Carries one server reply of the focus push requests. State replies fill state and time, which
 * the code reads as "none", "meeting" or "offwork" and as milliseconds since the epoch; attribute
 * replies fill type and value, for example type "timezone" with its value. Unset strings stay null
 * and time stays 0.
 */
package com.galvonex.ui.activity.focuspush.data;

import java.io.Serializable;

/**
 * 专注推送（免打扰）的服务端数据：状态 state（none/meeting/offwork）与其时间 time，或属性 name/value。
 */
public class BaseFocusPushInfo implements Serializable {
    private String type;
    private String value;
    private String state;
    private long time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
