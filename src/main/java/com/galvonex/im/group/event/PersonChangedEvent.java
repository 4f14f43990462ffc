package com.galvonex.im.group.event;

/**
 * Posted when cached person data has changed; screens that show persons refresh.
 */
public class PersonChangedEvent {

    public boolean needRefresh() {
        return true;
    }
}
