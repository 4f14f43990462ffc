package com.melvenix.android.event;

import com.galvonex.domain.AppItem;

/**
 * Posted to open an app's page from a link.
 */
public class OpenAppUrlEvent {
    private final String url;
    private AppItem appItem;

    public OpenAppUrlEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public AppItem getAppItem() {
        return appItem;
    }

    public void setAppItem(AppItem appItem) {
        this.appItem = appItem;
    }
}
