/*
 * Shows a list of visits, each with a title and a check image, and reports which visit is checked.
 * getView reuses a holder stored in the row tag and picks the check drawable from the visit's
 * isCheck flag.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.Visit;

import java.util.List;

public class VisitAdapter extends BaseAdapter {
    /**
     * Public and read on every call, so the list held here is the adapter's data.
     */
    public List<Visit> visits;
    private Context ctx;
    private LayoutInflater mInflater;

    public VisitAdapter(Context ctx, List<Visit> visits) {
        this.ctx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.visits = visits;
    }

    /**
     * Scans from index 0 and returns the first visit with isCheck set, so if several are checked
     * the earliest wins. Returns null for a null or empty list or when none is checked.
     */
    public Visit getCheckedVisit() {
        if (visits == null || visits.isEmpty()) {
            return null;
        }
        for (int i = 0; i < visits.size(); i++) {
            if (visits.get(i).isCheck) {
                return visits.get(i);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // Unlike getCheckedVisit, this reads visits without a null check, so the list must be set
        // before the adapter is used.
        return visits.size();
    }

    @Override
    public Object getItem(int position) {
        return visits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VisitViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_visit_item, null);
            holder = new VisitViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VisitViewHolder) convertView.getTag();
        }
        Visit visit = visits.get(position);
        // Both branches set the background, so a recycled row never keeps the previous visit's
        // check state.
        if (visit.isCheck)
            holder.checkView.setBackgroundResource(R.drawable.common_select_check);
        else {
            holder.checkView.setBackgroundResource(R.drawable.common_select_uncheck);
        }
        holder.titleView.setText(visit.getTitle());
        return convertView;
    }

    public class VisitViewHolder {
        public TextView titleView;
        public ImageView checkView;

        public VisitViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_visit_title);
            checkView = (ImageView) view.findViewById(R.id.im_visit_check);
        }
    }
}
