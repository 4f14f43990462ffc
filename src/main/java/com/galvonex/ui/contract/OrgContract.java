/*
 * Declares clearing and showing of ids, names and one organisation entry for a view bound as a
 * RoleTagView.
 */
package com.galvonex.ui.contract;

import com.galvonex.ui.view2.RoleTagView;

import java.util.List;

public interface OrgContract {
    void clear();

    void showIds(List<String> paths);

    void showOrg(String appCategoryId, String groupId, String appId);

    void bindView(RoleTagView view);

    void showName(String roleIds);
}
