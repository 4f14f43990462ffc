/*
 * Interfaces for a screen that lists the roles of one role group: the presenter loads, filters,
 * excludes and selects roles, and the view shows lists, the selection, loading and the empty
 * state.
 */
package com.galvonex.contact.role.presenter;

import com.galvonex.contact.domain.RoleInfo;

import java.util.List;

public class RoleGroupsInfoContract {
    public interface View2 {
        void showLoading(boolean isLoading);
        void showRoles(List<RoleInfo> roleInfos);
        void showSelectedRoles(List<RoleInfo> roleInfos);
        void showEmptyState(boolean isEmpty);
    }

    public interface Presenter {
        void setView(View2 view);
        void loadRolesByGroup(String roleTagAppId, String roleTagGroupId);
        void toggleRoleSelection(RoleInfo roleInfo);
        void setExcludedRoles(List<RoleInfo> roleInfos);
        void addSelectedRoles(List<RoleInfo> roleInfos);
        void setMultiSelect(boolean isMulti);
        void selectAllRoles(boolean checked);
        void filterRoles(String roleName);
    }
}
