/*
 * RecyclerView adapter that shows one circular avatar for each forwarding target. It keeps the
 * caller's list reference and context, and creates holders by inflating the item layout through
 * onCreateItemViewHolder. Each position is bound by loading that target's photo URL into the
 * holder's image view, with a people placeholder.
 */
package com.galvonex.im.forward.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.im.forward.ForwardTarget;

import java.util.List;

/**
 * Description : 多个转发目的地
 */

public class MultiTitleAdapter extends RecyclerView.Adapter<MultiTitleAdapter.ViewHolder> {

    private Context mContext;

    private List<ForwardTarget> targets;

    public MultiTitleAdapter(Context mContext, List<ForwardTarget> targets) {
        this.mContext = mContext;
        this.targets = targets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no items.
        return targets == null ? 0 : targets.size();
    }

    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.forward_multi_title_item, parent, false));
    }

    public void bindItem(ViewHolder holder, int position) {
        ForwardTarget target = targets.get(position);
        // Only the avatar is bound. Entries must not be null, since getPhotoUrl is called on them
        // directly.
        ImageLoaderUtils.displayDefaultCircle(mContext,target.getPhotoUrl(),holder.iconView,R.drawable.common_img_people);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public ViewHolder(final View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.forward_image_icon);
        }
    }
}
