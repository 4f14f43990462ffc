/*
 * Lists role search results using RoleAdapter's row view, with the check box visible only after
 * setSelectable(true). Each getView binds the row and attaches one click listener to both the row
 * and its check box, so a tap anywhere reports the role through OnRoleSelectListener. The adapter
 * never changes selectedRoles itself; the screen updates that list and calls notifyDataSetChanged
 * to redraw the ticks.
 */
package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.domain.RoleSearchItem;

import java.util.List;

/**
 * The roles found by a role search. When selectable, a row shows whether the role is chosen; a tap
 * on a row hands the role to the listener. The lists are shared with the screen.
 */
public class RoleSearchAdapter extends BaseAdapter {

    public interface OnRoleSelectListener {
        void onRoleSelect(RoleInfo role);
    }

    private final Context context;
    private final List<RoleInfo> roles;
    private final List<RoleSearchItem> searchItems;
    private final List<RoleInfo> selectedRoles;
    private boolean selectable;
    private OnRoleSelectListener listener;

    public RoleSearchAdapter(Context context, List<RoleInfo> roles, List<RoleSearchItem> searchItems,
                             List<RoleInfo> selectedRoles) {
        this.context = context;
        this.roles = roles;
        this.searchItems = searchItems;
        this.selectedRoles = selectedRoles;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnRoleSelectListener(OnRoleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null roles list counts as empty, so getItem is never reached with it.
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
        // A recycled view is reused only if it is a RoleRow; any other view is replaced by a new
        // row.
        RoleAdapter.RoleRow row = convertView instanceof RoleAdapter.RoleRow
                ? (RoleAdapter.RoleRow) convertView : new RoleAdapter.RoleRow(context);
        final RoleInfo role = getItem(position);
        // The tick is decided by contains, so it follows RoleInfo's equals; a null selectedRoles
        // shows nothing ticked.
        row.bind(role, selectable, selectedRoles != null && selectedRoles.contains(role));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRoleSelect(role);
                }
            }
        };
        row.setOnClickListener(click);
        // The check box gets the same listener, because it takes its own clicks instead of passing
        // them to the row.
        row.check.setOnClickListener(click);
        return row;
    }
}
