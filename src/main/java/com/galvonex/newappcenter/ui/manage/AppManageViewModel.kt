/*
 * Runs a keyword search for managed apps and exposes the result as LiveData. search builds a
 * SearchManageAppRequest and hands it to the NetworkManager singleton. The request's callback
 * writes the returned list into manageAppsData, or on error writes an empty list and shows a
 * toast. Observers of manageApps then see each reply in the order it arrives.
 */
package com.galvonex.newappcenter.ui.manage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvenix.android.util.ToastUtils2
import com.galvonex.app.context.AppContextHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.request.SearchManageAppRequest
import com.galvonex.room.appcenter.AppEntity

class AppManageViewModel : ViewModel() {
    private val manageAppsData: MutableLiveData<List<AppEntity>> = MutableLiveData()

    val manageApps: LiveData<List<AppEntity>>
        get() = manageAppsData

    fun search(keyword: String) {
        val request = SearchManageAppRequest(object : Response.ResponseCallback<List<AppEntity>>() {
            override fun onError(exception: NetworkException) {
                manageAppsData.value = listOf()
                ToastUtils2.show(AppContextHolder.getApplication(), exception.errorMessage)
            }

            override fun onSuccess(response: List<AppEntity>?) {
                handleApps(response as List<AppEntity>)
            }

            protected fun handleApps(apps: List<AppEntity>) {
                manageAppsData.value = apps
            }

        })
        // The keyword is set after the callback is built but before send, so the request carries
        // it when it goes out.
        request.keyword = keyword
        NetworkManager.getInstance().send(request)
    }
}
