/*
 * Lists the managers of a group and keeps the local copy in step with the server. Removing a
 * manager and adding managers (through AddManagerActivity) both end in reload. Reload sets
 * RESULT_OK, gives the view model the updated stored group, and loads again. updateManagers
 * rewrites the stored managerIds from the group's current managers plus the added ids minus the
 * removed one. It is also used by AddManagerActivity, so that both screens read the same stored
 * copy.
 */
package com.galvonex.group.edit_manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.group.abs.AbsGroupMemberActivity;
import com.galvonex.group.abs.AbsGroupMemberAdapter;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.add_manager.AddManagerActivity;
import com.galvonex.group.look.NoOpCallback;
import com.galvonex.group.request.GroupMemberRequests;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.ui.common.ContactInfoHolder;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The managers of a group: each one but the current user can be removed, and the title bar's
 * button adds managers from the members. Any change sets RESULT_OK, so the caller reloads the
 * group.
 */
public class EditManagerActivity extends AbsGroupMemberActivity {

    /**
     * Identifies the AddManagerActivity result in onActivityResult.
     */
    private static final int REQUEST_ADD_MANAGER = 1;
    private String groupId;

    public static void start(Activity activity, String groupId, int requestCode) {
        Intent intent = new Intent(activity, EditManagerActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the group's new manager ids (added ones joined, removed one dropped) and returns the
     * updated group, or null when the group is not stored.
     */
    public static Group updateManagers(Context context, String groupId, Collection<String> added, String removed) {
        // Works on the locally stored copy, not on the group the view model holds.
        Group group = Cache.loadGroup(groupId);
        if (group == null) {
            return null;
        }
        // The LinkedHashSet keeps the order and drops duplicates. Managers [a, b] with added [b,
        // c] give [a, b, c]; removing b then leaves [a, c].
        Set<String> ids = new LinkedHashSet<>(managerIds(group));
        if (added != null) {
            ids.addAll(added);
        }
        if (removed != null) {
            ids.remove(removed);
        }
        // Stored as a JSON array string, the form managerIds keeps.
        group.managerIds = new JSONArray(ids).toString();
        // isManager caches the parsed ids; dropping the cache makes it read the new ones.
        group.managerList = null;
        new XTMessageDataHelper(context).upsertGroup(group);
        return group;
    }

    /**
     * Only ids in paticipantIds are checked. The current user is checked on its own, by external
     * id in an external group and by its normal id otherwise. If the user is also among the
     * participants, it is listed twice, and the set in updateManagers merges the two.
     */
    private static List<String> managerIds(Group group) {
        List<String> ids = new ArrayList<>();
        if (group.paticipantIds != null) {
            for (String id : group.paticipantIds) {
                if (group.isManager(id)) {
                    ids.add(id);
                }
            }
        }
        String me = group.isExtGroup() ? Me.get().getExtId() : Me.get().id;
        if (group.isManager(me)) {
            ids.add(me);
        }
        return ids;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // Read once here. Both the add button and removals use it.
        groupId = getIntent().getStringExtra("groupId");
        titleBar.setTopTitle(R.string.im_group_manager_edit_title);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.im_group_manager_add);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddManagerActivity.startForResult(EditManagerActivity.this, groupId, REQUEST_ADD_MANAGER);
            }
        });
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        return new AbsGroupMemberViewModel(getApplication()) {
            @Override
            protected MemberCallback createCallback() {
                return new NoOpCallback() {
                    @Override
                    public boolean isExcluded(PersonDetail member) {
                        // Keeps only managers, reading the group that loadMembers set just before.
                        return !getGroup().isManager(member.id);
                    }

                    @Override
                    public void fillMembers(Group group, List<PersonDetail> result) {
                        // Runs before the sort, so this row ends up wherever its sort letter
                        // places it.
                        if (group.isGroupManagerIsMe()) {
                            result.add(0, Me.get().getMe());
                        }
                    }
                };
            }
        };
    }

    @Override
    protected AbsGroupMemberAdapter createAdapter(List<PersonDetail> data) {
        return new AbsGroupMemberAdapter(this, data) {
            @Override
            protected void bindContactInfo(ViewHolder holder, ContactInfoHolder infoHolder) {
                infoHolder.setLeftCheckVisibility(View.GONE);
                infoHolder.setRightArrowVisibility(View.GONE);
            }

            @Override
            protected void bindContactDetail(ViewHolder holder, ContactInfoHolder infoHolder, final PersonDetail item, int position) {
                // The current user's row gets no remove button and no click listener.
                boolean me = Me.get().isCurrentMe(item.id);
                infoHolder.setRightButtonVisibility(me ? View.GONE : View.VISIBLE);
                infoHolder.setRightButtonText(getString(R.string.im_group_manager_remove));
                infoHolder.setRightButtonClickListener(me ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeManager(item);
                    }
                });
            }
        };
    }

    private void removeManager(final PersonDetail person) {
        GroupMemberRequests.deleteManager(groupId, person.id, new ShareFileErrorCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                // A reply that arrives while the screen is closing changes neither the stored
                // group nor the list.
                if (isFinishing()) {
                    return;
                }
                // updateManagers returns null when the group is not stored. Reload then keeps the
                // group it had.
                reload(updateManagers(EditManagerActivity.this, groupId, null, person.id));
            }
        });
    }

    private void reload(Group group) {
        // Set on every change, whether a removal or an add, so the caller knows to reload.
        setResult(RESULT_OK);
        if (group != null) {
            // With null, the view model keeps its earlier group. loadMembers reads by id only when
            // no group is set at all.
            viewModel.setGroup(group);
        }
        viewModel.loadMembers(groupId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_MANAGER && resultCode == RESULT_OK) {
            // Rereads the stored group, which AddManagerActivity has already updated through
            // updateManagers.
            reload(Cache.loadGroup(groupId));
        }
    }
}
