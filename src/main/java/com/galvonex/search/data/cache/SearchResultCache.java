/*
 * Keeps search results in two maps: raw server pages keyed by page number, and processed results
 * keyed by keyword. Each map is guarded by its own static lock, so every instance shares those two
 * monitors, and clearAll empties both, one lock at a time.
 */
package com.galvonex.search.data.cache;

import android.util.ArrayMap;
import android.util.SparseArray;

import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import java.util.List;

public class SearchResultCache {

    /**
     * 存放那些由服务器获得的列表项
     */
    private SparseArray<CachedPage> pages;

    /**
     * 用于根据列表项构造的内容
     */
    private ArrayMap<String, SearchInfoResult> infoCache;

    private final static Object pageLock = new Object();
    private final static Object infoLock = new Object();

    public SearchResultCache() {
        pages = new SparseArray<>();
        infoCache = new ArrayMap<>();
    }

    /**
     * 缓存所有加载过的页
     */
    public void addPage(int page, List<SearchInfo> searchInfos, boolean hasMore) {
        synchronized (pageLock) {
            if (pages != null && pages.get(page) != null) {
                // An existing page only has the new items appended; its hasMore flag keeps the
                // value from the first add.
                pages.get(page).getList().addAll(searchInfos);
            } else {
                CachedPage cp = new CachedPage();
                cp.getList().addAll(searchInfos);
                cp.setHasMore(hasMore);
                // append is fastest when page keys arrive in ascending order and still inserts
                // correctly when they do not.
                pages.append(page, cp);
            }
        }
    }

    /**
     * 移除页缓存
     */
    public void removePage(int page) {
        synchronized (pageLock) {
            if (pages != null) {
                // Like addPage and getCachedList, this runs under pageLock.
                pages.remove(page);
            }
        }
    }

    /**
     * 缓存搜索结果处理时的额外处理(如分组等)
     */
    public void cacheInfo(String keyword, SearchInfoResult info) {
        synchronized (infoLock) {
            // A later result for the same keyword replaces the earlier one.
            infoCache.put(keyword, info);
        }
    }

    /**
     * 获得处理过的缓存内容(如分组等)
     */
    public SearchInfoResult getCachedInfo(String keyword) {
        synchronized (infoLock) {
            return infoCache.get(keyword);
        }
    }

    /**
     * 获得某一页的数据
     */
    public List<SearchInfo> getCachedList(int page) {
        synchronized (pageLock) {
            if (pages != null && pages.get(page) != null) {
                // The returned list is the cached one itself, not a copy; null means the page was
                // never added or has been removed.
                return pages.get(page).getList();
            }
        }
        return null;
    }

    /**
     * 是否有更多对应类型的数据
     */
    public boolean hasMore(int type) {
        // Reads the page entry without taking pageLock; a missing entry counts as no more data.
        CachedPage cachedPage = pages.get(type);
        if (cachedPage == null) {
            return false;
        }
        return cachedPage.isHasMore();
    }

    /**
     * 清空所有缓存的搜索内容
     */
    public void clearAll() {
        // Clears each map under its own lock.
        synchronized (pageLock) {
            if (pages != null) {
                pages.clear();
            }
        }
        synchronized (infoLock) {
            if (infoCache != null) {
                infoCache.clear();
            }
        }
    }
}
