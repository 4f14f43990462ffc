/*
 * Static entry points that turn person and org selection changes into updates of the selection
 * singletons. Selecting an org adds it, together with its cached descendants, and then asks
 * SelectedOrgsCache whether the parent is now fully selected. Unselecting removes the org's
 * subtree and then its ancestors. unselectParentsOf does the ancestor step for a person using the
 * org paths in longOrgIdsStr, and clearAll resets the four stores together.
 */
package com.galvonex.contact.navorg.selectedOrgs;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;

import org.json.JSONArray;

public class SelectedPersonsNotifier {

    public static void unselectParentsOf(PersonDetail p) {
        if (p == null || TextUtils.isEmpty(p.longOrgIdsStr)) {
            return;
        }
        String str = p.longOrgIdsStr;
        try {
            JSONArray jsonArray = new JSONArray(str);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String longId = jsonArray.optString(i);
                    // Each entry is a path of org ids joined by '!', and the last segment is
                    // treated as the person's own org. Example: "a!b!c" unselects c and, through
                    // the cache, the ancestors listed for c.
                    String[] ids = longId.split("!");
                    if (ids != null && ids.length > 0) {
                        unselectAncestors(ids[ids.length - 1]);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void selectIfAllChildrenSelected(String orgId, boolean containSelf) {
        SelectedOrgsCache.getInstance().selectIfAllChildrenSelected(orgId, containSelf);
    }

    /**
     * Both overloads act the same way, taking the id and parent either from a loaded response or
     * from a list entry.
     */
    public static void setSelectedOrg(OrgPeronsResponse response, boolean select, boolean containSelf) {
        if (response == null) {
            return;
        }
        String orgId = response.id;
        if (select) {
            SelectedOrgIds.getInstance().select(orgId);
            selectIfAllChildrenSelected(response.parentId, containSelf);
        } else {
            // Ancestor removal starts at the parent because unselectDescendants has already
            // removed the org itself.
            unselectDescendants(orgId);
            unselectAncestors(response.getParentId());
        }
    }

    public static void setSelectedOrg(OrgInfo orgInfo, boolean select, boolean containSelf) {
        if (orgInfo == null) {
            return;
        }
        String orgId = orgInfo.id;
        if (select) {
            SelectedOrgIds.getInstance().select(orgId);
            selectIfAllChildrenSelected(orgInfo.parentId, containSelf);
        } else {
            unselectDescendants(orgId);
            unselectAncestors(orgInfo.getParentId());
        }
    }

    /**
     * Cached responses are cleared too, so later cascades reach only orgs that are loaded again.
     */
    public static void clearAll() {
        SelectedObjectsCache.getInstance().clear();
        SelectedOrgIds.getInstance().clear();
        SelectedOrgsCache.getInstance().clear();

        SelectedOrgsStore.getInstance().clear();
    }

    public static boolean isAnySelected(String longOrgIdsStr, String orgId) {
        if (SelectedOrgIds.getInstance().isSelected(orgId)) {
            return true;
        }

        // The second check looks up the whole longOrgIdsStr value as an id in the selected list.
        if (SelectedOrgIds.getInstance().isSelected(longOrgIdsStr)) {
            return true;
        }
        return false;
    }

    private static void unselectDescendants(String orgId) {
        SelectedOrgsCache.getInstance().unselectDescendants(orgId);
    }

    public static void unselectAncestors(String orgId) {
        SelectedOrgsCache.getInstance().unselectAncestors(orgId);
    }
}
