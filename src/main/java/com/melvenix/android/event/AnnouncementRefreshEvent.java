package com.melvenix.android.event;

/**
 * Posted when the announcement banner of a chat may have to be loaded again.
 */
public class AnnouncementRefreshEvent {
    private final boolean refresh;

    public AnnouncementRefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean needRefresh() {
        return refresh;
    }
}
