/*
 * Lists company contacts, inflating a row only when no recycled row is passed in. Each row and its
 * contact are handed to CompanyContactBinder, with the position, to fill in the fields.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.ui.baseview.impl.CompanyContactBinder;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CompanyContact> companies;

    public CompanyListAdapter(Context context, List<CompanyContact> companies) {
        mInflater = LayoutInflater.from(context);
        this.companies = companies;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    /**
     * Goes through getCompany, so both methods give the same contact for a position.
     */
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.act_find_company_item, null);
        }
        CompanyContact company = companies.get(position);
        // The binder is fetched for this row view on every bind and rebinds it, so a recycled row
        // shows the contact now at this position.
        CompanyContactBinder companyContactBinder = CompanyContactBinder.getInstance(convertView);
        companyContactBinder.bindCompany(position, company);
        return convertView;
    }

    public CompanyContact getCompany(int position) {
        return companies.get(position);
    }

}
