/*
 * Adapts a list of (id, AppItem) pairs for a drag-sortable RecyclerView, inflating one layout per
 * row and binding the app name, icon and delete button. Both the overridden bindViewHolder and
 * RecyclerView's onBindViewHolder funnel into bindAppItem, and onCreateViewHolder delegates to
 * inflateViewHolder. Row ids come from each pair's first value with stable ids switched on, so
 * those values need to be unique per item.
 */
package com.galvonex.ui.view.draglistview;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.domain.AppItem;
import com.galvonex.utils.AppListManager;

import java.util.List;

public class ItemAdapter extends DragItemAdapter {

    private int mLayoutId;
    private int handleResId;
    private boolean dragOnLongPress;

    public ItemAdapter(List<Pair<Long, AppItem>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        super();
        mLayoutId = layoutId;
        handleResId = grabHandleId;
        this.dragOnLongPress = dragOnLongPress;
        // RecyclerView only allows this before the adapter has observers, which holds inside the
        // constructor; the ids themselves come from getItemId.
        setHasStableIds(true);
        setItemList(list);
    }

    @Override
    public void bindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        bindAppItem((ItemAdapter.ViewHolder) holder, position);
    }

    public void bindAppItem(ItemAdapter.ViewHolder viewHolder, int position) {
        super.bindViewHolder(viewHolder, position);

        String appName = mItemList.get(position).second.getAppName();
        viewHolder.titleText.setText(appName);
        String iconUrl = mItemList.get(position).second.getIconUrl();
        // Web URLs load asynchronously with the default icon as placeholder; in both branches the
        // icon's tag records the source so AppDragItem.copyItemContent can show the same icon on
        // the drag view.
        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            ImageLoaderUtils.displayImageDefault(MelvenixApplication.getContext(),
                    iconUrl, viewHolder.icon, R.drawable.app_img_app_normal);
            viewHolder.icon.setTag(iconUrl);
        } else {
            try {
                viewHolder.icon.setImageDrawable(null);
                // Non-web values are AppListManager keys; the image is cleared so the background
                // drawable shows, and a missing key yields the default icon with a null tag.
                viewHolder.icon.setBackgroundDrawable(AppListManager.getDrawable(iconUrl));
                viewHolder.icon.setTag(iconUrl);
            } catch (Resources.NotFoundException e) {
                viewHolder.icon.setImageResource(R.drawable.app_img_app_normal);
                viewHolder.icon.setTag(null);
            }
        }
        // The delete button shows only in edit mode and only for items whose enable-delete flag
        // equals 1; any other value hides it.
        viewHolder.deleteButton.setVisibility(((mEditMode && mItemList.get(position).second.getIsEnableDel() == 1) ? View.VISIBLE : View.GONE));
        // The shared delete listener gets only the clicked view, so the row position and the group
        // app id are stored as tags on the button itself.
        viewHolder.deleteButton.setTag(Integer.valueOf(position));
        viewHolder.deleteButton.setTag(R.id.tag_app_sort_fid, mItemList.get(position).second.getGroupAppFID());
        if (mDeleteClickListener != null) {
            viewHolder.deleteButton.setOnClickListener(mDeleteClickListener);
        }
    }

    public ItemAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ItemAdapter.ViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemAdapter.ViewHolder viewHolder = (ItemAdapter.ViewHolder) holder;
        bindAppItem(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Declared as an inner class so its constructor can pass the adapter's handle id and
     * long-press setting to the drag base holder.
     */
    public class ViewHolder extends DragItemAdapter.ViewHolder {
        public ImageView icon;
        public TextView titleText;
        public ImageView deleteButton;

        public ViewHolder(final View itemView) {
            super(itemView, handleResId, dragOnLongPress);
            titleText = itemView.findViewById(R.id.session_func_item_text);
            icon = itemView.findViewById(R.id.session_func_item_icon);
            deleteButton = itemView.findViewById(R.id.del_btn);
        }

        @Override
        public void onItemClick(View v) {

        }

        @Override
        public boolean onItemLongClick(View v) {
            return true;
        }
    }
}
