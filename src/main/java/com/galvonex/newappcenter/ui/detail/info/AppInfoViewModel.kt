/*
 * Loads one app's details over the network and publishes the result as LiveData. requestAppInfo
 * enqueues a GetAppInfoRequest, and the callback writes either the entity or null.
 */
package com.galvonex.newappcenter.ui.detail.info

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.request.GetAppInfoRequest
import com.galvonex.room.appcenter.AppEntity

class AppInfoViewModel : ViewModel() {
    /**
     * 应用信息
     */
    private val appEntityLiveData = MutableLiveData<AppEntity>()

    /**
     * Exposed as read-only LiveData so only this class can post values.
     */
    fun getAppEntityLiveData(): LiveData<AppEntity> = appEntityLiveData

    /**
     * 获取应用详情
     */
    fun requestAppInfo(appId: String) {
        GetAppInfoRequest(appId, object : Response.ResponseCallback<AppEntity>() {
            override fun onSuccess(appEntity: AppEntity) {
                appEntityLiveData.value = appEntity
            }

            override fun onFail(exception: NetworkException) {
                // Failure publishes null rather than leaving the old value, so observers are told
                // the request ended.
                appEntityLiveData.value = null
            }
        }).run {
            NetworkManager.getInstance().enqueue(this)
        }
    }


}
