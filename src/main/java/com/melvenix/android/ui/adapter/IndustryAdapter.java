package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.IndustryBean;

import java.util.List;

/**
 * Industries, types or company sizes to pick from when creating a company: one name per row. The
 * list is the caller's own, filled as the server answers.
 */
public class IndustryAdapter extends BaseAdapter {

    private final List<IndustryBean> industries;
    private final Context context;

    public IndustryAdapter(List<IndustryBean> industries, Context context) {
        this.industries = industries;
        this.context = context;
    }

    @Override
    public int getCount() {
        return industries == null ? 0 : industries.size();
    }

    @Override
    public IndustryBean getItem(int position) {
        return industries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.industry_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.industry_item_name)).setText(getItem(position).name);
        return convertView;
    }
}
