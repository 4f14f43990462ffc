/*
 * Holds the list of managers shown together as one row, which OrganStructManagersProvider draws as
 * a horizontal strip.
 */
package com.galvonex.contact.navorg.items;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class OrganStructManagersItem {
    private List<PersonDetail> managers;

    public List<PersonDetail> getManagers() {
        return managers;
    }

    public void setManagers(List<PersonDetail> managers) {
        this.managers = managers;
    }
}
