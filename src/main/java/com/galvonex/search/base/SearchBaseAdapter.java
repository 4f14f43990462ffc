/*
 * Holds the search result rows for a list view and rebuilds or extends them as results arrive.
 * setData replaces the rows, appendData adds a batch and can re-sort it, and reset empties them.
 * Changes to dataList are made under mLock. Row lookup by position goes through getSearchInfo,
 * which every item accessor uses.
 */
package com.galvonex.search.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索基类adapter
 */
public abstract class SearchBaseAdapter extends BaseAdapter {
    protected Context mContext;
    /**
     * The three view type constants are 0, 1 and 2, which matches the count of 3 from
     * getViewTypeCount.
     */
    protected final int TYPE_DEFAULT = 0;
    protected final int TYPE_ITEM = 1;
    protected final int TYPE_HEADER = 2;
    protected List<SearchInfo> dataList = new ArrayList<>();
    protected SearchParam searchCondition;
    private final Object mLock = new Object();
    /**
     * Set once from the condition given to the constructor; setSearchCondition does not recompute
     * it.
     */
    protected boolean keywordEmpty;

    public SearchBaseAdapter(Context context, SearchParam searchCondition) {
        this.mContext = context;
        this.searchCondition = searchCondition;
        keywordEmpty = searchCondition.getKeywordLength() <= 0;
    }

    public void setSearchCondition(SearchParam searchCondition) {
        this.searchCondition = searchCondition;
    }

    /**
     * A null or empty list leaves the adapter empty, and the list is always told to redraw.
     */
    public void setData(List<SearchInfo> infos) {
        synchronized (mLock) {
            dataList.clear();
            if (infos != null && infos.size() > 0) {
                dataList.addAll(infos);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * Returns the backing list itself, not a copy, so a caller that edits its items (such as
     * resetLoadMore in the fragment) changes the rows the adapter shows.
     */
    public List<SearchInfo> getDataList() {
        synchronized (mLock) {

            return dataList;
        }
    }

    @Override
    public Object getItem(int i) {
        // Goes through getSearchInfo, which returns null in this class.
        return getSearchInfo(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * After the batch is added, the whole list is sorted by SearchInfo's natural order when the
     * condition is in any of the listed modes. With a null condition or another mode, the rows
     * keep their arrival order. Pass refresh false when the caller redraws the list itself.
     */
    public void appendData(List<SearchInfo> infos, boolean refresh) {
        synchronized (mLock) {
            dataList.addAll(infos);
            if (searchCondition != null) {
                if (searchCondition.isAllMode()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isContactSearch()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isExtraMode()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isContactMode()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isMessageMode()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isGroupSearch()) {
                    Collections.sort(dataList);
                } else if (searchCondition.isFileMode()) {
                    Collections.sort(dataList);
                }
            }
        }
        if (refresh)
            notifyDataSetChanged();
    }

    public SearchInfo getSearchInfo(int position) {
        return null;
    }

    public void reset() {
        synchronized (mLock) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }
}
