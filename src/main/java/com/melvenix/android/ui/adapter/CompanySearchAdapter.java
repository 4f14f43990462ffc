/*
 * Shows company search results as rows whose text is each contact's networkName, with the current
 * keyword highlighted. The keyword is shared state: setKeyword stores it, and every getView reads
 * it, so rows pick up a new keyword only when they are drawn again. A holder made on first
 * inflation is kept in the row tag and reused when the row is recycled.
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
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.ActivityUtils;

import java.util.List;

public class CompanySearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CompanyContact> companies;
    /**
     * Null until setKeyword is called; it is passed unchanged to the highlighting helper.
     */
    private String keyword = null;

    public CompanySearchAdapter(Context context, List<CompanyContact> companies) {
        mInflater = LayoutInflater.from(context);
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return getCompany(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanySearchViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_find_company_search_item, null);
            holder = new CompanySearchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompanySearchViewHolder) convertView.getTag();
        }

        CompanyContact company = companies.get(position);
        ActivityUtils.setHighlightedText(holder.resultView, company.networkName, keyword);

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row needs no
     * further lookups.
     */
    private class CompanySearchViewHolder {
        TextView resultView;
        TextView countView;
        ImageView arrowView;

        public CompanySearchViewHolder(View convertView) {
            resultView = (TextView) convertView.findViewById(R.id.find_company_search_item_tv_result);
            countView = (TextView) convertView.findViewById(R.id.find_company_search_item_tv_count);
            arrowView = (ImageView) convertView.findViewById(R.id.find_company_h_right);
        }
    }

    /**
     * Does not notify the list; the new keyword is used from the next getView onward.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public CompanyContact getCompany(int position) {
        return companies.get(position);
    }
}
