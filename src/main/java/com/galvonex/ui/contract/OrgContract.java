package com.galvonex.ui.contract;

import com.galvonex.ui.view2.RoleTagView;

import java.util.List;

/**
 * Org tree contract; showIds takes the path of ids down to the current node.
 */
public interface OrgContract {
    void clear();

    void showIds(List<String> paths);

    void showOrg(String s, String objectId, String id);

    void bindView(RoleTagView view);

    void showName(String str);
}
