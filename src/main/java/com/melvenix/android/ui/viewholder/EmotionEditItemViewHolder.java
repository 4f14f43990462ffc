/*
 * Binds one cell of the emotion edit grid and keeps the bound list item's check state in step with
 * the cell. bind stores the item and, by item type, shows either a remote image loaded by Glide
 * with a checkbox and mask, or a local add icon. A tap on the cell or on its checkbox writes the
 * new state into the item, refreshes the mask in edit mode and then notifies the adapter's
 * listener.
 */
package com.melvenix.android.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.EmotionEditAdapter;
import com.melvenix.android.ui.entity.EmotionEditListItem;
import com.melvenix.android.util.ScreenUtils;

public class EmotionEditItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView image;
    private ImageView mask;
    private CheckBox mCheckBox;

    private EmotionEditListItem item;

    private EmotionEditAdapter.ItemClickListener listener;

    private int mPosition;

    public EmotionEditItemViewHolder(View itemView, EmotionEditAdapter.ItemClickListener listener) {
        super(itemView);
        image = itemView.findViewById(R.id.item_image);
        mask = itemView.findViewById(R.id.item_mask);
        mCheckBox = itemView.findViewById(R.id.item_check);
        // Both listeners are this holder; onClick tells the two sources apart by comparing the
        // clicked view.
        mCheckBox.setOnClickListener(this);
        itemView.setOnClickListener(this);
        this.listener = listener;
    }

    public void bind(EmotionEditListItem item, int position) {
        mPosition = position;
        this.item = item;
        switch (item.getItemType()) {
            case Default:
                // Default cells get 10dp padding and Add cells 20dp. Padding is set on every bind
                // because a recycled view keeps whatever the previous item set.
                int padding = ScreenUtils.dip2px(image.getContext(), 10);
                image.setPadding(padding, padding, padding, padding);
                String url = item.getBaseUrl() + item.getEmotionDataItem().getPath();
                Glide.with(itemView.getContext()).load(new GlideUrl(url)).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.common_img_place_pic).into(image);
                if (this.item.isEditMode()) {
                    mCheckBox.setVisibility(View.VISIBLE);
                } else {
                    mCheckBox.setVisibility(View.GONE);
                }
                mCheckBox.setChecked(this.item.isChecked());
                mask.setVisibility(this.item.isChecked() ? View.VISIBLE : View.GONE);
                break;
            case Add:
                padding = ScreenUtils.dip2px(image.getContext(), 20);
                image.setPadding(padding, padding, padding, padding);
                // Clearing the image first stops an earlier Glide load for a recycled cell from
                // later replacing the add icon.
                Glide.clear(image);
                image.setImageResource(item.getEmotionDataItem().getResId());
                mCheckBox.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == itemView) {
            // A tap on the cell body must toggle the checkbox by hand. In the checkbox branch the
            // widget has already toggled itself before the click arrives, so only the item is
            // updated there.
            mCheckBox.setChecked(!mCheckBox.isChecked());
            item.setChecked(mCheckBox.isChecked());
            if (item.isEditMode()) {
                // The mask follows the check state only in edit mode; outside it the state still
                // changes and the listener still fires.
                mask.setVisibility(mCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            }
            if (listener == null)
                return;
            listener.onItemClick(item);
        } else if (mCheckBox == v) {
            item.setChecked(mCheckBox.isChecked());
            if (item.isEditMode()) {
                mask.setVisibility(mCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            }
            if (listener == null)
                return;
            listener.onItemClick(item);
        }
    }
}
