/*
 * Lets the user edit which persons, departments and roles an app is granted to, then saves that
 * scope through AppScopeViewModel. The AppPermissionEntity arrives serialized in the launch intent
 * or, when absent, from the view model's live data after loadAppScope. initView then binds it to
 * CustomAllowedListView and keeps a copy in originalEntity. The three add buttons open pickers
 * whose results replace the matching id and detail lists on the same entity and re-bind the list.
 * Saving finishes with RESULT_OK on success, and back compares the entity with the copy to warn
 * about unsaved edits.
 */
package com.galvonex.newappcenter.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.melvenix.android.ui.SwipeBackActivity
import com.melvenix.android.util.ProgressDialogHolder
import com.melvenix.android.util.ResourceUtils
import com.melvenix.android.util.BusProvider
import com.melvenix.android.util.ObjectHolder2
import com.melvenix.android.util.ToastUtils2
import com.dornemex.eas.eclite.model.OrgInfo
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.appcenter.R
import com.galvonex.framework.router.Router
import com.galvonex.framework.router.RouterResultCallback
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.data.CompanyRoleTagInfo
import com.galvonex.newappcenter.data.OrgDetail
import com.galvonex.newappcenter.data.RoleInfo2
import com.galvonex.newappcenter.itemtype.ItemType
import com.galvonex.newappcenter.ui.detail.scope.AppScopeViewModel
import com.galvonex.newappcenter.view.CustomAllowedListView
import com.galvonex.service.appmodule.AppModuleServiceFacade
import com.galvonex.utils.dialog.DialogUtils
import java.util.ArrayList

/**
 * description ：应用授权信息
 */
class AppModifyScopeActivity : SwipeBackActivity() {
    lateinit var appId: String
    lateinit var appName: String
    /**
     * Edited in place by every picker result, so it always holds the current unsaved scope that
     * saveScope receives.
     */
    private var permissionEntity: AppPermissionEntity? = null
    /**
     * Read from the "extra_app_open_app" extra; it is passed to saveScope and, after a successful
     * save, decides whether ItemType(1) is posted on the bus.
     */
    private var openApp = false
    /**
     * Taken from copy() once the entity is bound; onBackPressed compares the two with !=, so the
     * comparison uses the entity's equals.
     */
    private var originalEntity: AppPermissionEntity? = null

    private val appScopeModel: AppScopeViewModel by lazy {
        ViewModelProvider(this).get(AppScopeViewModel::class.java)
    }

    private lateinit var allowedList: CustomAllowedListView

    /**
     * Requires permissionEntity to be non-null; onCreate calls it directly when the intent carried
     * an entity, otherwise from the live data observer.
     */
    private fun initView() {
        allowedList = findViewById(R.id.allowed_list)!!
        allowedList.setEditMode(true)
        allowedList.setAddPersonClickListener { addPerson() }
        allowedList.setAddOrgClickListener { addOrg() }
        allowedList.setAddRoleClickListener { addRole() }
        allowedList.setData(permissionEntity!!)
        // The copy is taken after the first bind, so only edits made after this point count as
        // changes for onBackPressed.
        originalEntity = permissionEntity?.copy()
    }


    override fun initTitleBar() {
        super.initTitleBar()
        titleBar.setTitleBgColorAndStyle(R.color.bg2, true, true)
        titleBar.setRightBtnText(R.string.m_appcenter_save)
        // The progress dialog is dismissed in the callback whether or not the save worked; on
        // failure the message is toasted and the screen stays open.
        titleBar.setTopRightClickListener(View.OnClickListener {
            ProgressDialogHolder.getInstance().show(this, ResourceUtils.getString(R.string.app_center_1))
            appScopeModel.saveScope(appId, permissionEntity!!,openApp) { success, msg ->
                ProgressDialogHolder.getInstance().dismiss()
                if (success) {
                    if(openApp){
                        BusProvider.getBus().postOnMain(ItemType(1))
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    ToastUtils2.show(this, msg)
                }
            }
        })
        titleBar.setTopLeftClickListener(View.OnClickListener { onBackPressed() })
    }

    fun setPermissionEntity(permissionEntity: AppPermissionEntity?) {
        this.permissionEntity = permissionEntity
    }

    fun getPermissionEntity(): AppPermissionEntity? {
        return permissionEntity
    }

    fun isOpenApp(): Boolean {
        return openApp
    }

    fun setOpenApp(openApp: Boolean) {
        this.openApp = openApp
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.m_appcenter_act_app_modify_permissions)
        initActionBar(this)
        convertActivityFromTranslucent(this)
        setStatusBarColor(R.color.bg2)
        readIntentExtras()
        // Without an entity in the extras, the view is built only once the view model publishes
        // one for appId; with one, it is built at once.
        if (permissionEntity == null) {
            appScopeModel.getPermissionLiveData().observe(this) {
                permissionEntity = it
                initView()
            }
            appScopeModel.loadAppScope(appId)
        } else {
            initView()
        }
    }


    /**
     * Missing string extras default to empty, and an empty appId finishes the activity; finish()
     * does not return from onCreate, which still goes on to load or bind.
     */
    private fun readIntentExtras() {
        intent.extras?.let {
            setPermissionEntity(it.getSerializable("extra_app_permission_detail") as? AppPermissionEntity)
            setOpenApp(it.getBoolean("extra_app_open_app", false))
            it.getString("extra_appId", "").let { appId = it }
            it.getString("extra_appName", "").let { appName = it }
        }
        if (appId.isEmpty()) {
            finish()
        }
        titleBar.setTopTitle(appName)
    }


