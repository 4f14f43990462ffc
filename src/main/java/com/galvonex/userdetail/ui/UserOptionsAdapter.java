/*
 * Renders option rows for UserOptionsActivity in either single choice or multiple choice mode and
 * tracks which options are checked. The checked state lives on the UserOption objects themselves,
 * since setOptions copies the references into the adapter's list. allSelected is a cached flag
 * that setOptions, setCheck, selectAll and clearAllChecks each recompute or set. The count and
 * join methods read the checked flags directly.
 */
package com.galvonex.userdetail.ui;

import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.userdetail.data.UserOption;

import java.util.ArrayList;
import java.util.List;

public class UserOptionsAdapter extends CommonAdapter<UserOption> {

    private boolean singleChoice;
    private boolean allSelected;

    public UserOptionsAdapter(Context context, boolean isRadio) {
        super(context, R.layout.item_user_option, new ArrayList<UserOption>());
        this.singleChoice = isRadio;
    }

    @Override
    protected void convert(ViewHolder holder, UserOption option, int position) {
        // The check mark is hidden first and then shown only in single choice mode for a checked
        // row. Multiple choice rows show a radio icon drawn checked or unchecked instead.
        holder.setText(R.id.tv_option_name, option.value)
                .setVisible(R.id.iv_option_check, false);
        if (singleChoice) {
            holder.setVisible(R.id.iv_option_radio, false)
                    .setVisible(R.id.iv_option_check, option.checked);
        } else {
            holder.setVisible(R.id.iv_option_radio, true)
                    .setVisible(R.id.iv_option_check, false)
                    .setImageResource(R.id.iv_option_radio,
                            option.checked ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        }
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void clearAllChecks() {
        if (CollectionUtils2.isEmpty(getDatas())) {
            return;
        }
        for (UserOption option :
                getDatas()) {
            option.checked = false;
        }
        notifyDataSetChanged();
        allSelected = false;
    }

    public String joinCheckedValues() {
        StringBuilder builder = new StringBuilder();
        if (!CollectionUtils2.isEmpty(getDatas())) {
            for (UserOption option :
                    getDatas()) {
                if (option.checked && !TextUtils.isEmpty(option.value)) {
                    builder.append(option.value).append(",");
                }
            }
            // Each kept value is followed by a comma and the last character is cut, so checked A
            // and B give A,B; options with empty values are left out, and an empty list gives
            // null.
            return builder.substring(0, builder.length() - 1);
        }
        return null;
    }

    public int getCheckedCount() {
        int count = 0;
        if (!CollectionUtils2.isEmpty(getDatas())) {
            for (UserOption option :
                    getDatas()) {
                if (option.checked) {
                    count++;
                }
            }
        }
        return count;
    }

    public void setOptions(List<UserOption> options) {
        getDatas().clear();
        getDatas().addAll(options);
        // True only for a non-empty list whose options all arrive checked: 3 options with 3
        // checked give true, and an empty list gives false.
        allSelected = !getDatas().isEmpty() && getCheckedCount() == getDatas().size();
        notifyDataSetChanged();
    }

    public void selectAll() {
        if (CollectionUtils2.isEmpty(getDatas())) {
            return;
        }
        for (UserOption option :
                getDatas()) {
            option.checked = true;
        }
        notifyDataSetChanged();
        allSelected = true;
    }

    public void setCheck(int position) {
        if (CollectionUtils2.isEmpty(getDatas())) {
            return;
        }
        for (int i = 0; i < getDatas().size(); i++) {
            UserOption option = getDatas().get(i);
            // The tapped row toggles, so tapping a checked row unchecks it. In single choice every
            // other row is unchecked, which leaves at most one checked.
            if (position == i) {
                option.checked = !option.checked;
            } else if (singleChoice) {
                option.checked = false;
            }
        }
        allSelected = getCheckedCount() == getDatas().size();
        notifyDataSetChanged();
    }
}
