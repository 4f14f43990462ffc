/*
 * Binds country code list rows, reusing a holder stored as the view tag. A first-letter header is
 * shown only where a new letter group starts.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.model.CountryCodeBean;

public class CountryCodeAdapter extends CommonListAdapter<CountryCodeBean> {

    public CountryCodeAdapter(Activity act) {
        super(act, R.layout.act_login_country_code_listitem);
    }

    @Override
    protected void bindItemView(CountryCodeBean item, View view, int position) {
        CountryCodeViewHolder holder = (CountryCodeViewHolder) view.getTag();
        if (holder == null) {
            holder = new CountryCodeViewHolder(view);
            view.setTag(holder);
        }

        holder.codeView.setText(item.code);
        holder.countryView.setText(item.name);

        // The header is hidden first so a recycled row never keeps a header from an earlier
        // position.
        holder.firstLetterView.setVisibility(View.GONE);
        holder.firstLetterView.setText(item.firstLetter);

        // Position 0 always shows its header. A later row shows it only when the previous item's
        // firstLetter is non-null and differs from this one. For letters A, A, B, headers appear
        // at positions 0 and 2.
        if (position - 1 >= 0) {
            CountryCodeBean preItem = getItem(position - 1);
            if (preItem != null && preItem.firstLetter != null && !preItem.firstLetter.equals(item.firstLetter)) {
                holder.firstLetterView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.firstLetterView.setVisibility(View.VISIBLE);
        }
    }

    private class CountryCodeViewHolder {
        public TextView firstLetterView;
        public TextView countryView;
        public TextView codeView;

        public CountryCodeViewHolder(View view) {
            firstLetterView = (TextView) view.findViewById(R.id.tv_first_letter);
            countryView = (TextView) view.findViewById(R.id.tv_country);
            codeView = (TextView) view.findViewById(R.id.tv_code);
        }
    }
}
