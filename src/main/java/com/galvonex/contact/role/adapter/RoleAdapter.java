package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.contact.domain.RoleInfo;

import java.util.List;

/**
 * The roles of one role group. Each row shows the role name and how many people hold it; with
 * multi-select on, a check box in front shows whether the role is chosen and a tap on it asks the
 * listener to toggle the role. Both lists are shared with the screen.
 */
public class RoleAdapter extends BaseAdapter {

    public interface OnRoleClickListener {
        void onRoleClick(RoleInfo roleInfo);
    }

    private final Context context;
    private final List<RoleInfo> roles;
    private final List<RoleInfo> selectedRoles;
    private boolean multiSelect;
    private OnRoleClickListener listener;

    public RoleAdapter(Context context, List<RoleInfo> roles, List<RoleInfo> selectedRoles) {
        this.context = context;
        this.roles = roles;
        this.selectedRoles = selectedRoles;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnRoleClickListener(OnRoleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return roles == null ? 0 : roles.size();
    }

    @Override
    public RoleInfo getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoleRow row = convertView instanceof RoleRow ? (RoleRow) convertView : new RoleRow(context);
        final RoleInfo role = getItem(position);
        row.bind(role, multiSelect, selectedRoles != null && selectedRoles.contains(role));
        row.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoleClick(role);
                }
            }
        });
        return row;
    }

    /**
     * One role row: an optional check box, then "name (count)".
     */
    static class RoleRow extends LinearLayout {
        final CheckBox check;
        final TextView name;

        RoleRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            check = new CheckBox(context);
            check.setFocusable(false);
            name = new TextView(context);
            addView(check);
            addView(name);
        }

        void bind(RoleInfo role, boolean checkable, boolean checked) {
            check.setVisibility(checkable ? VISIBLE : GONE);
            check.setChecked(checked);
            String count = role.getPersonCount();
            name.setText(TextUtils.isEmpty(count) ? role.getRolename() : role.getRolename() + " (" + count + ")");
        }
    }
}
