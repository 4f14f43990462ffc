/*
 * Adapter for the app-center category list, where each row is itself a horizontally scrolling list
 * of apps. getItemViewType maps each AppCategoryWrapper to a boutique or a normal type and steps
 * over an optional header at position 0. createItemViewHolder inflates the matching holder, and
 * bindItem fills it, building a new nested AppCategoryNormalItemAdapter or AppBoutiqueItemAdapter
 * on every bind. Clicks from the nested rows and from each row's "more" view go to one of two
 * listeners, one per row type. Either listener may be unset, and clicks for an unset one are
 * dropped.
 */
package com.galvonex.appcenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.appcenter.adapter.viewholder.AppBoutiqueViewHolder;
import com.galvonex.appcenter.adapter.viewholder.AppCategoryNormalViewHolder;
import com.galvonex.appcenter.entity.AppCategoryWrapper;
import com.galvonex.newappcenter.adapter.BaseRecyclerAdapter;
import com.galvonex.room.appcenter.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :app应用中心分类列表数据适配器
 */
public class AppCategoryAdapterNew extends BaseRecyclerAdapter<AppCategoryWrapper> {

    /**
     * These values must stay different from 0, which getItemViewType returns for the header.
     * createItemViewHolder and bindItem switch on these same two values.
     */
    private final int TYPE_BOUTIQUE = 2;
    private final int TYPE_NORMAL = 3;

    /**
     * Receives item, add, open and more events from boutique rows only. Normal rows report through
     * categoryListener.
     */
    private BoutiqueActionListener boutiqueListener;

    public void setBoutiqueListener(
            BoutiqueActionListener boutiqueListener) {
        this.boutiqueListener = boutiqueListener;
    }

    public interface BoutiqueActionListener {

        void onItemClick(int position, AppEntity appEntity);

        void onAddClick(int position, AppEntity appEntity);

        void onOpenClick(int position, AppEntity appEntity);

        void onMoreClick(AppCategoryWrapper wrapper);
    }

    /**
     * Normal rows expose only item and "more" clicks; they have no add or open action.
     */
    public interface CategoryActionListener {
        void onItemClick(int position, AppEntity appEntity);
        void onMoreClick(AppCategoryWrapper wrapper);
    }

    private CategoryActionListener categoryListener;

    public void setCategoryListener(
            CategoryActionListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position,
            final AppCategoryWrapper data) {
        // The switch uses the holder's own view type, so each cast below matches the holder that
        // createItemViewHolder built for that type.
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_NORMAL:
                AppCategoryNormalViewHolder viewHolder = (AppCategoryNormalViewHolder) holder;
                viewHolder.tagNameView.setText(data.getAppCategoryEntity().getTagName());
                // A new horizontal layout manager and child adapter are created on every bind. A
                // recycled holder therefore never shows the previous category's apps.
                LinearLayoutManager layoutManager = new LinearLayoutManager(
                        AppContextHolder.getApplication(),
                        LinearLayoutManager.HORIZONTAL, false);
                viewHolder.appListView.setLayoutManager(layoutManager);

                AppCategoryNormalItemAdapter adapter = new AppCategoryNormalItemAdapter();

                List<AppEntity> appList = new ArrayList<>();
                // Copies at most the first ten apps into a new list. A category with 25 apps shows
                // only indices 0 to 9, and a null app list gives an empty row. The copy means the
                // category's own list is not handed to the child adapter.
                if (data.getAppCategoryEntity().getAppList() != null) {
                    appList.addAll(data.getAppCategoryEntity().getAppList().size() > 10
                            ? data.getAppCategoryEntity().getAppList().subList(0, 10)
                            : data.getAppCategoryEntity().getAppList());
                }
                adapter.setData(appList);
                viewHolder.appListView.setAdapter(adapter);

                // Both this listener and the one below read categoryListener when clicked, not
                // when bound.
                viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(categoryListener != null) {
                            categoryListener.onMoreClick(data);
                        }
                    }
                });

                adapter.setItemClickListener(new AppCategoryNormalItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(int position, AppEntity appEntity) {
                        if (categoryListener != null) {
                            // The position passed up is the app's index within the nested row, not
                            // this adapter's position.
                            categoryListener.onItemClick(position,appEntity);
                        }
                    }
                });

                break;
            case TYPE_BOUTIQUE:
                // Unlike the normal row, the boutique row gets the category's full app list by
                // reference, with no ten-item cap.
                AppBoutiqueViewHolder boutiqueViewHolder = (AppBoutiqueViewHolder) holder;
                boutiqueViewHolder.tagNameView.setText(data.getAppCategoryEntity().getTagName());
                LinearLayoutManager manager = new LinearLayoutManager(
                        AppContextHolder.getApplication(),
                        LinearLayoutManager.HORIZONTAL, false);
                boutiqueViewHolder.appListView.setLayoutManager(manager);
                AppBoutiqueItemAdapter boutiqueAdapter = new AppBoutiqueItemAdapter();
                // Add and open buttons appear only when TeamPrefs.isAppManager() returns true at
                // bind time. The value is not refreshed until the row binds again.
                boutiqueAdapter.setShowAction(TeamPrefs.isAppManager());
                boutiqueAdapter.setData(data.getAppCategoryEntity().getAppList());
                boutiqueViewHolder.appListView.setAdapter(boutiqueAdapter);
                // Forwards each nested event unchanged, with the nested row's position, and only
                // when a boutique listener is set at click time.
                boutiqueAdapter.setListener(new AppBoutiqueItemAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(int position, AppEntity appEntity) {
                        if (boutiqueListener != null) {
                            boutiqueListener.onItemClick(position, appEntity);
                        }
                    }

                    @Override
                    public void onAddClick(int position, AppEntity appEntity) {
                        if (boutiqueListener != null) {
                            boutiqueListener.onAddClick(position, appEntity);
                        }
                    }

                    @Override
                    public void onOpenClick(int position, AppEntity appEntity) {
                        if (boutiqueListener != null) {
                            boutiqueListener.onOpenClick(position, appEntity);
                        }
                    }
                });
                // Passes the whole wrapper so the listener knows which category was asked for.
                boutiqueViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (boutiqueListener != null) {
                            boutiqueListener.onMoreClick(data);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header present, adapter positions are one ahead of data indices. For example,
        // position 3 reads data index 2.
        int dataPosition = position;
        if (getHeaderView() != null) {
            dataPosition = position - 1;
        }
        // Rows default to the normal type. Only a wrapper whose view type is BOUTIQUE gets the
        // boutique layout, and a null data list makes every non-header row normal.
        if (getHeaderView() != null && position == 0) {
            // 头部视图
            return 0;
        } else {
            //默认都是应用分类列表视图
            if (data != null && data.get(dataPosition).getViewType() == AppCategoryWrapper.ViewType.BOUTIQUE) {
                return TYPE_BOUTIQUE;
            }
            return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Only the boutique and normal types are built here; for any other view type the holder
        // stays null.
        switch (viewType) {
            case TYPE_BOUTIQUE:
                View boutiqueView = LayoutInflater.from(parent.getContext())
                        .inflate(AppBoutiqueViewHolder.layoutId, parent, false);
                holder = new AppBoutiqueViewHolder(boutiqueView);
                break;
            case TYPE_NORMAL:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(AppCategoryNormalViewHolder.layoutId, parent, false);
                holder = new AppCategoryNormalViewHolder(itemView);
                break;
        }
        return holder;
    }
}
