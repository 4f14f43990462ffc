/*
 * Chooses members to mention in a chat. The current user is left out of the list. The select-all
 * row is shown only when the loaded group lets this user mention everyone. Tapping that row ends
 * the screen at once with "at_all". Confirming the bottom bar returns the picked members instead.
 * Both results go through resultIntent, which copies the caller's "isEnterAtByHand" flag back.
 */
package com.galvonex.group.at;

import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.abs.AbsSelectGroupMemberActivity;
import com.galvonex.group.abs.AbsSelectGroupMemberAdapter;
import com.galvonex.group.abs.NormalSelectedGroupMemberAdapter;
import com.galvonex.group.look.NoOpCallback;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the members an "@" mention names. The result carries the chosen members as
 * "reply_contact_result", or "at_all" when everyone is meant, and hands "isEnterAtByHand" back so
 * the caller can drop the "@" that was typed to open this screen. The current user is not listed;
 * "everyone" is offered when the group lets this user mention all.
 */
public class AtMemberActivity extends AbsSelectGroupMemberActivity {

    public static Intent createIntent(Context context, String groupId) {
        Intent intent = new Intent(context, AtMemberActivity.class);
        putGroupIdExtra(intent, groupId);
        return intent;
    }

    @Override
    protected void initTitle() {
        titleBar.setTopTitle(R.string.im_group_member_at_title);
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        return new AbsGroupMemberViewModel(getApplication()) {
            @Override
            protected MemberCallback createCallback() {
                return new NoOpCallback() {
                    @Override
                    public boolean isExcluded(PersonDetail member) {
                        // Only the current user is excluded; every other participant can be
                        // mentioned.
                        return Me.get().isCurrentMe(member.id);
                    }
                };
            }
        };
    }

    @Override
    protected boolean isShowSelectAll() {
        Group group = viewModel.getGroup();
        // Hidden while no group is loaded. Shown to a group manager, or to anyone when the group
        // does not limit mentioning all to managers.
        return group != null && (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll());
    }

    @Override
    protected String getSelectAllText() {
        return getString(R.string.im_group_member_at_all);
    }

    @Override
    protected void onSelectAllClicked() {
        // Ignores any members already picked in the bottom bar. The result says only that everyone
        // is meant.
        Intent data = resultIntent();
        data.putExtra("at_all", true);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected BottomSelectedLayout.ConfirmText createBottomConfig() {
        // Uses the bottom bar's default texts.
        return new BottomSelectedLayout.ConfirmText();
    }

    @Override
    protected AbsSelectGroupMemberAdapter createAdapter(List<PersonDetail> mixedList) {
        return new NormalSelectedGroupMemberAdapter(this, mixedList);
    }

    @Override
    protected void confirmDelete(List<PersonDetail> selectedList) {
        Intent data = resultIntent();
        // Copied into an ArrayList because putExtra has no overload for a plain List.
        data.putExtra("reply_contact_result", new ArrayList<>(selectedList));
        setResult(RESULT_OK, data);
        finish();
    }

    private Intent resultIntent() {
        Intent data = new Intent();
        // False when the caller did not set the flag.
        data.putExtra("isEnterAtByHand", getIntent().getBooleanExtra("isEnterAtByHand", false));
        return data;
    }
}
