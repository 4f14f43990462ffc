/*
 * Collects the views of a company row. The avatar line is wrapped in an AllCommonMemberHolder and
 * set selectable, and the horizontal user list, its scroll view, the right arrow and the outer
 * layout are found once. CompanyContactBinder reads these fields on each bind.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.ui.baseview.BaseViewHolder;
import com.galvonex.common.ui.widget.HorizontalListView;

public class CompanyContactHolder extends BaseViewHolder {


    public AllCommonMemberHolder contactItem;
    public HorizontalListView contactList;
    public HorizontalScrollView scrollView;
    public ImageView rightArrow;
    public LinearLayout container;

    public CompanyContactHolder(View view) {
        super(view);
        contactItem = AllCommonMemberHolder.getHolder(view.findViewById(R.id.common_item_withavatar));
        contactItem.setSelectable(true);

        contactList = view.findViewById(R.id.find_company_horizontal);
        scrollView = view.findViewById(R.id.find_company_hsv);
        rightArrow = view.findViewById(R.id.find_company_h_right);
        container = view.findViewById(R.id.find_company_layout);
    }
}
