/*
 * Carries one int notify type, read back through getNotifyType.
 */
package com.galvonex.checkin.event;

public class ClearFlagEvent {

    private int notifyType;

    public ClearFlagEvent(int type) {
        this.notifyType = type;
    }

    public int getNotifyType() {
        return notifyType;
    }
}
