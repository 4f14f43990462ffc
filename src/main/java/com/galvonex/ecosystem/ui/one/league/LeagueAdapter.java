/*
 * Feeds league rows to a RecyclerView through a single LeagueEnterpriseDelegate, so only
 * LeagueEnterpriseBean items match a view type.
 */
package com.galvonex.ecosystem.ui.one.league;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;

import java.util.List;

/**
 * 伙伴模式打开后的列表展示
 */
class LeagueAdapter extends MultiItemTypeAdapter<AbsSpaceItemView> {
    /**
     * The checked flag, selection node and listener are passed unchanged to the delegate, which
     * does all binding and selection work.
     */
    LeagueAdapter(Context context, List<AbsSpaceItemView> dataList, boolean checked,
                  SelectionListener<LeagueEnterpriseBean> itemClickListener, EcoOrgNode selection) {
        super(context, dataList);
        //这些代理类都要在构造器中添加到list
        addItemViewDelegate(new LeagueEnterpriseDelegate(checked, selection, itemClickListener));
    }

}
