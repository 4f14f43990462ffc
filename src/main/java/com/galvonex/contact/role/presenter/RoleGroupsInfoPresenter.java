/*
 * Keeps the role list of one role group and the user's selection for a picker screen.
 * loadRolesByGroup fetches the group's roles over the network and stores them, minus any excluded
 * roles, in allRoles. The selection, filter and select-all methods all work on that list. Roles
 * are matched through RoleInfo.equals via List.contains and remove. Call setView, and
 * setExcludedRoles if exclusions are wanted, before the first load, since exclusions are applied
 * only when a response arrives.
 */
package com.galvonex.contact.role.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.role.requests.GetRoleByGroupIdForMobileRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 获得岗位组中的岗位信息
 *
 */
public class RoleGroupsInfoPresenter implements RoleGroupsInfoContract.Presenter {

    private Context mContext;

    /**
     * The selection outlives group changes: loading another group replaces allRoles but leaves
     * selectedRoles alone, so roles picked in earlier groups stay selected.
     */
    private List<RoleInfo> selectedRoles = new ArrayList<>();
    private List<RoleInfo> allRoles = new ArrayList<>();
    /**
     * Null means nothing is excluded. The caller's list is kept by reference, so changes made to
     * it later affect the next load.
     */
    private List<RoleInfo> excludedRoles = null;
    private RoleGroupsInfoContract.View2 view;
    private boolean isMultiSelect = true; //单选多选

    public RoleGroupsInfoPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void setView(RoleGroupsInfoContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadRolesByGroup(String roleTagAppId, String roleTagGroupId) {
        // An empty app id or group id returns before loading is shown, leaving the current list as
        // it is.
        if (TextUtils.isEmpty(roleTagAppId) || TextUtils.isEmpty(roleTagGroupId)) return;
        view.showLoading(true);
        GetRoleByGroupIdForMobileRequest getRoleByGroupIdForMobileRequest = new GetRoleByGroupIdForMobileRequest(new Response.ResponseCallback<List<RoleInfo>>() {
            @Override
            protected void onSuccess(List<RoleInfo> roleInfos) {
                handleRoles(roleInfos);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showToast(mContext, error.getErrorMessage());
                // On error, allRoles and the shown list are left untouched; only the loading
                // indicator is turned off.
                view.showLoading(false);
            }

            protected void handleRoles(List<RoleInfo> roles) {
                // A null or empty response leaves allRoles empty, so no earlier group's roles show.
                allRoles.clear();
                if (roles != null && !roles.isEmpty()) {
                    // Each role is kept only if it is not in excludedRoles, compared by equals;
                    // e.g. roles [A,B,C] with exclusions [B] store [A,C]. The view then receives
                    // allRoles itself.
                    if (excludedRoles != null && !excludedRoles.isEmpty()) {
                        for (int i = 0; i < roles.size(); i++) {
                            RoleInfo role = roles.get(i);
                            if (!excludedRoles.contains(role)) {
                                allRoles.add(role);
                            }
                        }
                    } else {
                        allRoles.addAll(roles);
                    }
                }
                view.showRoles(allRoles);
                view.showLoading(false);
            }
        });
        getRoleByGroupIdForMobileRequest.setAppId(roleTagAppId);
        getRoleByGroupIdForMobileRequest.setEid(Me.get().open_eid);
        getRoleByGroupIdForMobileRequest.setGroupId(roleTagGroupId);
        NetworkManager.getInstance().enqueue(getRoleByGroupIdForMobileRequest);
    }

    @Override
    public void toggleRoleSelection(RoleInfo roleInfo) {
        if (roleInfo == null) return;
        // Multi-select toggles membership: a selected role is removed and any other role is
        // appended. Single-select clears the selection and keeps only the given role, so toggling
        // the same role again leaves it selected.
        if (isMultiSelect) {
            if (selectedRoles == null) {
                selectedRoles = new ArrayList<>();
            }

            if (selectedRoles.contains(roleInfo)) {
                selectedRoles.remove(roleInfo);
            } else {
                selectedRoles.add(roleInfo);
            }
        } else {
            selectedRoles.clear();
            selectedRoles.add(roleInfo);
        }
        view.showSelectedRoles(selectedRoles);
    }

    @Override
    public void setExcludedRoles(List<RoleInfo> excludedRoles) {
        this.excludedRoles = excludedRoles;
    }

    @Override
    public void addSelectedRoles(List<RoleInfo> roleInfos) {
        if (roleInfos != null) {
            // Roles are appended as given, with no duplicate check, and showSelectedRoles is not
            // called.
            selectedRoles.addAll(roleInfos);
        }
    }

    @Override
    public void setMultiSelect(boolean isMulti) {
        this.isMultiSelect = isMulti;
    }

    @Override
    public void selectAllRoles(boolean checked) {
        // With no loaded roles, nothing happens, not even a view refresh.
        if (allRoles == null || allRoles.isEmpty()) return;
        // Checking adds every loaded role that is not already selected, keeping the existing
        // order; unchecking keeps only selected roles from outside the current group. E.g.
        // selected [X,A] with allRoles [A,B]: checking gives [X,A,B], unchecking gives [X].
        if (checked) {
            if (selectedRoles == null || selectedRoles.isEmpty()) {
                selectedRoles = new ArrayList<>();
                selectedRoles.addAll(allRoles);
            } else {
                for (int i = 0; i < allRoles.size(); i++) {
                    RoleInfo roleInfo = allRoles.get(i);
                    if (!selectedRoles.contains(roleInfo)) {
                        selectedRoles.add(roleInfo);
                    }
                }
            }
        } else {
            if (selectedRoles != null && !selectedRoles.isEmpty()) {
                List<RoleInfo> list = new ArrayList<>();
                for (int i = 0; i < selectedRoles.size(); i++) {
                    RoleInfo roleInfo = selectedRoles.get(i);
                    if (!allRoles.contains(roleInfo)) {
                        list.add(roleInfo);
                    }
                }

                // The survivors are collected first and then copied back, so this branch keeps the
                // same selectedRoles list instance.
                selectedRoles.clear();
                if (!list.isEmpty()) {
                    selectedRoles.addAll(list);
                }
            }
        }
        view.showSelectedRoles(selectedRoles);
    }

    @Override
    public void filterRoles(String roleName) {
        // Filtering needs loaded roles; with none, the view is left as it is.
        if (allRoles.isEmpty()) return;

        // An empty query restores the full list and hides the empty state.
        if (TextUtils.isEmpty(roleName)) {
            view.showRoles(allRoles);
            view.showEmptyState(false);
            return;
        }
        List<RoleInfo> roles = new ArrayList<>();
        for (int i = 0; i < allRoles.size(); i++) {
            RoleInfo role = allRoles.get(i);
            // Matching is a case-sensitive substring test on the role name, and roles with an
            // empty or null name never match.
            if (!TextUtils.isEmpty(role.getRolename()) && role.getRolename().contains(roleName)) {
                roles.add(role);
            }
        }

        // When nothing matches, only the empty state is shown and showRoles is not called, so the
        // view is given no new list.
        if (roles.isEmpty()) {
            view.showEmptyState(true);
        } else {
            view.showEmptyState(false);
            view.showRoles(roles);
        }
    }
}
