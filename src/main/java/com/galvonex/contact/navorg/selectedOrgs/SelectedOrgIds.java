/*
 * Lazily created singleton that holds selected organisation ids in a static list without
 * duplicates. select adds an id and then walks the org responses cached in SelectedOrgsCache to
 * select every cached descendant. remove drops a single id, and isSelected scans the list
 * linearly. Descendants whose responses were never cached are not reached, so a selection covers
 * only the part of the tree already loaded.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;

import java.util.ArrayList;
import java.util.List;

public class SelectedOrgIds {

    private static SelectedOrgIds instance;
    private static List<String> selectedIds;

    private SelectedOrgIds() {}

    public static SelectedOrgIds getInstance() {
        if (instance == null) {
            instance = new SelectedOrgIds();
            selectedIds = new ArrayList<>();
        }
        return instance;
    }

    private void selectChildren(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        OrgPeronsResponse response = SelectedOrgsCache.getInstance().getResponse(orgId);
        // This ends the downward walk: an org with no cached response or no children has nothing
        // more to select.
        if (response == null || response.children == null || response.children.isEmpty()) {
            return;
        }
        for (int i = 0; i < response.children.size(); i++) {
            // select calls selectChildren again, so this recursion reaches every cached level
            // below orgId.
            getInstance().select(response.children.get(i).id);
        }
    }

    public void clear() {
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    public boolean remove(String orgId) {
        if (TextUtils.isEmpty(orgId) || selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        return selectedIds.remove(orgId);
    }

    public void select(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }

        // The contains check keeps ids unique, so a single remove fully unselects an id.
        if (!selectedIds.contains(orgId)) {
            selectedIds.add(orgId);
        }
        // Children are walked even when orgId was already selected, which picks up child responses
        // cached after the earlier selection.
        selectChildren(orgId);
    }

    public boolean isSelected(String orgId) {
        if (TextUtils.isEmpty(orgId) || selectedIds == null || selectedIds.isEmpty()) {
            return false;
        }
        for (int i = 0; i < selectedIds.size(); i++) {
            if (TextUtils.equals(orgId, selectedIds.get(i))){
                return true;
            }
        }
        return false;
    }
}
