/*
 * Caches one OrgPeronsResponse per org id and uses these cached trees to keep SelectedOrgIds
 * consistent with the person list held in SelectedOrgsStore. putResponse adds responses as orgs
 * are loaded. selectIfAllChildrenSelected climbs through parentId and marks an org once all its
 * direct child orgs and persons are selected. unselectAncestors and unselectDescendants remove an
 * org and recurse through parentOrgList or children. Each walk stops at orgs with no cached
 * response, so the results depend on which orgs have been loaded.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedOrgsCache {

    private static SelectedOrgsCache instance;
    private static Map<String, OrgPeronsResponse> responseMap;

    private SelectedOrgsCache() {}

    public static SelectedOrgsCache getInstance() {
        if (instance == null) {
            instance = new SelectedOrgsCache();
            responseMap = new HashMap<>();
        }
        return instance;
    }

    // Counts selected child orgs and members; when the count matches the total,
    // the org is selected and its parent is checked the same way.
    public void selectIfAllChildrenSelected(String orgId, boolean containSelf) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        // Without a cached response the totals are unknown, so nothing is selected and the upward
        // walk ends here.
        OrgPeronsResponse response = responseMap.get(orgId);
        if (response == null) {
            return;
        }

        List<OrgInfo> orgList = response.children;
        // count is the number of direct members to satisfy (child orgs plus persons), and
        // oneLevelSelectedCount is how many of them are selected.
        int count = 0;
        int oneLevelSelectedCount = 0;
        if (orgList != null && !orgList.isEmpty()) {
            count = orgList.size();
            for (int i = 0; i < orgList.size(); i++) {
                if (SelectedOrgIds.getInstance().isSelected(orgList.get(i).id)) {
                    oneLevelSelectedCount++;
                }
            }
        }

        // Entries are typed OrgInfo, but each one's personId is matched against the ids of the
        // selected PersonDetail objects.
        List<OrgInfo> allpersonList = response.allPersons;
        if (allpersonList != null && !allpersonList.isEmpty()) {
            count = count + allpersonList.size();

            // Unchecked cast: the store must hold a List of PersonDetail, or reading its elements
            // throws ClassCastException.
            List<PersonDetail> selectedList = (List<PersonDetail>) SelectedOrgsStore.getInstance().getObject();
            if (selectedList != null && !selectedList.isEmpty()) {
                boolean isIteratorOver = true;
                for (int j = 0; j < allpersonList.size(); j++) {
                    String personId = allpersonList.get(j).personId;
                    // When containSelf is false, the current user is subtracted from the total to
                    // be matched.
                    if (Me.get().isCurrentMe(personId)) {//排除掉自己
                        if (!containSelf) {
                            count--;
                        }
                    }
                    isIteratorOver = true;
                    // Linear search for each person. The break stops at the first match so that a
                    // person is counted at most once.
                    for (int m = 0; m < selectedList.size(); m++) {
                        if (TextUtils.equals(personId, selectedList.get(m).id)) {
                            oneLevelSelectedCount++;
                            break;
                        }
                    }
                    if (!isIteratorOver) {
                        break;
                    }
                }

            }
        }

        // Example: 2 child orgs, both selected, and 3 persons; with containSelf false and the
        // current user among them, count is 4, so the 2 other persons being selected makes 4 == 4
        // and the org is selected. An org with no children and no persons gives 0 == 0.
        if (oneLevelSelectedCount == count) {
            // select also marks every cached descendant of this org.
            SelectedOrgIds.getInstance().select(orgId);
            // The parent is rechecked now that this org counts as selected. The walk ends at an
            // empty parentId or a parent with no cached response.
            selectIfAllChildrenSelected(response.parentId, containSelf);
        }
    }

    public void putResponse(String orgId, OrgPeronsResponse response) {
        // A later response for the same org replaces the earlier one.
        responseMap.put(orgId, response);
    }

    public void clear() {
        if (responseMap != null && !responseMap.isEmpty()) {
            responseMap.clear();
        }
    }

    public void unselectAncestors(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }

        // The org itself is removed first, even when it has no cached response.
        SelectedOrgIds.getInstance().remove(orgId);

        OrgPeronsResponse response = responseMap.get(orgId);
        if (response == null) {
            return;
        }

        // Follows parentOrgList rather than parentId. Each listed ancestor is removed and then
        // recursed from, so ancestors of ancestors are also cleared.
        List<OrgInfo> orgList = response.parentOrgList;
        if (orgList == null || orgList.isEmpty()) {
            return;
        }

        for (int i = 0; i < orgList.size(); i++) {
            OrgInfo orgInfo = orgList.get(i);
            if (orgInfo == null || TextUtils.isEmpty(orgInfo.getId())) {
                continue;
            }

            SelectedOrgIds.getInstance().remove(orgInfo.getId());
            unselectAncestors(orgInfo.getId());
        }
    }

    /**
     * Returns null for an empty id or for an org never passed to putResponse.
     */
    public OrgPeronsResponse getResponse(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return null;
        }
        return responseMap.get(orgId);
    }

    public void unselectDescendants(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return;
        }
        // Works like unselectAncestors but goes downward: it removes the org, then each cached
        // child and its subtree.
        SelectedOrgIds.getInstance().remove(orgId);

        OrgPeronsResponse response = responseMap.get(orgId);
        if (response == null) {
            return;
        }

        List<OrgInfo> orgList = response.children;
        if (orgList == null || orgList.isEmpty()) {
            return;
        }

        for (int i = 0; i < orgList.size(); i++) {
            OrgInfo orgInfo = orgList.get(i);
            if (orgInfo == null || TextUtils.isEmpty(orgInfo.getId())) {
                continue;
            }

            SelectedOrgIds.getInstance().remove(orgInfo.getId());
            unselectDescendants(orgInfo.getId());
        }
    }
}
