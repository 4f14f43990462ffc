/*
 * Runs keyword searches for the app search screen and publishes each accepted result through
 * searchApps. Each call stamps its request with a new value of searchGeneration. The callback
 * compares that stamp with the counter before writing, so only the latest search updates the data.
 * An error in that search posts an empty list and shows its message as a toast.
 */
package com.galvonex.newappcenter.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvenix.android.util.ToastUtils2
import com.galvonex.app.context.AppContextHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.request.SearchAppRequest
import com.galvonex.room.appcenter.AppEntity

class AppSearchViewModel : ViewModel() {
    private val searchAppsData: MutableLiveData<List<AppEntity>> = MutableLiveData()

    /**
     * Incremented on each search, e.g. search("a") gets 1 and search("ab") gets 2, so a late reply
     * for "a" sees 1 != 2 and is dropped.
     */
    private var searchGeneration = 0

    val searchApps: LiveData<List<AppEntity>>
        get() = searchAppsData

    fun search(keyword: String) {
        // Requests are never cancelled; replies for anything but the latest search are ignored.
        val generation = ++searchGeneration
        val request = SearchAppRequest(object : Response.ResponseCallback<List<AppEntity>>() {
            override fun onError(exception: NetworkException) {
                if (generation != searchGeneration) return
                searchAppsData.value = listOf()
                ToastUtils2.show(AppContextHolder.getApplication(), exception.errorMessage)
            }

            override fun onSuccess(response: List<AppEntity>?) {
                if (generation != searchGeneration) return
                handleApps(response as List<AppEntity>)
            }

            protected fun handleApps(apps: List<AppEntity>) {
                searchAppsData.value = apps
            }

        })
        request.keyword = keyword
        NetworkManager.getInstance().send(request)
    }
}
