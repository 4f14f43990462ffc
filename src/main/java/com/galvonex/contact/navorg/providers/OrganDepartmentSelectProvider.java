package com.galvonex.contact.navorg.providers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.galvonex.contact.navorg.items.OrganStructItem;

/**
 * A department row of the organisation search: like an org row, with the search keyword marked in
 * the name, and a tap on the row itself (to open the department) told apart from a tap on the
 * check icon (to select all its people).
 */
public class OrganDepartmentSelectProvider extends OrgProvider {
    private final android.content.Context context;
    private OrgClickListener rowClickListener;
    private String keyword;

    public OrganDepartmentSelectProvider(android.content.Context context) {
        this.context = context;
    }

    public void setCheckClickListener(OrgClickListener listener) {
        setClickListener(listener);
    }

    public void setRowClickListener(OrgClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void bindItem(OrgViewHolder holder, final OrganStructItem item) {
        super.bindItem(holder, item);
        final OrgInfo orgInfo = item.getOrgInfo();
        if (!TextUtils.isEmpty(keyword) && orgInfo.getName() != null) {
            TextView nameText = holder.itemView.findViewById(R.id.tv_orginfo_name);
            nameText.setText(TextUtil.highlightFirst(orgInfo.getName(), keyword,
                    context.getResources().getColor(R.color.fc5)));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) {
                    rowClickListener.onCheckClick(orgInfo, item);
                }
            }
        });
    }
}
