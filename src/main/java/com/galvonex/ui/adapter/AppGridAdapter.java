/*
 * Feeds a grid of AppType entries, each shown as a round logo, a name and a check mark. The check
 * mark appears only where the entry's app id matches the selected id. getView inflates a cell
 * once, caches its views in an AppViewHolder stored as the view's tag, and hands every bind to
 * bindAppItem. setSelectedAppId changes the shared selection and forces a redraw, so each visible
 * cell checks its mark again.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.AppType;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Replaced by the constructor's list, which is kept by reference, so later changes to that
     * list show on the next redraw; a null list makes getCount throw.
     */
    private List<AppType> filters = new ArrayList<AppType>();
    /**
     * Null means nothing is checked: bindAppItem calls equals with this value, and equals(null) is
     * false.
     */
    private String selectedAppId = null;

    public AppGridAdapter(Context context, List<AppType> filters) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.filters = filters;

    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift when the list changes and are not tied to a
        // particular AppType.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell already carries its holder in the tag, so inflation and the findViewById
        // lookups run only for new cells.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.todo_pub_grid_item,
                    null);
            AppViewHolder holder = new AppViewHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.main_item_layout);
            holder.iconLayout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
            holder.iconContainer = (RelativeLayout) convertView.findViewById(R.id.app_icon_layout);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.ic_app_ico);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.appNameText = (TextView) convertView.findViewById(R.id.ic_app_name);

            convertView.setTag(holder);
        }
        AppViewHolder holder = (AppViewHolder) convertView.getTag();
        bindAppItem(position,holder);
        return convertView;
    }

    private void bindAppItem(int position, AppViewHolder holder) {
        AppType appInfo = filters.get(position);
        ImageLoaderUtils.displayDefaultCircle(context, appInfo.getLogoPath(), holder.appIcon, R.drawable.app_img_app_circle);
        holder.appNameText.setText(appInfo.getAppName());
        // The null check on the item's id guards the equals call, so items with a null id never
        // show the check. INVISIBLE rather than GONE keeps the check's space, so cells keep their
        // size as the selection moves.
        if (appInfo.getAppid() != null && appInfo.getAppid().equals(selectedAppId)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected class AppViewHolder {
        private LinearLayout mainLayout;
        private FrameLayout iconLayout;
        private RelativeLayout iconContainer;
        private ImageView appIcon;
        private TextView appNameText;
        private ImageView checkIcon;
    }

    public void setSelectedAppId(String selectedAppId) {
        this.selectedAppId = selectedAppId;
        // Without this redraw, check marks already on screen would keep the old selection until
        // their cells were rebound.
        notifyDataSetChanged();
    }
}
