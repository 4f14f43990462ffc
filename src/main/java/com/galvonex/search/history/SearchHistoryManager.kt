/*
 * Stores and deletes search history rows through the Room search DAO. Each write is wrapped in an
 * RxJava Completable or Observable, so the work runs only when a caller subscribes, on whichever
 * thread that subscription uses. Recording is an upsert keyed by the id that SearchInfo derives
 * from the keyword, so repeating a search refreshes one row instead of adding another.
 * getHistoryByTypes is the one member that calls the DAO directly rather than deferring the call.
 */
package com.galvonex.search.history

import android.text.TextUtils
import com.galvonex.room.base.RoomManager
import com.galvonex.room.search.SearchHistory
import com.galvonex.search.entity.SearchInfo
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

/**
 * 搜索历史记录管理类
 */
object SearchHistoryManager {

    /**
     * 记录一次搜索
     */
    private fun saveSearchHistory(searchInfo: SearchInfo, keyWord: String) {
        val searchInfoId = searchInfo.getSearchInfoId(keyWord)
        // With no id nothing is saved, and the Completable still completes normally.
        if (TextUtils.isEmpty(searchInfoId)) {
            return
        }
        var historyDaoFindBySearchInfoId = RoomManager.getSearchDao().findBySearchInfoId(searchInfoId)
        if (historyDaoFindBySearchInfoId == null) {
            historyDaoFindBySearchInfoId = SearchHistory(
                    null, keyWord,
                    System.currentTimeMillis(),
                    searchInfo.searchType,
                    searchInfoId,
                    searchInfo)
            RoomManager.getSearchDao().insert(historyDaoFindBySearchInfoId)
        } else {
            // The latest keyword and SearchInfo overwrite the stored ones, together with the time.
            historyDaoFindBySearchInfoId.updateTime = System.currentTimeMillis()
            historyDaoFindBySearchInfoId.keyWord = keyWord
            historyDaoFindBySearchInfoId.searchInfo = searchInfo
            RoomManager.getSearchDao().update(historyDaoFindBySearchInfoId)
        }
    }

    private fun clearHistoryTable(e: ObservableEmitter<Int>) {
        RoomManager.getSearchDao().deleteAll()
        // The emitted -1 is a fixed marker, not a count of removed rows.
        e.onNext(-1)
        e.onComplete()
    }

    private fun deleteHistoriesInEmitter(list: List<SearchHistory>, e: ObservableEmitter<Int>) {
        RoomManager.getSearchDao().deleteList(list)
        e.onNext(-1)
        e.onComplete()
    }

    private fun deleteHistory(searchHistory: SearchHistory) {
        RoomManager.getSearchDao().delete(searchHistory)
    }

    private fun deleteHistoriesNow(list: List<SearchHistory>) {
        RoomManager.getSearchDao().deleteList(list)
    }

    fun recordSearch(keyWord: String, searchInfo: SearchInfo) = Completable.fromAction {
        saveSearchHistory(searchInfo, keyWord)
    }

    fun clearAll() = Observable.create<Int> {
        clearHistoryTable(it)
    }

    fun removeHistory(searchHistory: SearchHistory) = Completable.fromAction {
        deleteHistory(searchHistory)
    }

    /**
     * getByTypes is called at the moment this method runs, not on a later subscription.
     */
    fun getHistoryByTypes(searchTypes: List<Int>) = RoomManager.getSearchDao()
            .getByTypes(searchTypes)

    fun deleteHistoriesObservable(list: List<SearchHistory>) = Observable.create<Int> {
        deleteHistoriesInEmitter(list, it)
    }

    /**
     * Performs the same deletion as deleteHistoriesObservable but signals only completion, with no
     * value.
     */
    fun deleteHistoriesCompletable(list: List<SearchHistory>) = Completable.fromAction {
        deleteHistoriesNow(list)
    }

}
