/*
 * Adapts a plain title to the tab layout's tab entry interface.
 */
package com.galvonex.search.entity;

import com.flyco.tablayout.listener.CustomTabEntity;

public class SearchTab implements CustomTabEntity {
    public String title;

    public SearchTab(String title) {
        this.title = title;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
