/*
 * Runs searches for one search type by handing requests to the static SearchDispatcher methods,
 * together with a page counter and the callback given at construction. bindView resets the page to
 * 0, and setLoadMore moves it up or down but not below 1. The file search and the keyword search
 * keep the returned request id, so destroy can cancel that last request through NetworkManager.
 */
package com.galvonex.search.data;

import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.FileItem;

/**
 * Description：实现SearchPresenter接口，结合SearchDispatcher，完成搜索列表数据加载的操作
 */
public class SearchRequester implements SearchPresenter {

    private SearchParam params;

    // 搜索类型
    private int searchType;

    /**
     * "-1" means no cancellable request has been started yet, in which case destroy does nothing.
     */
    private String requestId = "-1";

    private int page = 0;

    private SearchDispatcher.SearchCallback callback;

    /**
     * 构造
     * @param params 搜索参数
     * @param searchType 搜索类型
     * @param callback 搜索返回数据处理回调
     */
    public SearchRequester(SearchParam params, int searchType, SearchDispatcher.SearchCallback callback) {
        this.params = params;
        this.searchType = searchType;
        this.callback = callback;
    }

    @Override
    public void search(SearchRequest request) {
        request.page = page;
        SearchDispatcher.searchContacts(searchType, request, callback);
    }

    @Override
    public void searchContactsWithCache(SearchRequest first, SearchRequest second) {
        // Only the second request gets the page number; the first is passed on unchanged.
        second.page = page;
        SearchDispatcher.searchContactsWithCache(first, second, callback);
    }

    @Override
    public void searchFileByType(FileItem item, int subType) {
        requestId = SearchDispatcher.searchFileByType(params.getGroupId(), item, subType, page, searchType, callback);
    }

    @Override
    public void bindView() {
        page = 0;
    }

    @Override
    public void destroy() {
        if ("-1".equals(requestId)) {
            return;
        }
        NetworkManager.getInstance().cancelRequest(requestId);
    }

    @Override
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void setLoadMore(boolean isLoadMore) {
        // Steps the page and clamps it to at least 1. For example, 0 with true gives 1, 3 with
        // false gives 2, and 1 with false gives 0, which becomes 1.
        page = isLoadMore ? (page + 1) : (page - 1);
        if (page <= 0) {
            page = 1;
        }
    }

    @Override
    public void search(String keyword, int searchType) {
        // Sends both the searchType argument and this searcher's own searchType field.
        requestId = SearchDispatcher.searchByType(params.getGroupId(), params.getPersonId(), keyword, searchType, page, this.searchType, callback);
    }
}
