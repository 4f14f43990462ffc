/*
 * Shows the group's members through the read-only member adapter and turns the first tap on a row
 * into the route's result, a pair of the view model's current group and the tapped member. The
 * delivered flag ties the tap to onDestroy, so the callback gets either that success or a single
 * failure, never both.
 */
package com.galvonex.group.select;

import android.util.Pair;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.framework.router.Router;
import com.galvonex.group.abs.AbsGroupMemberActivity;
import com.galvonex.group.abs.AbsGroupMemberAdapter;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.look.LookGroupMemberAdapter;
import com.jgxxjs.yzj.R;

import java.util.List;

/**
 * Route "cloudhub://group_person_one/select/data/back": one tap on a member of the group in the
 * "groupId" extra hands the route's callback the pair (group, member). Leaving without a tap
 * reports no success.
 */
public class SelectOneGroupMemberActivity extends AbsGroupMemberActivity {

    /**
     * Set on the tap that delivers the result, so onDestroy skips the failure report.
     */
    private boolean delivered;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The title is set after the base class has prepared the title bar in its own
        // onPreCreateLayout.
        titleBar.setTopTitle(R.string.im_group_member_select_one_title);
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        return new AbsGroupMemberViewModel(getApplication());
    }

    @Override
    protected AbsGroupMemberAdapter createAdapter(List<PersonDetail> data) {
        LookGroupMemberAdapter adapter = new LookGroupMemberAdapter(this, data);
        adapter.setItemClickListener(new AbsGroupMemberAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PersonDetail person, int layout, int position) {
                // Marked delivered before finish, because finish leads to onDestroy, which checks
                // this flag.
                delivered = true;
                setResult(RESULT_OK);
                // The group comes from the view model at tap time, so it is whatever the model has
                // loaded by then.
                Group group = viewModel.getGroup();
                Router.deliverCallback(true, getIntent().getStringExtra("callback_id"),
                        new Pair<Group, PersonDetail>(group, person));
                finish();
            }
        });
        return adapter;
    }

    @Override
    protected void onDestroy() {
        // Skipped for a recreation such as rotation, where the activity is destroyed but not
        // finishing.
        if (!delivered && isFinishing()) {
            Router.deliverCallback(false, getIntent().getStringExtra("callback_id"), null);
        }
        super.onDestroy();
    }
}
