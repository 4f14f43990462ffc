/*
 * Pairs the view and presenter interfaces of a role-group search screen: the presenter starts
 * searches, group loads and person lookups, and reports lists, loading and empty states back
 * through View2, whose setView must come first.
 */
package com.galvonex.contact.role.presenter;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.domain.RoleSearchItem;
import com.galvonex.contact.domain.RoleTagItem;
import com.galvonex.contact.domain.TagItem;

import java.util.List;

/**
 * 岗位组搜索contract
 *
 */
public class RoleGroupContract {

    public interface View2 {

        void showLoading(boolean isLoading);

        void showEmptyState(boolean isEmpty);

        void showEmptyGroups(boolean isEmpty);

        /**
         * Takes the flattened tag list together with the groups it came from; RoleGroupPresenter
         * passes null for both when there is nothing to show.
         */
        void showRoleTagGroups(List<TagItem> tagItems, List<RoleTagItem> roleTagGroups);

        void showSearchResults(List<RoleInfo> roles, List<RoleSearchItem> searchItems);

        void showPersons(List<PersonDetail> persons);
    }

    public interface Presenter {
        void setView(View2 view);

        void searchRoleTags(String keyword, String appIds);

        void loadPersonDetails(List<String> ids);

        void loadRoleTagGroups(String appIds);
    }
}
