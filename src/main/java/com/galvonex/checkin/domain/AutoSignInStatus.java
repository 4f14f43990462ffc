package com.galvonex.checkin.domain;

/**
 * The automatic sign-in setting: status 0 is on, anything else off; hideView hides its entry.
 */
public class AutoSignInStatus {
    private int status;
    private String msg;
    private boolean hideView;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isHidden() {
        return hideView;
    }

    public void setHideView(boolean hideView) {
        this.hideView = hideView;
    }
}
