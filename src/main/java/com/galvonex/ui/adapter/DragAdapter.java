/*
 * Backs a drag-to-sort list of apps with an edit mode for deleting them. onItemMoved reorders apps
 * while the user drags, and starting a drag on a row switches the hosting sort activity into edit
 * mode. The host snapshots the list with setOriApps or backupApps, then uses hasOrderChanged,
 * getSortGroupAppFIDs and getDelGroupAppFIDs to decide what to submit, and restoreApps to roll
 * back. Deletions remove rows at once and collect their group app FIDs in delGroupAppFIDs.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.domain.AppItem;
import com.galvonex.ui.activity.ChatAppSortActivityCompat;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.helper.DragStateListener;
import com.galvonex.utils.helper.ItemMoveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽排序适配器
 */
public class DragAdapter extends RecyclerView.Adapter implements ItemMoveListener {
    /**
     * Public and read directly by bindItem and AppViewHolder. Changing it through setEditMode also
     * redraws every row.
     */
    public boolean editMode = false;
    private List<AppItem> apps = new ArrayList<>();
    /**
     * The snapshot that hasOrderChanged compares against and restoreApps returns to.
     */
    private List<AppItem> originApps = new ArrayList<>();
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Comma-joined FIDs of the current order, rebuilt on every getSortGroupAppFIDs call.
     */
    private String sortGroupAppFIDs;
    /**
     * Comma-joined FIDs of the apps deleted so far, e.g. "a" after one delete and "a,b" after two.
     * It is null until the first delete.
     */
    private String delGroupAppFIDs;

    public DragAdapter(Activity activity, List<AppItem> apps) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        this.apps = apps;
    }

    public void bindItem(AppViewHolder holder, int i) {
        AppItem item = apps.get(i);
        String name = item.getAppName();
        holder.nameView.setText(name);
        String iconUrl = item.getIconUrl();
        // Web URLs load through the image loader. Any other value is looked up as a local
        // drawable, and the default app icon is used if that lookup throws NotFoundException.
        if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
            ImageLoaderUtils.displayImageDefault(MelvenixApplication.getContext(), iconUrl, holder.icon, R.drawable.app_img_app_normal);
            holder.icon.setTag(iconUrl);
        } else {
            try {
                // Clears any image left by a recycled holder so that the background drawable
                // shows.
                holder.icon.setImageDrawable(null);
                holder.icon.setBackgroundDrawable(AppListManager.getDrawable(iconUrl));
                holder.icon.setTag(iconUrl);
            } catch (Resources.NotFoundException e) {
                holder.icon.setImageResource(R.drawable.app_img_app_normal);
                holder.icon.setTag(null);
            }
        }

        // The delete button shows only in edit mode, and only for items whose getIsEnableDel()
        // equals 1.
        if (editMode) {
            if (item.getIsEnableDel() == 1) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        holder.deleteButton.setTag(i);
        holder.deleteButton.setTag(R.id.tag_app_sort_fid, item.getGroupAppFID());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the live position rather than the bound index i, which goes stale once
                // earlier rows are removed or moved. NO_POSITION means the row is no longer in the
                // adapter.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The FID comes from the tag set at bind time, so it matches the item this button
                // was last bound to.
                String groupAppFID = (String) view.getTag(R.id.tag_app_sort_fid);
                if (TextUtils.isEmpty(delGroupAppFIDs)) {
                    delGroupAppFIDs = groupAppFID;
                } else {
                    delGroupAppFIDs += "," + groupAppFID;
                }
                apps.remove(pos);
                // A full refresh makes the remaining rows rebind after the removal.
                notifyDataSetChanged();
            }
        });
    }


    public boolean isEditMode() {
        return editMode;
    }

    public List<AppItem> getApps() {
        return apps;
    }

    public void backupApps() {
        if (apps != null) {
            // Clearing and then adding keeps originApps a separate list, so later edits to apps do
            // not change the snapshot.
            originApps.clear();
            originApps.addAll(apps);
        }
    }

    /**
     * delGroupAppFIDs is not reset here, so after any delete hasOrderChanged still returns true
     * following a restore.
     */
    public void restoreApps() {
        // After this, apps is a separate copy of originApps.
        apps = new ArrayList<>(originApps);
        notifyDataSetChanged();
    }

    /*检查是否需要提交，顺序改变或者有删除的应用*/
    public boolean hasOrderChanged() {
        boolean ret = true;
        // Called to refresh sortGroupAppFIDs; its return value is not used.
        getSortGroupAppFIDs();
        // The checks run in order. Any delete means submit. Otherwise a size difference means
        // submit. Otherwise the FIDs are compared position by position: origin A,B,C against A,C,B
        // differs at index 1 and returns true.
        if (!TextUtils.isEmpty(delGroupAppFIDs)) { //删除过应用，需要提交
            ret = true;
        } else if (apps.size() != originApps.size()) { //数目不等，需要重新排序
            ret = true;
        } else {
            ret = false;
            for (int i = 0; i < apps.size(); i++) {
                if (!TextUtils.equals(apps.get(i).getGroupAppFID(), originApps.get(i).getGroupAppFID())) {
                    ret = true;
                    break;
                } else {
                    ret = false;
                }
            }
        }

        return ret;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Removes the item, then inserts it at toPosition. Moving 0 to 2 in A,B,C gives B,C,A, and
        // notifyItemMoved animates just that move.
        AppItem item = apps.get(fromPosition);
        apps.remove(fromPosition);
        apps.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
    }

    public String getDelGroupAppFIDs() {
        return delGroupAppFIDs;
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    public String getSortGroupAppFIDs() {
        sortGroupAppFIDs = "";
        // An empty list gives an empty string. Otherwise the FIDs are joined by commas in display
        // order.
        for (int i = 0; i < apps.size(); i++) {
            AppItem item = apps.get(i);
            if (i == 0) {
                sortGroupAppFIDs = item.getGroupAppFID();
            } else {
                sortGroupAppFIDs += ("," + item.getGroupAppFID());
            }
        }
        return sortGroupAppFIDs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder vh = (AppViewHolder) holder;
        bindItem(vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.drag_sort_item, parent, false);
        return new AppViewHolder(rootView);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Replaces apps with a new list instead of keeping the caller's, and sets the snapshot to the
     * same items. No refresh is requested, and a null argument is ignored.
     */
    public void setOriApps(List<AppItem> _apps) {
        if (_apps != null) {
            apps = new ArrayList<>();
            originApps.clear();
            apps.clear();
            originApps.addAll(_apps);
            apps.addAll(_apps);
        }
    }

    class AppViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        public TextView nameView;
        public ImageView icon;
        public ImageView deleteButton;

        public AppViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.session_func_item_text);
            icon = (ImageView) view.findViewById(R.id.session_func_item_icon);
            deleteButton = (ImageView) view.findViewById(R.id.del_btn);
        }

        @Override
        public void onDragStart() {
            // Only the sort activity can switch modes, and only when it is not already editing.
            if (activity instanceof ChatAppSortActivityCompat && !editMode) {
                ((ChatAppSortActivityCompat) activity).enterEditMode();
            }
        }

        @Override
        public void onDragEnd() {

        }
    }
}
