/*
 * Shows a list of companies, one row per PersonTeamInfo with its company name, and puts a check
 * mark on the row whose name equals the one given through setCurrentCompanyName. Rows are recycled
 * through a holder kept in the view's tag, so the mark is reset on every bind.
 */
package com.galvonex.contact.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.domain.PersonTeamInfo;

import java.util.List;

/**
 * 描述：企业名称Adapter
 */
public class CompanyNameAdapter extends BaseAdapter {

    private Context context;

    private List<PersonTeamInfo> companies;
    /**
     * Name of the company to mark. Null or empty marks no row. Matching is exact string equality,
     * so several entries with the same name are all checked.
     */
    private String currentCompanyName;

    public CompanyNameAdapter(Context context, List<PersonTeamInfo> companies) {
        this.context = context;
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompanyViewHolder holder;
        // A row is inflated only when no recycled view is passed in. Its holder is stored in the
        // tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.personal_workstatus_item, null);
            holder = new CompanyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompanyViewHolder) convertView.getTag();
        }
        PersonTeamInfo item = companies.get(position);
        holder.companyNameView.setText(item.getCompanyName());
        // Hidden first, because a recycled row may still show the mark from its previous item.
        holder.checkView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(currentCompanyName) && currentCompanyName.equals(item.getCompanyName()))
            holder.checkView.setVisibility(View.VISIBLE);

        return convertView;
    }

    public class CompanyViewHolder {
        private TextView companyNameView;

        private ImageView checkView;

        public CompanyViewHolder(View view) {
            companyNameView = (TextView) view.findViewById(R.id.tv_workStatus);
            checkView = (ImageView) view.findViewById(R.id.iv_check);
        }
    }

    /**
     * Affects only rows bound after this call. Rows already on screen change when they are bound
     * again.
     */
    public void setCurrentCompanyName(String currentCompanyName) {
        this.currentCompanyName = currentCompanyName;
    }
}
