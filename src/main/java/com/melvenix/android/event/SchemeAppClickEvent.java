package com.melvenix.android.event;

import com.galvonex.domain.ChatAppItem;

/**
 * Posted when an app of a chat's app panel was opened through its scheme.
 */
public class SchemeAppClickEvent {
    private final ChatAppItem appItem;

    public SchemeAppClickEvent(ChatAppItem appItem) {
        this.appItem = appItem;
    }

    public ChatAppItem getAppItem() {
        return appItem;
    }
}
