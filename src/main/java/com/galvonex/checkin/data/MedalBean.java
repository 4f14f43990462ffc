/*
 * Read-only holder of one medal or alert that a sign-in returned: whether to show it, its type and
 * app id, its texts, picture, two button labels, a detail address and a priority. It has only
 * getters, so each field keeps its default (false, 0 or null) unless the reply filled it.
 */
package com.galvonex.checkin.data;

import java.io.Serializable;

/**
 * A medal or alert that a sign-in earned, shown as a dialog when alert is set.
 */
public class MedalBean implements Serializable {
    private boolean alert;
    private int alertType;
    private String appId;
    private String title;
    private String content;
    private String detailAddress;
    private String picUrl;
    /**
     * Either label may be null, so a dialog built from these needs its own fallback text.
     */
    private String leftBtnText;
    private String rightBtnText;
    /**
     * Nothing in this class orders medals by this value.
     */
    private int priority;

    public boolean isAlert() {
        return alert;
    }

    public int getAlertType() {
        return alertType;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public int getPriority() {
        return priority;
    }
}
