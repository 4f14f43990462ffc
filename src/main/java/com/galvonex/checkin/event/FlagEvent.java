/*
 * Event object carrying a single public boolean flag.
 */
package com.galvonex.checkin.event;

public class FlagEvent {

    public boolean flag;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
