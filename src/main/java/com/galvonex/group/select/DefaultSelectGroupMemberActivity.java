/*
 * Builds on the shared member-selection screen with a plain view model and the normal selectable
 * adapter. On the first load it preselects the members whose oid is listed in "selectedOpenIds".
 * It reports to the route's callback exactly once per finished screen: confirming delivers true
 * with the chosen list, and otherwise onDestroy delivers false once the activity is finishing.
 */
package com.galvonex.group.select;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.galvonex.framework.router.Router;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.abs.AbsSelectGroupMemberActivity;
import com.galvonex.group.abs.AbsSelectGroupMemberAdapter;
import com.galvonex.group.abs.GroupMemberResult;
import com.galvonex.group.abs.NormalSelectedGroupMemberAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Route "cloudhub://group_person/select/data/back": chooses members of the group in the "groupId"
 * extra and hands the list to the route's callback ("showSelectAll", "maxSelectCount", "title"
 * and the preselected "selectedOpenIds" come with the route). Leaving without confirming reports
 * no success.
 */
public class DefaultSelectGroupMemberActivity extends AbsSelectGroupMemberActivity {

    /**
     * Set when the confirmed list has been delivered, so onDestroy does not report a failure as
     * well.
     */
    private boolean delivered;

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        return new AbsGroupMemberViewModel(getApplication());
    }

    @Override
    protected boolean isShowSelectAll() {
        return getIntent().getBooleanExtra("showSelectAll", true);
    }

    @Override
    protected void onMembersLoaded(GroupMemberResult result) {
        // The adapter is still null when the first load arrives, so preselection runs only once
        // and later reloads keep the user's own choice.
        boolean first = adapter == null;
        super.onMembersLoaded(result);
        List<String> openIds = getIntent().getStringArrayListExtra("selectedOpenIds");
        if (first && openIds != null) {
            List<PersonDetail> preselected = new ArrayList<>();
            for (PersonDetail person : result.getMembers()) {
                // Matching is by oid; ids in the extra that match no loaded member are simply
                // dropped.
                if (person != null && openIds.contains(person.oid)) {
                    preselected.add(person);
                }
            }
            // Replaces the bottom bar's list rather than adding to it; the rows are then redrawn
            // so their check marks follow the new choice.
            bottomLayout.replaceSelectedList(preselected);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected BottomSelectedLayout.ConfirmText createBottomConfig() {
        return new BottomSelectedLayout.ConfirmText();
    }

    @Override
    protected AbsSelectGroupMemberAdapter createAdapter(List<PersonDetail> mixedList) {
        return new NormalSelectedGroupMemberAdapter(this, mixedList);
    }

    @Override
    protected void confirmDelete(List<PersonDetail> selectedList) {
        // The flag is set before finish so the onDestroy that follows sees the delivery already
        // done.
        delivered = true;
        setResult(RESULT_OK);
        Router.deliverCallback(true, getIntent().getStringExtra("callback_id"), selectedList);
        finish();
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is destroyed only to be recreated, for example on
        // rotation, so no failure is reported then.
        if (!delivered && isFinishing()) {
            Router.deliverCallback(false, getIntent().getStringExtra("callback_id"), null);
        }
        super.onDestroy();
    }
}
