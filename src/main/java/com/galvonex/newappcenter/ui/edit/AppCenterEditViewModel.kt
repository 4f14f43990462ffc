/*
 * Holds the category list for the edit screen and a baseline of app ids used to detect unsaved
 * edits. loadCategories fetches the categories over the network, records the baseline from them
 * and then publishes the list, or null on error. saveOrder sends a new order and reports the
 * outcome through a Boolean callback. updateAppLists and hasChanges flatten the categories the
 * same way, so only the flattened order of ids and their hidden flags are compared.
 */
package com.galvonex.newappcenter.ui.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvenix.android.util.ToastUtils2
import com.galvonex.app.context.AppContextHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response
import com.galvonex.newappcenter.data.AppSortedEntity
import com.galvonex.newappcenter.request.SaveUserOrderRequest
import com.galvonex.newappcenter.request.UserSettingAppsRequest
import com.galvonex.room.appcenter.AppEntity

class AppCenterEditViewModel : ViewModel() {

    private val _categories = MutableLiveData<List<AppSortedEntity>>()
    val categories: LiveData<List<AppSortedEntity>>
        get() = _categories

    /**
     * Visible app ids in flattened category order; together with hiddenApps it forms the baseline
     * that hasChanges compares against.
     */
    private var apps: ArrayList<String> = arrayListOf() //记录排序应用的顺序，比较是否有所改动
    private var hiddenApps: ArrayList<String> = arrayListOf() //记录隐藏应用的顺序，比较是否有所改动

    fun loadCategories() {
        NetworkManager.getInstance().send(
            UserSettingAppsRequest(object : Response.ResponseCallback<List<AppSortedEntity>>() {
                override fun onSuccess(categoryList: List<AppSortedEntity>) {
                    // The baseline is recorded before the value is published, so any edit check
                    // made after the screen fills has a matching baseline.
                    updateAppLists(categoryList)
                    _categories.value = categoryList
                }

                override fun onError(exception: NetworkException) {
                    // Null tells the observer the load failed, so it only dismisses its loading
                    // dialog.
                    _categories.value = null
                    ToastUtils2.show(
                        AppContextHolder.getApplication(),
                        exception.errorMessage
                    )
                }
            }
            )
        )
    }

    fun saveOrder(appCategoryList: List<AppSortedEntity>, onSaveSuccessListener: (Boolean) -> Unit) {
        val request = SaveUserOrderRequest(saveOrderCallback(onSaveSuccessListener))
        // The request carries the whole list; saveOrderCallback turns its success or error into
        // true or false.
        request.setOrderData(appCategoryList)
        NetworkManager.getInstance().send(request)
    }

    fun updateAppLists(appCategoryList: List<AppSortedEntity>) {
        // Fresh lists replace the old baseline rather than being appended to.
        apps = arrayListOf()
        hiddenApps = arrayListOf()
        for (category in appCategoryList) {
            for (it in category.apps as List<AppEntity>) {
                if (it.hidden) {
                    hiddenApps.add(it.appId)
                } else {
                    apps.add(it.appId)
                }
            }
        }
    }

    fun hasChanges(newAppCategoryList: List<AppSortedEntity>): Boolean {
        val newApps = arrayListOf<String>()
        val newHiddenApps = arrayListOf<String>()
        for (category in newAppCategoryList) {
            for (it in category.apps as List<AppEntity>) {
                if (it.hidden) {
                    newHiddenApps.add(it.appId)
                } else {
                    newApps.add(it.appId)
                }
            }
        }
        // The lists are compared element by element in order, so [a, b] against [b, a] counts as a
        // change. Category boundaries are not recorded, so moving an app into the next category
        // while keeping its flattened position does not count.
        return apps != newApps || hiddenApps != newHiddenApps
    }

    private class saveOrderCallback(val onSaveSuccessListener: (Boolean) -> Unit) :
        Response.ResponseCallback<Void>() {
        override fun onSuccess(v: Void?) {
            onSaveSuccessListener(true)
        }

        override fun onError(exception: NetworkException) {
            // The listener receives false before the error message is shown as a toast.
            onSaveSuccessListener(false)
            ToastUtils2.show(AppContextHolder.getApplication(), exception.errorMessage)
        }
    }
}
