/*
 * Sets up the aggregated search page. newInstance stores a position, and initView fills a
 * SearchParam and hands it to a SearchListLoader that it starts at once. Clearing the input or
 * detaching resets the shared EsPageIndexHolder, so a later search begins with no selection and
 * page 1.
 */
package com.galvonex.search.all;

import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.all.history.SearchHistoryView;
import com.galvonex.search.base.SearchBaseFragment;

/**
 * Description：聚合列表
 */
public class SearchAllFragment extends SearchBaseFragment implements SearchHistoryView {

    public static SearchAllFragment newInstance(int position) {
        SearchAllFragment allFragment = new SearchAllFragment();
        allFragment.mPosition = position;
        return allFragment;
    }

    @Override
    protected void initView() {
        completeCount = 8;
        // Every field of searchCondition is set before the loader is built, because the loader
        // receives this object when it is constructed.
        searchCondition = new SearchParam();
        searchCondition.setAllMode(true);
        searchCondition.setMaxCount(3);
        searchCondition.setPageSize(10);
        searchCondition.setShowHeader(true);
        searchCondition.setShowFooter(false);
        searchCondition.setShowMore(true);
        searchCondition.setHistoryEnabled(true);
        searchCondition.setFromMessageSearch(loadMoreEnabled);
        searchCondition.setFromCollectSearch(refreshEnabled);

        searchHelper = new SearchListLoader(this, searchCondition);
        searchHelper.start();
    }


    @Override
    protected void onInputCleared() {
        clearView();
        searchHelper.reload();
        // Emptying the shared cache after the reload keeps results from the cleared query out of
        // the next one.
        EsPageIndexHolder.getInstance().release();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EsPageIndexHolder.getInstance().release();
    }
}
