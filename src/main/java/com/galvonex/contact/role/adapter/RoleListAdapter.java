package com.galvonex.contact.role.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.contact.domain.RoleInfo;

import java.util.List;

/**
 * The chosen roles in the bottom strip of the role screens, one role name per item; the list is
 * shared with the screen, which changes it and calls notifyDataSetChanged.
 */
public class RoleListAdapter extends BaseAdapter {
    private final Context context;
    private final List<RoleInfo> roles;

    public RoleListAdapter(Context context, List<RoleInfo> roles) {
        this.context = context;
        this.roles = roles;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getRolename());
        return convertView;
    }
}
