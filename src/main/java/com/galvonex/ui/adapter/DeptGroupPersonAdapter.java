/*
 * Shows people as a circular avatar with a name, for a department or group view. The caller
 * supplies the list at construction. createHolder inflates each row and bindItem fills it, showing
 * the name or else the phone, unless names are switched off through setHideName.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class DeptGroupPersonAdapter extends RecyclerView.Adapter {
    Context context;
    List<PersonDetail> persons;

    /**
     * Read at bind time. setHideName does not refresh, so a change reaches only rows bound later
     * unless the caller also calls notifyDataSetChanged.
     */
    private boolean hideName = false;

    public DeptGroupPersonAdapter(List<PersonDetail> persons, Context context) {
        this.context = context;
        this.persons = persons;
    }

    /**
     * The name falls back to the phone. When both are empty, the name text is cleared.
     */
    public void bindItem(ViewHolder holder, int pos) {
        // A null list or a null entry leaves the recycled row unchanged.
        if (persons == null) {
            return;
        }

        PersonDetail person = persons.get(pos);
        if (person == null) {
            return;
        }


        // The avatar is loaded even when names are hidden, with common_img_people passed as the
        // default image.
        ImageLoaderUtils.displayDefaultCircle(context, person.photoUrl, holder.avatarView, R.drawable.common_img_people);
        if (hideName) {
            // GONE rather than INVISIBLE, so the hidden name takes no space in the row.
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            if (!StringUtils2.isEmpty(person.name)) {
                holder.nameView.setText(person.name);
            } else if (!StringUtils2.isEmpty(person.defaultPhone)) {
                holder.nameView.setText(person.defaultPhone);
            } else {
                holder.nameView.setText("");
            }
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deptgroup_adapter_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return persons.size();
    }

    public void setHideName(boolean hideName) {
        this.hideName = hideName;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;

        public ViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_mid_1st_name);
        }
    }
}
