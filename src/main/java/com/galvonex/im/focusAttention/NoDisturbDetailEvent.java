/*
 * Carries the outcome of a do-not-disturb read or update from FocusAttentionManager to bus
 * subscribers. The detail constructor copies enable, from, to and timezone and always sets
 * success. The other two constructors carry only a success flag and, optionally, an error message,
 * leaving enable at 0 and the strings null.
 */
package com.galvonex.im.focusAttention;

import com.galvonex.domain.NoDisturbDetail;
import com.galvonex.request.IProguardKeeper;

public class NoDisturbDetailEvent implements IProguardKeeper {
    private int businessType;//操作类型 0 get 1 update
    /**
     * 是否有免打扰，0表示没有，1表示有
     */
    private int enable;
    private String from;
    private String to;
    private String timezone;
    private boolean success;
    private String errorMsg;

    /**
     * noDisturbDetail must not be null, since its getters are called directly.
     */
    public NoDisturbDetailEvent(int type, NoDisturbDetail noDisturbDetail) {
        this.success = true;
        this.enable = noDisturbDetail.getEnable();
        this.from = noDisturbDetail.getFrom();
        this.to = noDisturbDetail.getTo();
        this.timezone = noDisturbDetail.getTimezone();
        this.businessType = type;
    }

    public NoDisturbDetailEvent(int type, boolean success) {
        this.success = success;
        this.businessType = type;
    }

    /**
     * Used for failed updates, where errorMsg holds the text to show.
     */
    public NoDisturbDetailEvent(int type, boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.businessType = type;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getEnable() {
        return enable;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFrom() {
        return from;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTo() {
        return to;
    }

    /**
     * True for events posted by updateDoNotDisturb, which use type 1; reads post type 0.
     */
    public boolean isCommitUpdate() {
        return businessType == 1;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