    private fun addPerson() {
        // Uses request code 1; the chosen persons come back through onActivityResult, but are read
        // from ObjectHolder2 rather than from the result intent.
        AppModuleServiceFacade.getJumpProvider().openGroupSelect(this, permissionEntity?.personIds, 1)
    }


    /**
     * Opens the department picker by class name with request code 2; current orgIds are sent as
     * preselected ids only when the entity has a non-null list.
     */
    private fun addOrg() {
        val intent = Intent()
        intent.setClassName(this, "com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity")
        val selectedIds = ArrayList<String>()
        permissionEntity?.let {
            it.orgIds?.let {
                selectedIds.addAll(it)
                intent.putStringArrayListExtra("extra_whitelist_lightapp", selectedIds)

            }
        }
        intent.putExtra("is_multiple_choice", true)
        startActivityForResult(intent, 2)
    }

    /**
     * Role selection goes through the router, so its result reaches the callback below instead of
     * onActivityResult, and the callback updates and re-binds the list itself.
     */
    private fun addRole() {
        val selectedIds = ArrayList<String>()
        val data = Bundle()
        permissionEntity?.let { permissionEntity ->
            permissionEntity.roleIds?.let {
                selectedIds.addAll(it)
                data.putStringArrayList("extra_whitelist_lightapp", selectedIds)
            }
        }
        Router.open(this, "cloudhub://dredgeApp/selectRole")
                .withExtras(data)
                .navigate(object : RouterResultCallback<List<RoleInfo2>>() {
                    override fun onResult(success: Boolean, result: List<RoleInfo2>?) {
                        // A failed or null result leaves the current roles untouched; a successful
                        // one replaces both roleIds and roleList, e.g. two picked roles give two
                        // ids and two tags.
                        if (success && result != null) {
                            val roles = ArrayList<String>()
                            val roleLists = ArrayList<CompanyRoleTagInfo>()
                            result.forEach {
                                roles.add(it.roleId)
                                val roleTag = CompanyRoleTagInfo()
                                roleTag.id = it.roleId
                                roleTag.rolename = it.name
                                roleLists.add(roleTag)
                            }
                            permissionEntity!!.roleIds = roles
                            permissionEntity!!.roleList = roleLists
                            allowedList.setData(permissionEntity!!)
                        }
                    }
                })
    }

    /**
     * Reached only for RESULT_OK; each branch replaces the id list and detail list together so
     * they stay the same length.
     */
    private fun onSelectResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            2 -> {
                if (data == null) return
                // Entries that are not OrgInfo are skipped, so three results with two OrgInfo
                // items produce two org ids and two OrgDetail entries.
                val selResults = data.getSerializableExtra("department_names_list") as? List<*> ?: return
                val orgIds = ArrayList<String>()
                val orgs = ArrayList<OrgDetail>()
                selResults.forEach {
                    if (it is OrgInfo) {
                        orgIds.add(it.id)
                        val detail = OrgDetail()
                        detail.id = it.id
                        detail.name = it.name
                        orgs.add(detail)
                    }
                }
                permissionEntity!!.orgIds = orgIds
                permissionEntity!!.orgList = orgs
            }
            1 -> {
                val selResults = ObjectHolder2.getInstance().`object` as? List<*> ?: return
                // The shared holder is cleared right after reading, so a later person pick cannot
                // see this selection again.
                ObjectHolder2.getInstance().clear()
                val personIds = ArrayList<String>()
                val persons = ArrayList<PersonDetail>()
                selResults.forEach {
                    if (it is PersonDetail) {
                        personIds.add(it.id)
                        persons.add(it)
                    }
                }
                permissionEntity!!.personIds = personIds
                permissionEntity!!.personList = persons
            }
            else -> return
        }
        // Unknown request codes return earlier, so only codes 1 and 2 re-bind the list.
        allowedList.setData(permissionEntity!!)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onDiscardClick(view: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            onSelectResult(requestCode, data)
        }
    }

    override fun onBackPressed() {
        // With unsaved changes the dialog's cancel button has no listener, and the leave button
        // calls onDiscardClick, which finishes without setting a result.
        if(originalEntity!=permissionEntity){
            DialogUtils.showConfirmDialog(this,getString(R.string.m_appcenter_scope_change_no_save),getString(R.string.m_appcenter_scope_change_no_save_hint),getString(R.string.btn_dialog_cancel),null,getString(R.string.m_appcenter_edit_leave),this::onDiscardClick)
        }else{
            super.onBackPressed()
        }
    }

    companion object {

        /**
         * Uses request code 2177 for the caller's onActivityResult; a null entity makes the
         * activity load the scope itself.
         */
        fun launchActivity(activity: Activity, appId: String, appName: String, openApp: Boolean = false, entity: AppPermissionEntity?=null) {
            activity.startActivityForResult(Intent(activity, AppModifyScopeActivity::class.java).apply {
                putExtra("extra_appId", appId)
                putExtra("extra_appName", appName)
                putExtra("extra_app_permission_detail",entity)
                putExtra("extra_app_open_app", openApp)
            }, 2177)
        }

        @JvmStatic
        fun start(activity:Activity,appId: String,appName: String,openApp: Boolean) {
            launchActivity(activity,appId,appName,openApp)
        }
        @JvmStatic
        fun startSimple(activity:Activity,appId: String,appName: String){
            launchActivity(activity,appId,appName)
        }

    }

}
