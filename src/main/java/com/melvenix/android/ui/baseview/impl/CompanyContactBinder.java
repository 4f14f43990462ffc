/*
 * Fills a company row with its name, rounded logo, hit count and a horizontal strip of its users.
 * One shared binder instance is used, and getInstance rebinds it to each view before bindCompany
 * runs. The row's holder comes from the view's tag and is built on first bind by
 * createCompanyHolder.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.adapter.CompanyUserAdapter;
import com.melvenix.android.ui.baseview.ViewHolderBinder;

public class CompanyContactBinder extends ViewHolderBinder<CompanyContact, CompanyContactHolder> {

    private static CompanyContactBinder instance;

    public static CompanyContactBinder getInstance(View view) {
        if (instance == null) {
            instance = new CompanyContactBinder();
        }
        instance.bind(view);
        return instance;
    }

    @Override
    public CompanyContactHolder createHolder(View view) {
        return createCompanyHolder(view);
    }

    public CompanyContactHolder createCompanyHolder(View view) {
        return new CompanyContactHolder(view);
    }

    /**
     * company must be non-null. If users is null, the user list and the arrow are cleared and the
     * department line is set INVISIBLE, so it still keeps its space.
     */
    public void bindCompany(final int position, final CompanyContact company) {
        if (company.users != null) {
            // A new adapter is built on every bind, so the strip shows this company's users rather
            // than a previous row's.
            CompanyUserAdapter adapter = new CompanyUserAdapter(view.getContext(), company.users);
            holder.contactList.setAdapter(adapter);

            // The arrow shows only past six entries: 6 users hide it, 7 show it.
            if (adapter.getCount() <= 6) {
                holder.rightArrow.setVisibility(View.GONE);
            } else {
                holder.rightArrow.setVisibility(View.VISIBLE);
            }

            holder.contactItem.departmentView.setVisibility(View.VISIBLE);
            // The line shows the hitcount field through a format string, not the size of users.
            holder.contactItem.departmentView.setText(view.getContext().getString(R.string.find_company_tips_users_count, company.hitcount));
        } else {
            holder.contactList.setAdapter(null);
            holder.rightArrow.setVisibility(View.GONE);
            holder.contactItem.departmentView.setVisibility(View.INVISIBLE);
        }

        ImageLoaderUtils.displayRoundedDefault(MelvenixApplication.getContext(), company.networkPhotoUrl, holder.contactItem.photoView, R.drawable.changeteam_tip_placeholder);

        holder.contactItem.nameView.setText(company.networkName);

        // The time line is hidden and the right icon shown whether or not users is null.
        holder.contactItem.timeView.setVisibility(View.GONE);

        holder.contactItem.showRightIcon();
    }

}
