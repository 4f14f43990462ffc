/*
 * Binds recommended partner entries into RecyclerView rows with a circular photo, a display name
 * and a company line. A verified company gets a badge. Each row has an add button, which is
 * disabled and relabelled once the entry is marked added. Taps on the add button and on the info
 * area go to the FriendRecommendListener given to the constructor, along with the bound position.
 * One row type is used: onCreateViewHolder inflates the row and onBindViewHolder passes it to
 * bindItem.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.domain.RecommendPartnerInfo;

import java.util.List;

/**
 * The adapter is declared with the raw holder type, so onBindViewHolder must cast to this class's
 * ViewHolder.
 */
public class SecondExtraFriendRecommendAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RecommendPartnerInfo> friends;
    private FriendRecommendListener listener;

    public SecondExtraFriendRecommendAdapter(Context context, List<RecommendPartnerInfo> friends, FriendRecommendListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        bindItem((ViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is passed on but not used; every row uses the same layout.
        return createItemHolder(viewGroup, viewType);
    }

    public void bindItem(ViewHolder holder, final int i) {
        final RecommendPartnerInfo friend = friends.get(i);
        // A null entry returns early and leaves the holder's views showing whatever they were last
        // bound to.
        if (friend == null) {
            return;
        }
        ImageLoaderUtils.displayDefaultCircle(context, friend.getPhotoUrl(), holder.photoView, R.drawable.common_img_people);
        // Falls back to the phone number when the name is empty.
        String showname = StringUtils2.isEmpty(friend.getName())? friend.getPhone() : friend.getName();
        holder.nameView.setText(showname);
        // With no company name, a placeholder string is shown and the drawables are cleared.
        // Otherwise the verification badge is set or cleared, so a recycled row never keeps a
        // badge from another entry.
        if(StringUtils2.isEmpty(friend.getCompanyName())){
            holder.companyView.setText(context.getString(R.string.extfriend_company_unsetting));
            ActivityUtils.clearDrawables(holder.companyView);
        }else{
            holder.companyView.setText(friend.getCompanyName());
            if(friend.isAuth()){
                ActivityUtils.setEndDrawable(holder.companyView, R.drawable.common_tip_attestation);
            }else{
                ActivityUtils.clearDrawables(holder.companyView);
            }
        }
        // Clickable, enabled and focusable are all set together in both branches, so an
        // already-added entry's button cannot be tapped, and recycled rows switch back correctly.
        if (friend.isAdd()) {
            holder.addIcon.setVisibility(View.GONE);
            holder.addText.setText(context.getString(R.string.extfriend_recommend_have_add));
            holder.addLayout.setClickable(false);
            holder.addLayout.setEnabled(false);
            holder.addLayout.setFocusable(false);
        } else {
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.addText.setText(context.getString(R.string.extfriend_recommend_add));
            holder.addLayout.setClickable(true);
            holder.addLayout.setEnabled(true);
            holder.addLayout.setFocusable(true);
        }
        // The constructor's listener is called without a null check, so it must be non-null. The
        // position passed is the one captured when the row was bound.
        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(i);
            }
        });
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetailClick(i);
            }
        });
    }

    public ViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.extrafriend_recommend_item_second, viewGroup, false);
        ViewHolder holder = new ViewHolder(rowView);
        return holder;
    }

    public interface FriendRecommendListener {
        public void onAddClick(int position);

        public void onDetailClick(int position);

    }

    /**
     * Looks up the row's child views once, when RecyclerView creates the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView companyView;
        ImageView photoView;
        LinearLayout addLayout;
        ImageView addIcon;
        TextView addText;
        RelativeLayout infoLayout;

        public ViewHolder(View rowRiew) {
            super(rowRiew);
            nameView = (TextView) rowRiew.findViewById(R.id.tv_recommend_name);
            companyView = (TextView) rowRiew.findViewById(R.id.tv_recommend_company);
            photoView = (ImageView) rowRiew.findViewById(R.id.iv_recommend_photo);
            addLayout = (LinearLayout) rowRiew.findViewById(R.id.ll_recommend_addfriend);
            addIcon = (ImageView) rowRiew.findViewById(R.id.iv_recommend_add_icon);
            addText = (TextView) rowRiew.findViewById(R.id.tv_recommend_add_text);
            infoLayout = (RelativeLayout) rowRiew.findViewById(R.id.rl_recommend_personinfo);

        }

    }
}
