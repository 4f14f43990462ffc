/*
 * Lazily created singleton around a static list of objects. Only clearing is offered, and
 * SelectedPersonsNotifier.clearAll calls it together with the other selection stores.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import java.util.ArrayList;
import java.util.List;

public class SelectedObjectsCache {

    private static SelectedObjectsCache instance;
    private static List<Object> items;

    private SelectedObjectsCache() {}

    public static SelectedObjectsCache getInstance() {
        if (instance == null) {
            instance = new SelectedObjectsCache();
            // The list is created only with the first instance, which is why clear checks for
            // null.
            items = new ArrayList<>();
        }
        return instance;
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
