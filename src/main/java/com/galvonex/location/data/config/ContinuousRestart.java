/*
 * Serializable value object for a continuous-location restart. It holds a tag, a message code and
 * a flag for whether the restart came from a wait timeout. The constructor sets only tag and code,
 * so the flag stays false until setWaitTimeout is called.
 */
package com.galvonex.location.data.config;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public class ContinuousRestart implements IProguardKeeper, Serializable {
    private int msgWhat;
    /**
     * 是否是等待超时了自动重启的
     */
    private boolean isWaitTimeout;

    /**
     * 唯一标记
     */
    private String tag;

    public ContinuousRestart(String tag, int msgWhat) {
        this.tag = tag;
        this.msgWhat = msgWhat;
    }

    public int getMsgWhat() {
        return msgWhat;
    }

    public String getTag() {
        return tag;
    }

    public boolean isWaitTimeout() {
        return isWaitTimeout;
    }

    public void setMsgWhat(int msgWhat) {
        this.msgWhat = msgWhat;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWaitTimeout(boolean waitTimeout) {
        isWaitTimeout = waitTimeout;
    }
}
