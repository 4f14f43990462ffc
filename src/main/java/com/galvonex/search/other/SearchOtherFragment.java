/*
 * Shows a combined search tab: initView fixes a SearchParam (header on, footer off, 10 per page,
 * show-more and extra mode on), hands it to a SearchListLoader and starts the loader at once.
 * isLocalOnly tries to fill the adapter from four result categories cached in the shared
 * EsPageIndexHolder. It takes each cached page, sorts the merged list and scrolls to the group
 * named by the holder's selected index. clearKeyword re-applies the search flags and passes the
 * condition to the presenter and adapter when they exist, and onInputCleared calls it before
 * reloading.
 */
package com.galvonex.search.other;

import com.galvonex.log.Logger;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchOtherFragment extends SearchBaseFragment {


    /**
     * Stores the tab position in the inherited mPosition field of the new instance; no other setup
     * happens until initView.
     */
    public static SearchOtherFragment newInstance(int position) {
        SearchOtherFragment searchOtherFragment = new SearchOtherFragment();
        searchOtherFragment.mPosition = position;
        return searchOtherFragment;
    }

    @Override
    protected void initView() {
        completeCount = 3;
        searchCondition = new SearchParam();

        searchCondition.setShowHeader(true);
        searchCondition.setShowFooter(false);

        // Page size and max count are both 10, the same cap that isLocalOnly applies to cached
        // groups through limitList.
        searchCondition.setPageSize(10);
        searchCondition.setMaxCount(10);
        searchCondition.setShowMore(true);

        searchCondition.setExtraMode(true);


        searchCondition.setFromMessageSearch(loadMoreEnabled);
        searchCondition.setFromCollectSearch(refreshEnabled);


        // The loader gets the fully populated searchCondition, so the source flags must be set
        // before this line.
        searchHelper = new SearchListLoader(SearchOtherFragment.this, searchCondition);
        searchHelper.start();
    }

    @Override
    protected void onInputCleared() {
        // The view and keyword are cleared first so the reload runs with the flags that
        // clearKeyword has just reset.
        clearView();
        clearKeyword();

        searchHelper.reload();
    }

    /**
     * Returns true only when at least one cached category was non-empty; the adapter is then
     * replaced by the merged list and the loader's all-loading state is shown. Returns false
     * without touching the adapter.
     */
    @Override
    public boolean isLocalOnly() {
        // 其他页签和聚合页签采用同一套缓存
        List<SearchInfo> listCached = new ArrayList<>();

        // Stays 0 unless the first category has items, so a selection for that group scrolls to
        // the top.
        int position = 0;

        List<SearchInfo> appCached = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
        List<SearchInfo> kDocCached = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCH_TYPE_WEB_APP);
        List<SearchInfo> accountCached = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);
        List<SearchInfo> robotCached = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_XT_ROBOT);

        // Only this first category gets its last item's ifNextUpToLimit cleared; the other groups
        // are added as cached.
        if (appCached != null && appCached.size() > 0) {
            // 最后一条不显示更多
            appCached.get(appCached.size() - 1).ifNextUpToLimit = false;

            listCached.addAll(appCached);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
            position = listCached.size();
        }
        if (kDocCached != null && kDocCached.size() > 0) {
            // When hasResult is true for the type, only the first 10 cached items are kept, so 25
            // cached items become 10; otherwise every cached item is added.
            listCached.addAll(EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCH_TYPE_WEB_APP) ?
                    SearchResultUtils.limitList(kDocCached, 10) : kDocCached);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCH_TYPE_WEB_APP);
        }
        // Group start offsets are counted in insertion order, before the sort runs. Example: 3
        // items in the first group and 10 in the second give position 3, position2 13, and
        // position3 equal to 13 plus the third group's count.
        int position2 = listCached.size();
        if (accountCached != null && accountCached.size() > 0) {
            listCached.addAll(EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC) ?
                    SearchResultUtils.limitList(accountCached, 10) : accountCached);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);
        }
        int position3 = listCached.size();
        if (robotCached != null && robotCached.size() > 0) {
            listCached.addAll(EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_XT_ROBOT) ?
                    SearchResultUtils.limitList(robotCached, 10) : robotCached);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_XT_ROBOT);
        }

        if (listCached.size() > 0) {
            Logger.d("asos", "载入其他页前置数据 ：" + listCached.size() + "条");
            // Orders all merged groups together by SearchInfo's natural ordering.
            Collections.sort(listCached);
            // reset runs before appendData so the cached list replaces whatever the adapter held
            // instead of adding to it.
            adapter.reset();
            adapter.appendData(listCached, true);

            setResultVisibility(0);


            // Each check reads the selected index again; a match scrolls and sets the index to -1,
            // so at most one of these scrolls runs per call.
            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCH_TYPE_WEB_APP) {
                mListView.setSelection(position);
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);
            }
            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC) {
                mListView.setSelection(position2);
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);
            }
            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCHTYPE_XT_ROBOT) {
                mListView.setSelection(position3);
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);
            }

            searchHelper.showAllLoading();

            return true;
        }

        return false;
    }

    @Override
    protected void clearKeyword() {
        // Base clearing runs before the flags below are re-applied to searchCondition.
        super.clearKeyword();
        // clearKeyword can run before initView has created searchCondition, so there is nothing
        // to configure yet.
        if (searchCondition == null) {
            return;
        }

        // 高亮
        searchCondition.setIncludeLocal(true);
        searchCondition.setIncludeRemote(true);

        // 为搜索关键字中的空格添加超小空格
        searchCondition.setIncludeCache(false);

        // 是否需要搜索结果的摘要信息。true ： 需要此信息 ； false : 不需要
        searchCondition.setShowMore(true);

        // The adapter is updated only when the presenter exists: a null presenter returns here
        // even if the adapter is set.
        if (presenter == null) {
            return;
        }
        presenter.setCondition(searchCondition);

        if (adapter == null) {
            return;
        }
        adapter.setSearchCondition(searchCondition);

    }


}
