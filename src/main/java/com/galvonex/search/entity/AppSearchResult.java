/*
 * Holds one page of app search results: the total count, whether more pages exist, and the app
 * entries.
 */
package com.galvonex.search.entity;

import com.galvonex.room.appcenter.AppEntity;

import java.util.List;

public class AppSearchResult {

    public int count;
    public boolean hasMore;
    public List<AppEntity> list;

    public List<AppEntity> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
