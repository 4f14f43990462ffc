/*
 * Holds one cached page of search results and whether the server reported more; getList returns
 * the live list, so callers that add to it change the cache directly.
 */
package com.galvonex.search.data.cache;

import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来缓存搜索结果
 */
public class CachedPage {
    private List<SearchInfo> list;
    private boolean hasMore;

    public CachedPage() {
        list = new ArrayList<>();
    }

    public List<SearchInfo> getList() {
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
