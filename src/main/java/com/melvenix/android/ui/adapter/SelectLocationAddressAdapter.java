/*
 * ListView adapter over a private copy of YZJLocation entries, showing each entry's feature name
 * and address. One row is marked as selected: the row whose position equals the public index
 * field. A separate flag shows or hides the location icon on every row. setLocations copies the
 * given entries and triggers a redraw; index and setShowCheckBox take effect only on the next
 * redraw.
 */
package com.melvenix.android.ui.adapter;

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

public class SelectLocationAddressAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<YZJLocation> locations = new ArrayList<>();
    /**
     * The row at this position gets the visible select icon; the default 0 marks the first row,
     * and writes to this field do not notify the list.
     */
    public int index = 0;
    private boolean showCheckBox;

    public SelectLocationAddressAdapter(Context context) {
        locations = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show; a null argument makes addAll throw NullPointerException.
     */
    public void setLocations(List<YZJLocation> locs) {
        locations.clear();
        locations.addAll(locs);
        notifyDataSetChanged();
    }

    public void setShowCheckBox(boolean showCheckBox) {
        // Does not notify, so the change appears on the next getView calls.
        this.showCheckBox = showCheckBox;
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
        // Uses the row position as its id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        // Reuses a recycled row and its cached ViewHolder2 from the tag, inflating a new row only
        // when none is offered.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.select_location_item, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        if (index == position) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so selected and unselected rows keep the same
            // layout.
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        if (showCheckBox) {
            holder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the icon's space entirely, unlike the INVISIBLE used for the select
            // icon.
            holder.locationIcon.setVisibility(View.GONE);
        }

        final YZJLocation location = getLocation(position);
        // A null entry skips the text binding.
        if (null != location) {
            holder.poiLayout.setVisibility(View.VISIBLE);
            holder.featureNameView.setText(location.getFeatureName());
            // Both branches set the address visibility because a recycled row may carry the
            // previous entry's state.
            if (StringUtils2.isEmpty(location.getAddress())) {
                holder.addressView.setVisibility(View.GONE);
            } else {
                holder.addressView.setVisibility(View.VISIBLE);
                holder.addressView.setText(location.getAddress());
            }
        }

        return convertView;
    }

    public YZJLocation getLocation(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
        return locations.get(position);
    }

    private static class ViewHolder2 {

        TextView featureNameView, addressView;
        ImageView locationIcon;
        LinearLayout poiLayout;
        ImageView selectIcon;

        public ViewHolder2(View convertView) {
            featureNameView = (TextView) convertView.findViewById(R.id.tv_feature);
            addressView = (TextView) convertView.findViewById(R.id.tv_address);
            locationIcon = (ImageView) convertView.findViewById(R.id.iv_loc);
            poiLayout = (LinearLayout) convertView.findViewById(R.id.layout_poi);
            selectIcon = (ImageView) convertView.findViewById(R.id.select_area);
        }
    }
}
