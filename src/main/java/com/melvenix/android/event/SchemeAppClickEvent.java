package com.melvenix.android.event;

import com.galvonex.domain.AppItem;

/**
 * Posted when an app of a chat's app panel was opened through its scheme.
 */
public class SchemeAppClickEvent {
    private final AppItem appItem;

    public SchemeAppClickEvent(AppItem appItem) {
        this.appItem = appItem;
    }

    public AppItem getAppItem() {
        return appItem;
    }
}
