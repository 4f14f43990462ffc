/*
 * Adapter for the apps inside one normal category row. Each row shows the app's name, its profile
 * text and its logo, with a default drawable as the image fallback. Tapping a row reports the app
 * and its index to an optional ItemClickListener. The category adapter fills this adapter with at
 * most ten apps and sets a new instance on every bind.
 */
package com.galvonex.appcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.appcenter.AppCenterR;
import com.galvonex.appcenter.adapter.viewholder.AppCategoryNormalItemViewHolder;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class AppCategoryNormalItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the tapped app together with its index within this nested list.
     */
    public interface ItemClickListener {

        void onItemClick(int postion, AppEntity appEntity);
    }

    private ItemClickListener listener;

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }


    private List<AppEntity> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context instead of the parent's, so the row does not take
        // on the hosting activity's theme.
        View itemView = LayoutInflater.from(AppContextHolder.getApplication())
                .inflate(AppCategoryNormalItemViewHolder.layoutId, parent, false);
        return new AppCategoryNormalItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if ( holder instanceof AppCategoryNormalItemViewHolder) {
            AppCategoryNormalItemViewHolder viewHolder = (AppCategoryNormalItemViewHolder) holder;
            final AppEntity appEntity = items.get(position);
            viewHolder.nameView.setText(appEntity.getAppName());
            viewHolder.detailView.setText(appEntity.getFProfile());
            ImageLoaderUtils.displayImageDefault(AppContextHolder.getApplication(),
                    appEntity.getAppLogo(), viewHolder.logoView,
                    AppCenterR.DrawableRes.app_img_app_normal);
            // The listener is read when the row is clicked, so one set after binding still
            // receives taps. While it is null, taps are ignored.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, appEntity);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list set through setData counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setData(List<AppEntity> data) {
        // Stores the list by reference without notifying RecyclerView. The list should be set
        // before the adapter is attached.
        this.items = data;
    }

}
