/*
 * Turns the cached app list from AppRepository into category groups for the home screen, and
 * offers a server check of app permission. A MediatorLiveData sorts the list again whenever the
 * repository emits, but it skips empty lists. sortApps groups apps by category, orders the groups
 * with AppSortedEntity's own ordering and puts a section of up to eight self-owned apps first.
 * checkHasAppAuth sends a HasAppAuthRequest whose callback turns any network failure into false.
 */
package com.galvonex.newappcenter.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import com.galvonex.log.Logger
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.repository.AppRepository
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.newappcenter.request.HasAppAuthRequest
import com.galvonex.room.appcenter.AppEntity

class AppCenterViewModel : ViewModel() {

    private val sortedApps = MediatorLiveData<List<AppSortedEntity>>()

    init {
        sortedApps.addSource(AppRepository.getAppList()) {
            Logger.f("appCenterModule", "apps cache onChanged. list size=${it.size}")
            // An empty emission leaves the previous grouping in place, or no value at all if
            // nothing non-empty has arrived yet.
            if (it.isNotEmpty()) {
                sortedApps.value = sortApps(it)
            }
        }
    }

    fun getSortedApps(): LiveData<List<AppSortedEntity>> {
        return sortedApps
    }

    /**
     * 检查应用权限并回调是否有权限
     */
    fun checkHasAppAuth(callback: (Boolean) -> Unit) {
        val request = HasAppAuthRequest(CheckAuthCallback(callback))
        NetworkManager.getInstance().send(request)
    }

    /**
     * 排序(fIsSelf 为 1 的应用排在最前面、其余的按分类排序)
     */
    fun sortApps(apps: List<AppEntity>): List<AppSortedEntity> {
        val myAppList = ArrayList<AppEntity>()
        // Keyed by a nullable categoryId, so apps without a category share one group.
        // LinkedHashMap keeps first-seen order, and the stable sort below keeps that order among
        // groups that compare equal.
        val appMap = LinkedHashMap<Long?, ArrayList<AppEntity>>()
        apps.forEach { app ->
            if (app.FIsSelf == 1) {
                myAppList.add(app)
            }
            val appList = appMap.getOrPut(app.categoryId) {
                ArrayList()
            }
            appList.add(app)
        }
        val categoryList: ArrayList<AppSortedEntity> = ArrayList<AppSortedEntity>().apply {
            appMap.forEach { (_, appList) ->
                val firstApp = appList.first()
                add(
                    AppSortedEntity(
                        apps = appList,
                        categoryName = firstApp.categoryName,
                        categoryId = firstApp.categoryId,
                        seq = firstApp.cseq,
                        size = appList.size
                    )
                )
            }
        }.apply {
            // Uses AppSortedEntity's natural ordering, so that type must be Comparable.
            sort()
        }
        // Self apps also stay in their own category group. The front section gets a new list of
        // the first eight by descending id, with category id 0.
        if (myAppList.isNotEmpty()) {
            if (myAppList.size > 1) {
                myAppList.sortWith(SortComparator())
            }
            // 我的应用放到第一位
            categoryList.add(
                0, AppSortedEntity(
                    apps = ArrayList(myAppList.take(8)),
                    categoryName = "最近上架",
                    categoryId = 0
                )
            )
        }
        Logger.f("appCenterModule", "appsSort success categroySize=${categoryList.size}")
        return categoryList
    }


    class CheckAuthCallback(private val callback: (Boolean) -> Unit) :
        Response.ResponseCallback<Boolean>() {
        override fun onSuccess(result: Boolean) {
            callback(result)
        }

        /**
         * Failures report no permission to the callback, so callers always get an answer.
         */
        override fun onFail(exception: NetworkException) {
            callback(false)
        }
    }

    /**
     * Orders by appId read as a number, highest first. compareValues puts null lowest, so ids that
     * are not numbers go last: "12", "x", "9" sort as 12, 9, x.
     */
    class SortComparator : Comparator<AppEntity> {
        override fun compare(o1: AppEntity, o2: AppEntity) =
            compareValues(o2.appId.toLongOrNull(), o1.appId.toLongOrNull())
    }
}
