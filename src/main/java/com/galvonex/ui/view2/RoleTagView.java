/*
 * Receives the loaded CompanyRoleTagInfo list and, through a separate callback, a PersonDetail
 * member list.
 */
package com.galvonex.ui.view2;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;

import java.util.List;

public interface RoleTagView {
    void onRoleTagsLoaded(List<CompanyRoleTagInfo> tags);

    void onRoleMembersLoaded(List<PersonDetail> members);
}
