/*
 * Bottom action sheet that lists contacts by name and reports which row was tapped. The contact
 * list comes from the base dialog's source, and the selection goes to an optional listener set
 * through the chainable setter.
 */
package com.galvonex.userdetail.ui;

import com.jgxxjs.yzj.R;
import com.galvonex.account.login.LoginContact;
import com.galvonex.ui.action.AbsMV1ActionBottomDialog;
import com.galvonex.ui.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class UserCallDialog extends AbsMV1ActionBottomDialog {

    public static UserCallDialog newInstance() {
        return new UserCallDialog();
    }

    private OnSelectListener selectListener = null;

    public UserCallDialog setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected List<ActionItem> getActionItems() {
        // The source must be a List of LoginContact; each entry becomes one row labelled with its
        // name and carrying the contact itself.
        List<LoginContact> contacts = (List<LoginContact>) getSource();
        List<ActionItem> actionItems = new ArrayList<>();
        for (LoginContact contact :
                contacts) {
            actionItems.add(new ActionItem(contact.name, R.color.fc1, -1, contact));
        }
        return actionItems;
    }

    @Override
    protected void onActionSelected(int position, ActionItem actionItem) {
        LoginContact contact = (LoginContact) actionItem.getSource();
        // Only the position is passed on, and nothing is reported when no listener is set or the
        // row has no contact.
        if (selectListener != null && contact != null) {
            selectListener.onSelect(position);
        }
    }

    public interface OnSelectListener {
        void onSelect(int position);
    }

}
