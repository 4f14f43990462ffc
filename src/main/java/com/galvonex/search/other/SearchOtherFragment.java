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

/**
 * Fragment for the "other" search tab. It shares the cache used by the aggregated tab, so cached
 * results can be shown before the loader's own requests finish.
 */
public class SearchOtherFragment extends SearchBaseFragment {


    /**
     * Sets the position directly on the new instance. Nothing here goes through fragment
     * arguments.
     */
    public static SearchOtherFragment newInstance(int position) {
        SearchOtherFragment searchOtherFragment = new SearchOtherFragment();
        searchOtherFragment.mPosition = position;
        return searchOtherFragment;
    }

    @Override
    protected void configureLoader() {
        searchType = 3;
        searchParam = new SearchParam();

        searchParam.setShowHeader(true);
        searchParam.setShowFooter(false);

        searchParam.setPublicAccountDisplayCount(10);
        searchParam.setRobotDisplayCount(10);
        searchParam.setLoadMoreEnabled(true);

        searchParam.setOtherTab(true);


        searchParam.setKeyword(keyword);
        searchParam.setSourceId(sourceId);


        // The loader gets the fully populated searchParam, so keyword and sourceId must be set
        // before this line.
        searchListLoader = new SearchListLoader(SearchOtherFragment.this, searchParam);
        searchListLoader.start();
    }

    @Override
    protected void reloadData() {
        clearView();
        applyConfig();

        searchListLoader.reload();
    }

    @Override
    public boolean loadCachedData() {
        // 其他页签和聚合页签采用同一套缓存
        List<SearchInfo> listCached = new ArrayList<>();

        int position = 0;

        // All four cache lists are read before any of them is removed.
        List<SearchInfo> appCached = EsPageIndexHolder.getInstance().getCache().getCachedList(410);
        List<SearchInfo> kDocCached = EsPageIndexHolder.getInstance().getCache().getCachedList(420);
        List<SearchInfo> accountCached = EsPageIndexHolder.getInstance().getCache().getCachedList(430);
        List<SearchInfo> robotCached = EsPageIndexHolder.getInstance().getCache().getCachedList(440);

        if (appCached != null && appCached.size() > 0) {
            // 最后一条不显示更多
            appCached.get(appCached.size() - 1).ifNextUpToLimit = false;

            // Each list is removed from the cache once it is copied, so a second call will not
            // show the same rows again.
            listCached.addAll(appCached);
            EsPageIndexHolder.getInstance().getCache().removeCachedList(410);
            // Row index where the doc group starts. For example, with 3 cached app rows, position
            // is 3. Left at 0 if there are no app rows.
            position = listCached.size();
        }
        if (kDocCached != null && kDocCached.size() > 0) {
            listCached.addAll(EsPageIndexHolder.getInstance().needLimit(420) ?
                    SearchResultUtils.limitList(kDocCached, 10) : kDocCached);
            EsPageIndexHolder.getInstance().getCache().removeCachedList(420);
        }
        // Row index where the account group starts. For example, 3 app rows plus 10 limited doc
        // rows gives 13.
        int position2 = listCached.size();
        if (accountCached != null && accountCached.size() > 0) {
            listCached.addAll(EsPageIndexHolder.getInstance().needLimit(430) ?
                    SearchResultUtils.limitList(accountCached, 10) : accountCached);
            EsPageIndexHolder.getInstance().getCache().removeCachedList(430);
        }
        int position3 = listCached.size();
        if (robotCached != null && robotCached.size() > 0) {
            listCached.addAll(EsPageIndexHolder.getInstance().needLimit(440) ?
                    SearchResultUtils.limitList(robotCached, 10) : robotCached);
            EsPageIndexHolder.getInstance().getCache().removeCachedList(440);
        }

        if (listCached.size() > 0) {
            Logger.d("asos", "载入其他页前置数据 ：" + listCached.size() + "条");
            // The positions above are computed before this sort, on the unsorted concatenation.
            Collections.sort(listCached);
            resultAdapter.reset();
            resultAdapter.setDataList(listCached, true);

            setListStatus(0);


            // The locate type is reset to -1 after it is used, so at most one of these three jumps
            // runs.
            if (EsPageIndexHolder.getInstance().getLocateType() == 420) {
                mListView.setSelection(position);
                EsPageIndexHolder.getInstance().setLocateType(-1);
            }
            if (EsPageIndexHolder.getInstance().getLocateType() == 430) {
                mListView.setSelection(position2);
                EsPageIndexHolder.getInstance().setLocateType(-1);
            }
            if (EsPageIndexHolder.getInstance().getLocateType() == 440) {
                mListView.setSelection(position3);
                EsPageIndexHolder.getInstance().setLocateType(-1);
            }

            // The loader is told about the cache only when cached rows were actually shown.
            searchListLoader.onCacheLoaded();

            return true;
        }

        // All four cache lists were null or empty, so nothing was displayed.
        return false;
    }

    @Override
    protected void applyConfig() {
        super.applyConfig();
        // applyConfig can run before configureLoader has created searchParam, so there is nothing
        // to configure yet.
        if (searchParam == null) {
            return;
        }

        // 高亮
        searchParam.setHighlightTitle(true);
        searchParam.setHighlightContent(true);

        // 为搜索关键字中的空格添加超小空格
        searchParam.setAddThinSpace(false);

        // 是否需要搜索结果的摘要信息。true ： 需要此信息 ； false : 不需要
        searchParam.setNeedSummary(true);

        // Receiver and adapter may not exist yet. Each one is updated only if it is non-null.
        if (paramReceiver == null) {
            return;
        }
        paramReceiver.setSearchParam(searchParam);

        if (resultAdapter == null) {
            return;
        }
        resultAdapter.setSearchParam(searchParam);

    }


}
