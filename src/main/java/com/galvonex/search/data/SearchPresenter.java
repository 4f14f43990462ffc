package com.galvonex.search.data;

import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.FileItem;

/**
 * Presenter contract between the search screen and its data.
 */
public interface SearchPresenter {
    void search(SearchRequest searchRequest);

    /**
     * Searches the contact cache and the server together and merges the results.
     */
    void searchContactsWithCache(SearchRequest s1, SearchRequest s2);

    void searchFileByType(FileItem item, int position);

    void bindView();

    void destroy();

    void setSearchType(int type);

    void setLoadMore(boolean isLoadMore);

    /**
     * Runs a search for the keyword under the given search type.
     */
    void search(String keyword, int type);
}
