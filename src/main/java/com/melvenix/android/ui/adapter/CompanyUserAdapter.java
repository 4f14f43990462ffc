/*
 * Shows a list of company contact users in an AdapterView. Each row is inflated from
 * company_user_item once and then reused, and ContactUserBinder fills it from the user at that
 * position.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContactUser;
import com.melvenix.android.ui.baseview.impl.ContactUserBinder;

import java.util.List;

/**
 * Avatars and names of a company's members, in a horizontal row.
 */
public class CompanyUserAdapter extends BaseAdapter {

    private final Context context;
    private final List<CompanyContactUser> users;

    public CompanyUserAdapter(Context context, List<CompanyContactUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view never asks getItem or getView for a user.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.company_user_item, parent, false);
        }
        // The binder is looked up from the row view on every bind and is given both the position
        // and the user, so a recycled row is redrawn for its new position.
        ContactUserBinder.getInstance(convertView).bindUser(position, users.get(position));
        return convertView;
    }
}
