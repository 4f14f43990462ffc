package com.galvonex.group.look;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.abs.AbsGroupMemberViewModel;

import java.util.List;

/**
 * The member callback that changes nothing: no member is left out, none is added and the sorted
 * order stays. Subclasses override the steps they need.
 */
public class NoOpCallback implements AbsGroupMemberViewModel.MemberCallback {

    @Override
    public boolean isExcluded(PersonDetail member) {
        return false;
    }

    @Override
    public void fillMembers(Group group, List<PersonDetail> result) {
    }

    @Override
    public void onSorted(List<PersonDetail> result) {
    }
}
