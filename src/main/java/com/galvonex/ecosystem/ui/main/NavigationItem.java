/*
 * Pairs a display title with a uuid; being Serializable, it can travel in a Bundle or Intent
 * extras.
 */
package com.galvonex.ecosystem.ui.main;

import java.io.Serializable;

public class NavigationItem implements Serializable {

    private String title;
    private String uuid;

    public NavigationItem(String title, String uuid) {
        this.title = title;
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }
}
