package com.galvonex.contact.domain;

import java.io.Serializable;

/**
 * A function a new user can choose to follow when completing the profile.
 */
public class FollowFunction implements Serializable {
    private String functionId;
    private boolean selected;

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
