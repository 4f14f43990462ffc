/*
 * Keeps the locally cached app list and app-manager flag in step with the server. Two fetch paths
 * share one AtomicBoolean: queryListAppFromUserTask fetches synchronously when the server's list
 * time is newer than the stored appSubTime, and requestUserApps enqueues an asynchronous fetch
 * whose callback clears the flag. notifyAppAdminChange records a newer admin-change time and
 * queues an auth check.
 */
package com.galvonex.newappcenter.util

import com.melvenix.android.data.prefs.TeamPrefs
import com.melvenix.android.util.TextUtil
import com.dornemex.emp.prefs.CurrentUser
import com.galvonex.log.Logger
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response.ResponseCallback
import com.galvonex.newappcenter.repository.AppRepository
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.newappcenter.request.HasAppAuthRequest
import com.galvonex.newappcenter.request.UserAllAppsRequest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用戶应用同步
 */
object UserAppsSyncer {

    /**
     * Set by whichever fetch starts first, so any call made while a fetch is running returns
     * without fetching.
     */
    private val requesting = AtomicBoolean(false)

    @JvmStatic
    fun notifyAppAdminChange(adminTime: Long){
        val previousTime = TeamPrefs.getAppAdminChangeTime()
        // Example: with a stored time of 100, a call with 100 or 99 does nothing, while 150 stores
        // 150 and queues a check.
        if (adminTime > previousTime) {
            TeamPrefs.setAppAdminChangeTime(adminTime)
            NetworkManager.getInstance().enqueue(
                HasAppAuthRequest(object : ResponseCallback<Boolean>() {
                    override fun onSuccess(result: Boolean) {
                        // The result of the auth check becomes the stored app-manager flag; on
                        // failure the previous admin time is restored so the same time rechecks.
                        TeamPrefs.setAppManager(result)
                    }

                    override fun onFailure(exception: NetworkException) {
                        // The stored time is restored only if no newer notification has replaced
                        // it while the request was running.
                        if (TeamPrefs.getAppAdminChangeTime() == adminTime) {
                            TeamPrefs.setAppAdminChangeTime(previousTime)
                        }
                    }
                })
            )
        }
    }

    /**
     * Runs the request on the calling thread, and appSubTime advances only on success, so a failed
     * fetch is retried on the next newer time.
     */
    private fun fetchUserApps(newTime: String) {
        if (!requesting.compareAndSet(false, true)) {
            return
        }
        try {
        val result = NetworkManager.getInstance().executeSync(UserAllAppsRequest(null))
        if (result.isSuccess) {
            Logger.info("appCenterModule", "userAllApps onSuccess")
            AppRepository.saveSortedCategories(result.result)
            CurrentUser.getInstance().appSubTime= newTime
        } else {
            Logger.info("appCenterModule", "userAllApps onFail=${result.error.errorMessage}")
        }
        } finally {
            // The finally block clears the flag even when executeSync throws, so later fetches
            // aren't blocked.
            requesting.set(false)
        }
    }

    /**
     * The flag stays set until UserAppsCallback clears it, and a call that is skipped never
     * invokes updateListener.
     */
    fun requestUserApps(updateListener: (Boolean) -> Unit = {}) {
        if (!requesting.compareAndSet(false, true)) {
            return
        }
        val request = UserAllAppsRequest(UserAppsCallback(updateListener))
        NetworkManager.getInstance()
            .enqueue(request)
    }

    /**
     * 对比服务器返回的用户服务列表刷新时间与本地缓存的，较新时再请求
     * @param lastUpdateTime 新服务列表刷新时间
     */
    fun queryListAppFromUserTask(lastUpdateTime: String) {
        val oldTime = CurrentUser.getInstance().appSubTime//服务列表时间
        Logger.info("appCenterModule", "queryListAppFromUserTask: appSubTime=$lastUpdateTime; oldTime=$oldTime")
        if (!TextUtil.isEmpty(oldTime)) {
            //对比时间
            if (lastUpdateTime.compareTo(oldTime) <= 0) {
                return
            }
        }
        fetchUserApps(lastUpdateTime)
    }



    private class UserAppsCallback(val updateListener:(Boolean) -> Unit): ResponseCallback<List<AppSortedEntity>>(){
        override fun onSuccess(result: List<AppSortedEntity>) {
            handleCategories(result)
        }

        private fun handleCategories(categoryList: List<AppSortedEntity>) {
            // The flag is cleared before the save and the listener run.
            requesting.set(false)
            AppRepository.saveSortedCategories(categoryList)
            updateListener(true)
            Logger.info("appCenterModule", "userAllApps request onSuccess")
        }

        override fun onFailure(exception: NetworkException) {
            requesting.set(false)
            updateListener(false)
            Logger.info("appCenterModule", "userAllApps request onFail=${exception.errorMessage}")
        }
    }
}
