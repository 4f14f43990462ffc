/*
 * Selection screens build on AbsGroupMemberActivity: when the first member list arrives,
 * onMembersLoaded links the bottom bar and the select adapter to the one selectedList, and then
 * wires the row taps, the select-all row and the confirm button. Later reloads skip this wiring.
 * Row taps and select-all change the choice through the bottom bar, then redraw the adapter so its
 * checks follow. Subclasses supply the adapter, the bottom bar's texts and what confirming does,
 * and may hide or relabel the select-all row.
 */
package com.galvonex.group.abs;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A member screen where members are chosen: tapping a row checks it and puts it in the bottom
 * bar, the select-all row (when shown) chooses every member that may be chosen, and the bottom
 * bar's confirm hands the choice to confirmDelete. The extra "maxSelectCount" (0 for no limit)
 * caps the choice.
 */
public abstract class AbsSelectGroupMemberActivity extends AbsGroupMemberActivity {

    /**
     * The one list both the bottom bar and the adapter are given in onMembersLoaded, so they read
     * the same choice.
     */
    protected final List<PersonDetail> selectedList = new ArrayList<>();
    protected BottomSelectedLayout bottomLayout;
    private TextView selectAllView;

    /**
     * Uses the same "groupId" key that EditManagerActivity.start writes.
     */
    public static void putGroupIdExtra(Intent intent, String groupId) {
        intent.putExtra("groupId", groupId);
    }

    protected abstract BottomSelectedLayout.ConfirmText createBottomConfig();

    @Override
    protected abstract AbsSelectGroupMemberAdapter createAdapter(List<PersonDetail> mixedList);

    /**
     * Called with a copy of the chosen members when the bottom bar is confirmed.
     */
    protected abstract void confirmDelete(List<PersonDetail> selectedList);

    /**
     * AddManagerActivity hides this row, and AtMemberActivity shows it only when the group allows
     * it.
     */
    protected boolean isShowSelectAll() {
        return true;
    }

    protected String getSelectAllText() {
        return getString(R.string.im_group_member_select_all);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.im_group_member_select;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        initTitle();
    }

    /**
     * Called from onPreCreateLayout after the base setup. Subclasses set their title here.
     */
    protected void initTitle() {
    }

    @Override
    protected void onMembersLoaded(GroupMemberResult result) {
        // Read before the super call, because after it adapter is set (it is cast just below).
        // Reloads, which already find an adapter, return before the one-time wiring.
        boolean first = adapter == null;
        super.onMembersLoaded(result);
        if (!first) {
            return;
        }
        final AbsSelectGroupMemberAdapter selectAdapter = (AbsSelectGroupMemberAdapter) adapter;
        bottomLayout = findViewById(R.id.bottom_selected_layout);
        bottomLayout.setConfirmText(createBottomConfig());
        // A missing extra gives 0.
        bottomLayout.setMaxSelectedCount(getIntent().getIntExtra("maxSelectCount", 0));
        bottomLayout.setSelectedList(selectedList);
        selectAdapter.setSelectedList(selectedList);
        bottomLayout.setOnSelectedRemoveListener(new BottomSelectedLayout.OnSelectedRemoveListener() {
            @Override
            public void onRemoved(PersonDetail personDetail) {
                selectAdapter.notifyDataSetChanged();
            }
        });
        bottomLayout.getTvConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty choice does nothing. The subclass gets a copy, so whatever it does to
                // its list leaves the shown choice alone.
                if (!selectedList.isEmpty()) {
                    confirmDelete(new ArrayList<>(selectedList));
                }
            }
        });
        selectAdapter.setItemClickListener(new AbsGroupMemberAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PersonDetail person, int layout, int position) {
                onMemberClicked(selectAdapter, person);
            }
        });
        selectAllView = findViewById(R.id.tv_select_all);
        // Read once, on the first load. loadMembers has stored the group in the view model before
        // posting, so AtMemberActivity's check can see it.
        selectAllView.setVisibility(isShowSelectAll() ? View.VISIBLE : View.GONE);
        selectAllView.setText(getSelectAllText());
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAllClicked();
            }
        });
    }

    protected void onMemberClicked(AbsSelectGroupMemberAdapter selectAdapter, PersonDetail person) {
        // A member that may not be chosen never reaches toggleSelection. The rows are redrawn only
        // when the bar reports a change.
        if (selectAdapter.isSelectable(person) && bottomLayout.toggleSelection(person)) {
            selectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses every member that may be chosen, or clears the choice when all are chosen already.
     */
    protected void onSelectAllClicked() {
        AbsSelectGroupMemberAdapter selectAdapter = (AbsSelectGroupMemberAdapter) adapter;
        List<PersonDetail> all = new ArrayList<>();
        for (PersonDetail person : selectAdapter.getData()) {
            if (selectAdapter.isSelectable(person)) {
                all.add(person);
            }
        }
        // If 3 members may be chosen and all 3 are chosen, the choice is cleared. If only 2 are
        // chosen, it becomes all 3. With no member that may be chosen, containsAll is true and the
        // choice is set to empty.
        boolean allChosen = selectedList.containsAll(all);
        bottomLayout.replaceSelectedList(allChosen ? new ArrayList<PersonDetail>() : all);
        selectAdapter.notifyDataSetChanged();
    }
}
