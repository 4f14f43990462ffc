/*
 * A bottom dialog offering two forward actions for selected messages. The two items use the
 * one_by_one_forward and merge_forward labels. On selection it reads the "msgs" list and the
 * "group" receiver from its arguments. Position 0 calls ActivityIntentTools.forwardMergedRecords
 * with request code 100 and then leaves selection mode in the host. Position 1 hands merging to
 * the host activity.
 */
package com.galvonex.im;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.ui.action.AbsMV1ActionBottomDialog;
import com.galvonex.ui.action.ActionItem;
import com.galvonex.ui.activity.SubjectRepliesActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiForwardModeDialog extends AbsMV1ActionBottomDialog {

    @Override
    protected List<ActionItem> getActionItems() {
        List<ActionItem> list = new ArrayList<>(2);
        // The item position, not its tag object, decides the action in onActionSelected.
        list.add(new ActionItem(getString(R.string.one_by_one_forward), R.color.fc1, 0, new Object()));
        list.add(new ActionItem(getString(R.string.merge_forward), R.color.fc1, 0, new Object()));
        return list;
    }

    @Override
    protected void onActionSelected(int position, ActionItem item) {
        // Both arguments must be set before showing. Missing arguments make getArguments return
        // null and this line throw.
        List data = (List) getArguments().getSerializable("msgs");
        Group receiver = (Group) getArguments().getSerializable("group");
        switch (position) {
            case 0:
                ActivityIntentTools.forwardMergedRecords(getContext(), data, receiver, 100);
                // Only a ChatActivity or SubjectRepliesActivity host is told to leave selection.
                // Other hosts are left unchanged.
                if (getContext() instanceof ChatActivity) {
                    ((ChatActivity) getContext()).setMultiSelectMode(null, false);
                } else if (getContext() instanceof SubjectRepliesActivity) {
                    ((SubjectRepliesActivity) getContext()).onClickCancel(null);
                }
                break;
            case 1:
                // SubjectRepliesActivity both merges and cancels here, while ChatActivity gets
                // only mergeForwardSelected.
                if (getContext() instanceof ChatActivity){
                    ((ChatActivity) getContext()).mergeForwardSelected();
                }else if (getContext() instanceof SubjectRepliesActivity){
                    ((SubjectRepliesActivity) getContext()).mergeForward();
                    ((SubjectRepliesActivity) getContext()).onClickCancel(null);
                }


                break;
        }
    }
}
