/*
 * Keeps one process-wide holder for aggregated search paging: a selected index (-1 for none), a
 * page index starting at 1, a page size, and a SearchResultCache shared by the multi-level list
 * pages. Callers read and write these values through the getters and setters. release empties the
 * cache and restores the index and page, but keeps pageSize.
 */
package com.galvonex.search.all.cache;

import com.galvonex.search.data.cache.SearchResultCache;

/**
 * Description：聚合搜索的分页状态及结果缓存（单例）
 */
public class EsPageIndexHolder {
    
    // 单例
    private static EsPageIndexHolder instance;
    
    // 聚合缓存，用于聚合页多级列表页面的数据缓存
    private static SearchResultCache helper;
    
    // 锁对象
    private static final Object lock = new Object();
    
    // 当前选中的索引
    private int selectedIndex = -1;
    
    // 当前的页数
    private int esPageIndex = 1;
    
    // 一页的数量
    private int pageSize = 1;
    
    private EsPageIndexHolder() {
        // The cache is static but created here, so it exists once getInstance has built the
        // instance.
        helper = new SearchResultCache();
    }
    
    public static EsPageIndexHolder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                instance = new EsPageIndexHolder();
            }
        }
        return instance;
    }

    public SearchResultCache getHelper() {
        return helper;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getPageIndex() {
        return esPageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
    
    public boolean hasResult(int searchType) {
        // Delegates to the cache's hasMore for the given search type.
        return helper.hasMore(searchType);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPageIndex(int esPageIndex) {
        this.esPageIndex = esPageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void release() {
        if (helper != null) {
            helper.clearAll();
        }
        selectedIndex = -1;
        esPageIndex = 1;
    }
}
