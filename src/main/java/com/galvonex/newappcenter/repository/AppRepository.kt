/*
 * Wraps the app-center Room DAO for reading and writing AppEntity rows. Reads return directly from
 * the DAO. clearApps, saveApp and saveSortedCategories move their work onto the RxJava io
 * scheduler and return at once, while saveApps writes on the caller's thread.
 */
package com.galvonex.newappcenter.repository

import androidx.lifecycle.LiveData
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.room.appcenter.AppEntity
import com.galvonex.room.base.RoomManager
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

object AppRepository {

    @JvmStatic
    fun getAppById(appId: String): AppEntity? =
            RoomManager.getAppCenterDao().findById(appId)

    fun getAppList(): LiveData<List<AppEntity>> = RoomManager.getAppCenterDao().getAllApps()

    /**
     * 清空应用
     */
    fun clearApps() {
        // Fire-and-forget: the caller never observes when the delete finishes or whether it fails.
        Completable.fromAction {
            clearAppsDatabase()
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 清空应用数据库
     */
    private fun clearAppsDatabase() {
        RoomManager.getAppCenterDao().deleteAll()
    }

    /**
     * 保存应用
     */
    fun saveApps(appList: List<AppEntity>) {
        RoomManager.getAppCenterDao().insertAll(appList)
    }

    fun saveSortedCategories(appCategoryList: List<AppSortedEntity>) {
        // Flattens every category's apps into one list and writes it on the io thread.
        Flowable.just(appCategoryList)
                .subscribeOn(Schedulers.io())
                .subscribe {
                    saveSortedApps(appCategoryList, it)
                }
    }

    /**
     * 保存排序后的应用
     */
    private fun saveSortedApps(appCategoryList: List<AppSortedEntity>, list: List<AppSortedEntity>) {
        val appList = ArrayList<AppEntity>()
        appCategoryList.forEach {
            appList.addAll(it.apps)
        }
        saveApps(appList)
    }

    /**
     * 保存应用
     */
    fun saveApp(appEntity: AppEntity) {
        Completable.fromAction {
            saveAppKeepingMeta(appEntity)
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * 保存应用，并保留server返回数据以外的元数据
     */
    private fun saveAppKeepingMeta(appEntity: AppEntity) {
        // If a row with this appId exists, its category fields, sequence fields and hidden flag
        // overwrite the incoming entity's, so the stored grouping, order and visibility survive.
        // If no row exists, the entity is written as given.
        RoomManager.getAppCenterDao().findById(appEntity.appId)?.let {
            appEntity.apply {
                // 保持内部的元数据
                categoryName = it.categoryName
                categoryId = it.categoryId
                gseq = it.gseq
                seq = it.seq
                cseq = it.cseq
                hidden = it.hidden
            }
        }
        // 更新
        RoomManager.getAppCenterDao().insert(appEntity)
    }
}
