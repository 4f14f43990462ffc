/*
 * Loads and saves which users can see an app (its open scope) through network requests, and
 * publishes the loaded scope through LiveData. loadAppScope fetches the scope, and for scope types
 * 2..6 it runs three lookups one after another: persons, then orgs, then role tags. It fills the
 * entity's detail lists before posting it. saveScope rejects an empty custom scope, sends the ids
 * as comma-joined strings, and on success can go on to openApp through SetAuthCallback. The nested
 * callbacks turn network results into the caller's lambdas, and lookup failures become empty lists
 * so the load chain still completes.
 */
package com.galvonex.newappcenter.ui.detail.scope

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.ToastUtils2
import com.dornemex.eas.eclite.model.Me
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.appcenter.AppCenterR
import com.galvonex.app.context.AppContextHolder
import com.galvonex.networksdk.exception.NetworkException
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.networksdk.network.Response.ResponseCallback
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.data.CompanyRoleTagInfo
import com.galvonex.newappcenter.data.OrgDetail
import com.galvonex.newappcenter.request.GetCompanyRoleTagByTokenReq
import com.galvonex.newappcenter.request.GetOpenAppAuthRequest
import com.galvonex.newappcenter.request.GetOrgDetailRequest
import com.galvonex.newappcenter.request.OpenAppRequest
import com.galvonex.newappcenter.request.SetOpenAppAuthRequest
import com.galvonex.service.appmodule.AppModuleServiceFacade
import com.galvonex.utils.RxThreads

class AppScopeViewModel : ViewModel() {

    /**
     * Written only by loadAppScope, once any detail lookups have finished; read through
     * getPermissionLiveData.
     */
    private val permissionLiveData = MutableLiveData<AppPermissionEntity>()

    /**
     * 保存设置
     * @param reload 是否需要重新自动开启应用
     */
    fun saveScope(
        appId: String,
        appScopeEntity: AppPermissionEntity,
        reload: Boolean,
        callBack: (Boolean, String) -> Unit
    ) {
        // For open type 6, at least one resolved person, org or role must be present; otherwise
        // the caller gets false plus a hint string and no request is sent.
        if (appScopeEntity.openType == 6
            && appScopeEntity.personList.isEmpty()
            && appScopeEntity.orgList.isEmpty()
            && appScopeEntity.roleList.isEmpty()
        ) {
            callBack(false, ResourceUtils.getString(AppCenterR.StringRes.m_appcenter_manage_scope_custom_empty_hint))
            return
        }

        // The callback receives this model and appId so that a successful save with reload set can
        // go straight on to openApp with the same caller callback.
        SetOpenAppAuthRequest(
            SetAuthCallback(
                reload,
                this,
                appId,
                callBack
            )
        ).also {
            it.setEId(Me.get().open_eid)

            it.setAppId(appId)
            it.setOpenType("${appScopeEntity.openType}")
            // Ids are comma-joined, so ["a", "b"] is sent as "a,b"; an empty id list sends an
            // empty string rather than leaving the field unset.
            if (appScopeEntity.personIds.isNotEmpty()) {
                it.setPersonIds(appScopeEntity.personIds.joinToString(","))
            } else {
                it.setPersonIds("")
            }
            if (appScopeEntity.orgIds.isNotEmpty()) {
                it.setOrgIds(appScopeEntity.orgIds.joinToString(","))
            } else {
                it.setOrgIds("")
            }
            if (appScopeEntity.roleIds.isNotEmpty()) {
                it.setRoleIds(appScopeEntity.roleIds.joinToString(","))
            } else {
                it.setRoleIds("")
            }

            // These two values are sent unchanged on every save, whatever the scope.
            it.setState(0)
            it.setAuto(1)

            NetworkManager.getInstance().execute(it)

        }
    }

    /**
     * Reports through OpenAppCallback: true with an empty message on success, or false with the
     * server's error message on failure.
     */
    fun openApp(
        appId: String,
        callBack: (Boolean, String) -> Unit
    ) {
        OpenAppRequest(
            OpenAppCallback(
                callBack
            )
        ).also {
            it.appId = appId

            NetworkManager.getInstance().execute(it)
        }
    }

    fun loadPersons(
        personIds: List<String>,
        onSuccessListener: (List<PersonDetail>) -> Unit
    ) {
        // The lookup runs inside the emitter block handed to RxThreads.subscribeAsync, which emits
        // one list and completes; the second lambda passes that list to the listener.
        RxThreads.subscribeAsync({
            it.onNext(AppModuleServiceFacade.getPersonsByIds(personIds))
            it.onComplete()
        }) {
            onSuccessListener(it)
        }
    }

    fun loadOrgs(
        orgIds: List<String>,
        onSuccessListener: (List<OrgDetail>) -> Unit
    ) {
        // OrgDetailCallback turns a failed request into an empty list, so a caller chained on this
        // listener still continues.
        GetOrgDetailRequest(
            OrgDetailCallback(
                onSuccessListener
            )
        ).also {
            it.setOrgIds(orgIds)
            NetworkManager.getInstance().execute(it)
        }
    }

