/*
 * Tab entry for the tab layout that supplies only a title; both icon getters return 0, so this
 * class gives no icon.
 */
package com.galvonex.todonoticenew.data;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {
    public String title;
    public TabEntity(String title) {
        this.title = title;
    }
    @Override
    public String getTabTitle() {
        return this.title;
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
