/*
 * The presenter calls these for loading, a page of results with its hasMore flag, an empty reply
 * and errors.
 */
package com.galvonex.search.ingroup.presenter;

import com.galvonex.search.entity.SearchInfo;

import java.util.List;

public interface InGroupSearchView {

    void showError(String errorMessage, int requestTag);

    void showResults(List<SearchInfo> messageList, boolean hasMore, int requestTag);

    void showLoading();

    void showEmpty(int requestTag);
}
