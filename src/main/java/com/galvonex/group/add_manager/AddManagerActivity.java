/*
 * Adds managers to a group. The view model's callback leaves out current managers and the current
 * user, so only other members can be picked. Confirming sends the chosen ids to the server. On
 * success it writes them into the stored group through EditManagerActivity.updateManagers, then
 * returns RESULT_OK and any route result before closing. EditManagerActivity opens this screen and
 * reloads its list from that stored group when RESULT_OK comes back.
 */
package com.galvonex.group.add_manager;

import android.app.Activity;
import android.content.Intent;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.galvonex.framework.router.Router;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.abs.AbsSelectGroupMemberActivity;
import com.galvonex.group.abs.AbsSelectGroupMemberAdapter;
import com.galvonex.group.abs.NormalSelectedGroupMemberAdapter;
import com.galvonex.group.edit_manager.EditManagerActivity;
import com.galvonex.group.look.NoOpCallback;
import com.galvonex.group.request.GroupMemberRequests;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes chosen members of the group in the "groupId" extra its managers. Members who manage the
 * group already are not listed. On success the screen returns RESULT_OK and, when opened by the
 * route "cloudhub://group_person_manager/select/data/back", hands the route's callback the
 * chosen members.
 */
public class AddManagerActivity extends AbsSelectGroupMemberActivity {

    public static void startForResult(Activity activity, String groupId, int requestCode) {
        Intent intent = new Intent(activity, AddManagerActivity.class);
        putGroupIdExtra(intent, groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        titleBar.setTopTitle(R.string.im_group_manager_add);
    }

    @Override
    protected boolean isShowSelectAll() {
        // Managers are picked one by one, with no select-all row.
        return false;
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        return new AbsGroupMemberViewModel(getApplication()) {
            @Override
            protected MemberCallback createCallback() {
                return new NoOpCallback() {
                    @Override
                    public boolean isExcluded(PersonDetail member) {
                        // getGroup() is the group loadMembers stored just before collecting
                        // members, so it is set when this runs.
                        return getGroup().isManager(member.id) || Me.get().isCurrentMe(member.id);
                    }
                };
            }
        };
    }

    @Override
    protected BottomSelectedLayout.ConfirmText createBottomConfig() {
        return new BottomSelectedLayout.ConfirmText(R.string.im_group_manager_add, R.string.im_group_manager_confirm);
    }

    @Override
    protected AbsSelectGroupMemberAdapter createAdapter(List<PersonDetail> mixedList) {
        return new NormalSelectedGroupMemberAdapter(this, mixedList);
    }

    @Override
    protected void confirmDelete(final List<PersonDetail> selectedList) {
        // Before the first load there is no group, and confirming does nothing.
        final Group group = viewModel.getGroup();
        if (group == null) {
            return;
        }
        final List<String> ids = new ArrayList<>();
        for (PersonDetail person : selectedList) {
            ids.add(person.id);
        }
        GroupMemberRequests.addManagers(group.groupId, ids, new ShareFileErrorCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                // Updates the locally stored group too (nothing removed), so a screen that rereads
                // it by id sees the new managers without a server fetch.
                EditManagerActivity.updateManagers(AddManagerActivity.this, group.groupId, ids, null);
                setResult(RESULT_OK);
                // Runs before finish so the route's caller gets the chosen members while this
                // screen is still open.
                Router.deliverResult(getIntent(), selectedList);
                finish();
            }
        });
    }
}
