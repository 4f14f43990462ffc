/*
 * Supplies list rows for YZJLocation entries and marks one row as selected. setLocations replaces
 * the contents and setSelectedIndex moves the mark; both call notifyDataSetChanged so visible rows
 * are rebuilt. getView reuses row views through a tagged holder and fills in the name, an optional
 * address, and the marker and icon visibility.
 */
package com.galvonex.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.location.data.YZJLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：地址选择器布局
 */
public class DASelectLocAdrAdapter extends BaseAdapter {
    /**
     * Controls the location icon: VISIBLE when true, GONE otherwise.
     */
    private boolean showLocIcon;
    private List<YZJLocation> locations = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Position whose selection marker is shown; it starts at the first row and is not checked
     * against the list size.
     */
    public int index = 0;


    public DASelectLocAdrAdapter(Context context) {
        locations = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument makes addAll throw.
     */
    public void setLocations(List<YZJLocation> locations) {
        this.locations.clear();
        this.locations.addAll(locations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not the location.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder2;
        // A row is inflated only when no view is offered for reuse; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.select_location_item, parent, false);
            viewHolder2 = new ViewHolder2(convertView);
            convertView.setTag(viewHolder2);
        } else {
            viewHolder2 = (ViewHolder2) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled view keeps whatever its previous
        // position left.
        if (index == position) {
            viewHolder2.selectAreaView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the marker's space, so unselected rows keep the same
            // layout.
            viewHolder2.selectAreaView.setVisibility(View.INVISIBLE);
        }

        if (showLocIcon) {
            viewHolder2.locIconView.setVisibility(View.VISIBLE);
        } else {
            viewHolder2.locIconView.setVisibility(View.GONE);
        }

        YZJLocation locationEntity = getLocation(position);

        if (locationEntity != null) {
            viewHolder2.poiLayout.setVisibility(View.VISIBLE);
            viewHolder2.featureNameView.setText(locationEntity.getFeatureName());
            // An empty address hides its line, so the row shows only the feature name.
            if (StringUtils2.isEmpty(locationEntity.getAddress())) {
                viewHolder2.addressView.setVisibility(View.GONE);
            } else {
                viewHolder2.addressView.setVisibility(View.VISIBLE);
                viewHolder2.addressView.setText(locationEntity.getAddress());
            }
        }
        return convertView;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside the list.
     */
    public YZJLocation getLocation(int position) {
        return locations.get(position);
    }

    public void setSelectedIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private static class ViewHolder2 {
        TextView featureNameView;
        TextView addressView;
        ImageView locIconView;
        LinearLayout poiLayout;
        ImageView selectAreaView;

        public ViewHolder2(View view) {
            featureNameView = (TextView) view.findViewById(R.id.tv_feature);
            addressView = (TextView) view.findViewById(R.id.tv_address);
            locIconView = (ImageView) view.findViewById(R.id.iv_loc);
            poiLayout = (LinearLayout) view.findViewById(R.id.layout_poi);
            selectAreaView = (ImageView) view.findViewById(R.id.select_area);
        }
    }
}
