/*
 * Shows a person's leaders in a grid, each with a name and a circular avatar. The list belongs to
 * the caller, and rows are inflated once and reused.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.List;

/**
 * A person's leaders on the person card, in a grid: avatar and name of each.
 */
public class LeaderAvatarAdapter extends BaseAdapter {

    /**
     * Held as given, so the caller's changes appear after a notifyDataSetChanged.
     */
    private final List<PersonInfo2> leaders;
    private final Context context;

    public LeaderAvatarAdapter(List<PersonInfo2> leaders, Context context) {
        this.leaders = leaders;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid.
        return leaders == null ? 0 : leaders.size();
    }

    @Override
    public PersonInfo2 getItem(int position) {
        return leaders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leader_avatar_item, parent, false);
        }
        // getItem is used so the same list lookup serves getItem callers and binding.
        PersonInfo2 leader = getItem(position);
        ((TextView) convertView.findViewById(R.id.leader_avatar_name)).setText(leader.personName);
        // The photo URL and the image view are handed to ImageLoaderUtils, which loads the avatar
        // asynchronously into the view.
        ImageLoaderUtils.displayCircleImageDefault(context, leader.photoUrl,
                (ImageView) convertView.findViewById(R.id.leader_avatar_image));
        return convertView;
    }
}
