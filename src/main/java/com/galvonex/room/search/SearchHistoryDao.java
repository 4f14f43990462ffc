/*
 * Declares the read and write operations on stored search history: single and bulk writes,
 * clearing everything, lookup by search info id, and an observable list filtered by search type.
 */
package com.galvonex.room.search;

import androidx.lifecycle.LiveData;

import java.io.IOException;
import java.util.List;

public interface SearchHistoryDao {

    void insert(SearchHistory searchHistory) throws IOException;

    void deleteAll();

    void update(SearchHistory searchHistory) throws IOException;

    void delete(SearchHistory searchHistory) throws IOException;

    LiveData<List<SearchHistory>> getByTypes(List<Integer> searchTypes);

    void deleteList(List<SearchHistory> searchHistory) throws IOException;

    SearchHistory findBySearchInfoId(String id) throws IOException;
}
