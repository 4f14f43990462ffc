/*
 * Declares four keyword searches: three deliver a List<SearchInfo> to a Consumer, while
 * searchPeople returns an Observable of SearchInfoResult for the caller to subscribe to.
 */
package com.galvonex.search.data;

import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 数据源
 */
public interface SearchDataSource {
    void searchContacts(final String keyword, final int loadCount, Consumer<List<SearchInfo>> consumer);

    void searchMessages(final String keyword, final int loadCount, Consumer<List<SearchInfo>> consumer);

    void searchGroups(final String keyword, Consumer<List<SearchInfo>> consumer);

    Observable<SearchInfoResult> searchPeople(boolean external, String keyword);
}