    fun getPermissionLiveData(): LiveData<AppPermissionEntity> = permissionLiveData

    fun loadRoleTags(
        roleIds: List<String>,
        onSuccessListener: (List<CompanyRoleTagInfo>) -> Unit
    ) {
        // No ids are sent with this request; RoleTagCallback narrows the returned tags to roleIds.
        GetCompanyRoleTagByTokenReq(
            RoleTagCallback(
                onSuccessListener,
                roleIds
            )
        ).also {
            NetworkManager.getInstance().execute(it)
        }
    }

    fun loadAppScope(appId: String) {
        GetOpenAppAuthRequest(
            object : ResponseCallback<AppPermissionEntity>() {
                override fun onSuccess(appRangeEntity: AppPermissionEntity) {
                    // Scope types 2..6 carry member ids whose details are loaded before publishing
                    if (appRangeEntity.openType != 1 && appRangeEntity.openType in 2..6) {
                        // Each lookup starts only when the previous listener fires, and the entity
                        // is published once, after the role tags arrive. Failed org or role
                        // lookups deliver empty lists, so the entity is still published with those
                        // lists empty.
                        loadPersons(appRangeEntity.personIds) { personDetails ->
                            loadOrgs(appRangeEntity.orgIds) { orgDetails ->
                                loadRoleTags(appRangeEntity.roleIds) { roleTags ->
                                    appRangeEntity.apply {
                                        this.personList = personDetails
                                        this.orgList = orgDetails
                                        this.roleList = roleTags
                                    }
                                    permissionLiveData.value = appRangeEntity
                                }
                            }
                        }
                    } else {
                        // Any other type, for example 1, is published as received and its detail
                        // lists are left unchanged.
                        permissionLiveData.value = appRangeEntity
                    }
                }

                override fun onError(exception: NetworkException) {
                    // Failures are shown as a toast; the scope stays unpublished
                    ToastUtils2.showToast(AppContextHolder.getAppContext(), exception.errorMessage)
                }
            }).also {
            it.appId = appId
            NetworkManager.getInstance().execute(it)
        }
    }

    /**
     * Keeps only the returned tags whose id appears in roleIds, in server order. For example, tags
     * a, b, c with roleIds [c, a] give [a, c]. A null or empty response gives an empty list, and
     * an error gives an empty list plus a toast.
     */
    class RoleTagCallback(
        private val onSuccessListener: (List<CompanyRoleTagInfo>) -> Unit,
        private val roleIds: List<String>
    ) : ResponseCallback<List<CompanyRoleTagInfo>>() {
        override fun onError(exception: NetworkException) {
            onSuccessListener(emptyList())
            ToastUtils2.showToast(AppContextHolder.getAppContext(), exception.errorMessage)
        }

        override fun onSuccess(list: List<CompanyRoleTagInfo>?) {
            if (list.isNullOrEmpty()) {
                onSuccessListener(emptyList())
                return
            }
            onSuccessListener(
                list.filter {
                    roleIds.contains(it.id)
                }
            )
        }
    }

    class OrgDetailCallback(
        private val onSuccessListener: (List<OrgDetail>) -> Unit
    ) : ResponseCallback<List<OrgDetail>>() {
        override fun onError(exception: NetworkException) {
            onSuccessListener(emptyList())
            ToastUtils2.showToast(AppContextHolder.getAppContext(), exception.errorMessage)
        }

        /**
         * The server list is passed on unchanged, with no filtering against the requested ids.
         */
        override fun onSuccess(orgDetailList: List<OrgDetail>) {
            onSuccessListener(orgDetailList)
        }
    }

    class OpenAppCallback(
        private val callBack: (Boolean, String) -> Unit
    ) : ResponseCallback<Void?>() {
        /**
         * Passing the server's error message lets saveScope's caller show the same failure text
         * when this call is chained from SetAuthCallback.
         */
        override fun onError(exception: NetworkException) {
            callBack(false, exception.errorMessage)
        }

        override fun onSuccess(aVoid: Void?) {
            callBack(true, "")
        }

    }

    /**
     * Chains the save to an optional open. If the save fails, openApp is never called. If the save
     * succeeds and reload is set, the caller's callback reports the result of opening the app
     * instead of the save.
     */
    class SetAuthCallback(
        private val reload: Boolean,
        private val model: AppScopeViewModel,
        private val appId: String,
        private val callBack: (Boolean, String) -> Unit
    ) : ResponseCallback<Void?>() {
        override fun onError(exception: NetworkException) {
            callBack(false, exception.errorMessage)
        }

        override fun onSuccess(aVoid: Void?) {
            if (reload) {
                model.openApp(appId, callBack)
            } else {
                callBack(true, "")
            }
        }
    }
}
