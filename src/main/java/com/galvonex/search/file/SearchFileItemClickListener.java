/*
 * Opens the preview for a tapped file search result and records analytics. Nothing happens unless
 * the activity, adapter and search parameters are all non-null and the row yields an item; any
 * network tip is then dismissed before routing to the preview. The type set through setSearchType
 * picks which success event is logged afterwards.
 */
package com.galvonex.search.file;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.module.search.R;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchBaseAdapter;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.route.SearchRouter;

import java.util.HashMap;

public class SearchFileItemClickListener implements AdapterView.OnItemClickListener {
    private Activity mActivity;
    private SearchBaseAdapter adapter;
    private SearchParam searchParams;
    // 2：群内搜索文件，否则不是
    private int searchType;

    public SearchFileItemClickListener(Activity mActivity, SearchBaseAdapter adapter, SearchParam searchParams) {
        this.mActivity = mActivity;
        this.adapter = adapter;
        this.searchParams = searchParams;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivity == null || adapter == null || searchParams == null) {
            return;
        }

        // The item is read through the adapter the list actually holds, not the stored one, so the
        // position is resolved against that adapter.
        SearchInfo itemInfo = (SearchInfo) parent.getAdapter().getItem(position);
        if (itemInfo == null) {
            return;
        }

        if (NetworkTipUtils.isShowing(mActivity)) {
            NetworkTipUtils.dismiss(mActivity);
        }

        HashMap<String, String> feedMap = new HashMap<>();

        // Message search wins: with both flags set only the message-origin label is logged, and
        // with neither set no open event is sent.
        if (searchParams.isFromMessageSearch()) {
            feedMap.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.traceWithParams("search_result_open", feedMap);
        } else if (searchParams.isFromCollectSearch()) {
            feedMap.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.traceWithParams("search_result_open", feedMap);
        }

        SearchRouter.openFilePreview(mActivity, itemInfo);

        // Only the exact value 2 logs the group event; every other value, including the default 0,
        // logs the general click with the two origin flags and the position.
        if (searchType == 2) {
            AnalyticsUtils.trace("group_search_file_success");
        } else {
            AnalyticsUtils.traceSearchClick("search_kdrive_success_click", searchParams.isFromMessageSearch(), searchParams.isFromCollectSearch(), position);
        }
    }
}
