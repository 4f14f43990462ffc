/*
 * Binds a list of PersonDetail to avatar-and-name cells, reusing recycled cells through a
 * ViewHolder kept in each view's tag.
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
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * Shows the avatar and name of each chosen person in the selection bar. The caller's list is kept
 * as is, so changes to it need notifyDataSetChanged.
 */
public class SelectedPersonAdapter extends BaseAdapter {

    private Context context;
    private List<PersonDetail> persons;

    public SelectedPersonAdapter(Context context, List<PersonDetail> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView, which read the list directly, are
        // not reached for it.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell gets its holder stored as its tag, and a recycled cell brings that holder
        // back, so findViewById runs once per cell.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonDetail person = persons.get(position);
        // Both views are set on every bind, overwriting what a recycled cell showed before.
        ImageLoaderUtils.displayDefaultPeopleImage(context, ImageLoaderUtils.appendSpecParam(person.getPhotoUrl(), 180), holder.avatarView);
        holder.nameView.setText(person.name);
        return convertView;
    }

    /**
     * Holds the two views looked up once per inflated cell.
     */
    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;

        ViewHolder(View convertView) {
            avatarView = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        }
    }
}
