/*
 * Singleton slot for one arbitrary object. SelectedOrgsCache reads it as the list of selected
 * persons, so it must hold a List of PersonDetail for that check. clear empties the slot.
 */
package com.galvonex.contact.navorg.selectedOrgs;

public class SelectedOrgsStore {

    private static SelectedOrgsStore instance;
    private Object object;

    private SelectedOrgsStore(){}

    public static SelectedOrgsStore getInstance() {
        if (instance == null) {
            instance = new SelectedOrgsStore();
        }
        return instance;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void clear() {
        this.object = null;
    }
}
