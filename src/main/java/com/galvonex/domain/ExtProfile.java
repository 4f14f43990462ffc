/*
 * Two flags for an external profile, canAdd and needVerify; both are false until set.
 */
package com.galvonex.domain;

public class ExtProfile {
    private boolean canAdd;
    private boolean needVerify;

    public boolean isCanAdd() {
        return this.canAdd;
    }

    public boolean isNeedVerify() {
        return this.needVerify;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }
}
