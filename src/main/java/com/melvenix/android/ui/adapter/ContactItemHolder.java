/*
 * Looks up a contact row's title, divider and bottom-divider views once. It takes the
 * ContactInfoHolder from the embedded CommonListItem so adapters can bind the avatar and text
 * lines through it.
 */
package com.melvenix.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

/**
 * 联系人item，有title、avatar、name、top / bottom divider
 */
public class ContactItemHolder {
    public View titleLayout;
    public TextView titleView;
    public ContactInfoHolder contactInfoHolder;
    public ImageView dividerView;
    public View bottomDividerView;

    public ContactItemHolder(View view) {
        // The layout must contain common_list_item, because its holder is read from it directly.
        CommonListItem item = (CommonListItem) view.findViewById(R.id.common_list_item);
        contactInfoHolder = item.getContactInfoHolder();
        dividerView = (ImageView) view.findViewById(R.id.iv_listview_divider);
        titleLayout = view.findViewById(R.id.titleLayout);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        bottomDividerView = view.findViewById(R.id.common_member_item_divider);
    }
}
