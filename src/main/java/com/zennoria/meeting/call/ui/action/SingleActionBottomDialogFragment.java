/*
 * Base bottom-sheet dialog that lists actions supplied by a subclass and reports the chosen one.
 * onViewCreated wires the cancel button to dismiss the dialog. It builds an ActionAdapter over
 * getActions() and adds a divider. On a row click it calls onActionSelected with that item, then
 * dismisses. Subclasses supply only the two abstract methods; the layout is fixed because
 * onCreateView is final.
 */
package com.zennoria.meeting.call.ui.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.main.SingleBottomSheetDialogFragment;

import java.util.List;

public abstract class SingleActionBottomDialogFragment extends SingleBottomSheetDialogFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to its container
        // itself.
        return inflater.inflate(MeetingResources.layout.meeting_dialog_action, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewClickBinder.bindClickById(view, MeetingResources.id.meeting_dialog_action_cancel, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                // dismissAllowingStateLoss does not throw if the click arrives after the
                // activity's state has been saved.
                SingleActionBottomDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        RecyclerView recyclerView = view.findViewById(MeetingResources.id.meeting_dialog_action_rv);
        // Read once; the same list backs the adapter and the click lookup, so each position maps
        // straight to its item.
        final List<ActionItem> actions = getActions();
        ActionAdapter adapter = new ActionAdapter(getActivity(), actions);
        //设置分隔线
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(MeetingResources.color.meeting_normal_divider)
                .sizeResId(MeetingResources.dimen.meeting_dp_divider)
                .build());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The selection callback runs before the dialog is dismissed.
                onActionSelected(actions.get(position));
                SingleActionBottomDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    protected abstract void onActionSelected(ActionItem item);

    protected abstract List<ActionItem> getActions();
}
