/*
 * Shows group members as rows with an avatar, a name and an optional role tag. setMembers swaps in
 * the list and redraws everything. RecyclerView then calls onCreateViewHolder, which inflates a
 * row and caches its views in ViewHolder, and onBindViewHolder, which passes the position to
 * bindHolder to fill the row from members.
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
import com.galvonex.contact2.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class CompanyIntroduceRecycleAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before setMembers runs. After that it holds the
     * caller's list itself, not a copy.
     */
    private List<GroupMember> members = new ArrayList<>();

    public CompanyIntroduceRecycleAdapter(Context context) {
        mContext = context;
    }


    public void bindHolder(ViewHolder holder, int pos) {
        GroupMember person = members.get(pos);
        ImageLoaderUtils.displayDefaultPeopleImage(mContext, person.getPhotoUrl(), holder.avatarView);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        holder.nameView.setText("" + person.getName());
        // Admin is checked first, so a member who is both admin and manager gets the admin tag.
        if (person.isAdmin()) {
            holder.maskTipsView.setVisibility(View.VISIBLE);
            holder.maskTipsView.setText(R.string.common_mask_tips_admin);
        } else if (person.isManager()) {
            holder.maskTipsView.setVisibility(View.VISIBLE);
            holder.maskTipsView.setText(R.string.common_mask_tips_manager);
        } else {
            // Rows are recycled, so the tag must be hidden and cleared here, or a previous
            // member's tag would remain on this row.
            holder.maskTipsView.setVisibility(View.GONE);
            holder.maskTipsView.setText("");
        }
    }

    public void setMembers(List<GroupMember> members) {
        // A null list is ignored and the rows already shown stay as they were.
        if (members == null) {
            return;
        }
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        bindHolder(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.company_introduce_person_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView maskTipsView;

        public ViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.iv_user_avatar);
            nameView = (TextView) view.findViewById(R.id.tv_user_name);
            maskTipsView=(TextView)view.findViewById(R.id.common_mask_tips_text) ;
        }
    }
}
