/*
 * Shows and edits who may use an app. There are three modes: manager, all members, and custom.
 * Custom mode adds three lists of chosen persons, organizations and company roles. setData loads
 * an AppPermissionEntity and clicks the matching mode row, so onClick stores openType and shows or
 * hides the custom section; it then fills each list's adapter and ExpandView. The entity is shared
 * state: mode clicks write openType, and adapter delete callbacks recompute counts and id lists
 * from its object lists. setEditMode switches between an editable layout and a read-only one, and
 * the host supplies the handlers for the + icons and the change link.
 */
package com.galvonex.newappcenter.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.appcenter.R
import com.galvonex.app.context.AppContextHolder
import com.galvonex.newappcenter.adapter.AppOrgSelectedAdapter
import com.galvonex.newappcenter.adapter.AppPersonSelectedAdapter
import com.galvonex.newappcenter.adapter.AppRoleSelectedAdapter
import com.galvonex.newappcenter.data.AppPermissionEntity
import com.galvonex.newappcenter.data.CompanyRoleTagInfo
import com.galvonex.newappcenter.data.OrgDetail

/**
 * 自定义模式
 *
 */
class CustomAllowedListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Container of the three mode rows; shown only in edit mode.
     */
    private lateinit var llChoice: LinearLayout
    private lateinit var llManager: LinearLayout //负责人
    private lateinit var cbManager: RadioButton
    private lateinit var llAllMember: LinearLayout //全员
    private lateinit var cbAllMember: RadioButton
    private lateinit var llCustom: LinearLayout //自定义
    private lateinit var cbCustom: RadioButton
    private lateinit var tvCustomHint: TextView
    /**
     * Holds the person, organization and role sections; visible only while custom mode is
     * selected.
     */
    private lateinit var llCustomContent: LinearLayout
    // -- 人员 --
    private lateinit var tvPersonNone: TextView //无
    private lateinit var ivAddPerson: ImageView //+
    private lateinit var rvPerson: RecyclerView //列表
    private lateinit var expandPerson: ExpandView // X 人
    // -- 组织架构 --
    private lateinit var tvOrgNone: TextView //无
    private lateinit var ivAddOrg: ImageView //+
    private lateinit var rvOrg: RecyclerView //列表
    private lateinit var expandOrg: ExpandView // X 个
    // -- 公司角色 --
    private lateinit var tvRoleNone: TextView //无
    private lateinit var ivAddRole: ImageView //+
    private lateinit var rvRole: RecyclerView //列表
    private lateinit var expandRole: ExpandView // X 个

    /**
     * Link shown only in read-only mode; its click handler comes from setOnChangeClickListener.
     */
    private lateinit var tvScopeCustomChange: TextView //更换可见范围

    private lateinit var appPersonSelectedAdapter: AppPersonSelectedAdapter //已选人员
    private lateinit var appOrgSelectedAdapter: AppOrgSelectedAdapter //已选组织架构
    private lateinit var appRoleSelectedAdapter: AppRoleSelectedAdapter //已选公司角色


    /**
     * Shared with the caller by reference after setData, so openType and id changes made here land
     * in the caller's object.
     */
    private var appPermissionEntity: AppPermissionEntity //已选人员范围 类型-ID

    /**
     * initView must run before initListeners, because the listeners touch lateinit views and
     * adapters that would otherwise throw on access. appPermissionEntity can be assigned last
     * because the lambdas read it only when they fire.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.m_appcenter_layout_view_custom_allowed, this)
        initView()
        initListeners()
        appPermissionEntity = AppPermissionEntity()
    }

    /**
     * Row and radio button share one handler, so a tap on either selects the mode.
     */
    private fun initListeners() {
        llManager.setOnClickListener(this)
        cbManager.setOnClickListener(this)

        llAllMember.setOnClickListener(this)
        cbAllMember.setOnClickListener(this)

        llCustom.setOnClickListener(this)
        cbCustom.setOnClickListener(this)

        // 展开人
        expandPerson.setOnClickListener { onExpandPersonClick(it) }
        // After the adapter reports a deletion, the count and the id list are rebuilt from
        // personList rather than adjusted by one. This keeps personIds in step with the objects
        // still in the list.
        appPersonSelectedAdapter.onItemDeletedListener = { data ->
            //更新展开控件
            expandPerson.totalNum = appPermissionEntity.personList.size
            // 更新已选人员ID集合
            appPermissionEntity.personIds = appPermissionEntity.personList.map { it.id }
        }

        // 展开组织架构
        expandOrg.setOnClickListener { onExpandOrgClick(it) }
        appOrgSelectedAdapter.onItemDeletedListener = {
            //更新展开控件
            expandOrg.totalNum = appPermissionEntity.orgList.size
            // 更新已选组织架构ID集合
            appPermissionEntity.orgIds = appPermissionEntity.orgList.map { it.id }
        }

        // 展开公司角色
        expandRole.setOnClickListener { onExpandRoleClick(it) }
        appRoleSelectedAdapter.onItemDeletedListener = {
            //更新展开控件
            expandRole.totalNum = appPermissionEntity.roleList.size
            // 更新已选公司角色ID集合
            appPermissionEntity.roleIds = appPermissionEntity.roleList.map { it.id }
        }
    }

    /**
     * Flips one flag and copies it to both the ExpandView and the adapter, so the two never
     * disagree. A full rebind follows because the number of shown items changes.
     */
    private fun onExpandPersonClick(view: View) {
        // 切换展开状态
        val newExpanded = !expandPerson.isExpand
        expandPerson.isExpand = newExpanded
        appPersonSelectedAdapter.expand = newExpanded
        appPersonSelectedAdapter.notifyDataSetChanged()
    }

    private fun onExpandOrgClick(view: View) {
        val newExpanded = !expandOrg.isExpand
        expandOrg.isExpand = newExpanded
        appOrgSelectedAdapter.expand = newExpanded
        appOrgSelectedAdapter.notifyDataSetChanged()
    }

    private fun onExpandRoleClick(view: View) {
        val newExpanded = !expandRole.isExpand
        expandRole.isExpand = newExpanded
        appRoleSelectedAdapter.expand = newExpanded
        appRoleSelectedAdapter.notifyDataSetChanged()
    }

    private fun initView() {
        // The non-null assertions fail at construction if the inflated layout lacks any of these
        // ids.
        llChoice = findViewById(R.id.ll_choice)!!
        llManager = findViewById(R.id.ll_manager)!!
        cbManager = findViewById(R.id.cb_manager)!!
        llAllMember = findViewById(R.id.ll_all_members)!!
        cbAllMember = findViewById(R.id.cb_all_members)!!
        llCustom = findViewById(R.id.ll_custom)!!
        cbCustom = findViewById(R.id.cb_custom)!!
        tvCustomHint = findViewById(R.id.tv_custom_hint)!!
        llCustomContent = findViewById(R.id.ll_custom_content)!!

        tvPersonNone = findViewById(R.id.tv_person_none)!!
        ivAddPerson = findViewById(R.id.iv_add_person)!!
        rvPerson = findViewById(R.id.rv_person)!!
        expandPerson = findViewById(R.id.expand_person)!!

        tvOrgNone = findViewById(R.id.tv_org_none)!!
        ivAddOrg = findViewById(R.id.iv_add_org)!!
        rvOrg = findViewById(R.id.rv_org)!!
        expandOrg = findViewById(R.id.expand_org)!!

        tvRoleNone = findViewById(R.id.tv_role_none)!!
        ivAddRole = findViewById(R.id.iv_add_role)!!
        rvRole = findViewById(R.id.rv_role)!!
        expandRole = findViewById(R.id.expand_role)!!

        tvScopeCustomChange = findViewById(R.id.tv_scope_custom_change)!!

        appPersonSelectedAdapter = AppPersonSelectedAdapter()
        // Persons are laid out five per row; organizations and roles use a single column.
        rvPerson.layoutManager =
            GridLayoutManager(AppContextHolder.getApplication(), 5)
        rvPerson.adapter = appPersonSelectedAdapter
        // 关键：禁用RecyclerView本身的滚动
        rvPerson.isNestedScrollingEnabled = false

        appOrgSelectedAdapter = AppOrgSelectedAdapter()
        rvOrg.layoutManager = LinearLayoutManager(AppContextHolder.getApplication())
        rvOrg.adapter = appOrgSelectedAdapter
        // 关键：禁用RecyclerView本身的滚动
        rvOrg.isNestedScrollingEnabled = false

        appRoleSelectedAdapter = AppRoleSelectedAdapter()
        rvRole.layoutManager = LinearLayoutManager(AppContextHolder.getApplication())
        rvRole.adapter = appRoleSelectedAdapter
        // 关键：禁用RecyclerView本身的滚动
        rvRole.isNestedScrollingEnabled = false
    }

    /**
     * Checks only the button whose id matches and clears the other two; an unknown id leaves all
     * three unchecked.
     */
    private fun setCheck(id: Int) {
        cbManager.isChecked = (id == cbManager.id)
        cbAllMember.isChecked = (id == cbAllMember.id)
        cbCustom.isChecked = (id == cbCustom.id)
    }

    /**
     * openType codes written here are 0 for manager, 1 for all members and 6 for custom.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_manager,
            R.id.cb_manager -> {
                appPermissionEntity.openType = 0
                setCheck(R.id.cb_manager)
                llCustomContent.visibility = View.GONE
            }
            R.id.ll_all_members,
            R.id.cb_all_members -> {
                appPermissionEntity.openType = 1
                setCheck(R.id.cb_all_members)
                llCustomContent.visibility = View.GONE
            }
            R.id.ll_custom,
            R.id.cb_custom -> {
                appPermissionEntity.openType = 6
                setCheck(R.id.cb_custom)
                llCustomContent.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Read by setData only, to hide the none labels of empty lists while editing.
     */
    private var editMode = false

    /**
     * The host decides what happens when the organization + icon is tapped; the view only forwards
     * the listener.
     */
    fun setAddOrgClickListener(onClickListener: OnClickListener) {
        ivAddOrg.setOnClickListener(onClickListener)
    }

    fun setAddPersonClickListener(onClickListener: OnClickListener) {
        ivAddPerson.setOnClickListener(onClickListener)
    }

    fun setAddRoleClickListener(onClickListener: OnClickListener) {
        ivAddRole.setOnClickListener(onClickListener)
    }

    /**
     * Replaces the shared entity, so later clicks and deletions update the caller's object.
     */
    fun setData(appRangeEntity: AppPermissionEntity) {
        appPermissionEntity = appRangeEntity
        // The mode is applied by simulating a click, which routes through onClick and rewrites
        // openType. For example, 3 becomes 6, 1 stays 1, and 0 or 9 becomes 0.
        val radioButton = when (appRangeEntity.openType) {
            1 -> llAllMember
            in 2..6 -> llCustom
            else -> llManager
        }
        radioButton.performClick()

        // An empty list hides the grid and the expander. The none label appears only outside edit
        // mode, so editMode must be set before this call to take effect.
        if (appRangeEntity.personList.isEmpty()) {
            rvPerson.visibility = View.GONE
            expandPerson.visibility = View.GONE
            tvPersonNone.visibility = if (editMode) View.GONE else View.VISIBLE
        } else {
            appPersonSelectedAdapter.setPersonDetails(appRangeEntity.personList as MutableList<PersonDetail>)
            // A list of up to ten persons starts fully expanded. With 12, both flags start false
            // and the view opens collapsed at the ten-item limit.
            val showAllPerson = appRangeEntity.personList.size <= 10
            appPersonSelectedAdapter.expand = showAllPerson
            expandPerson.isExpand = showAllPerson
            // 设置展开控件折叠时显示的人员数量
            expandPerson.expandNum = 10
            // 设置人员总数
            expandPerson.totalNum = appRangeEntity.personList.size

            rvPerson.visibility = View.VISIBLE
            tvPersonNone.visibility = View.GONE
        }

        if (appRangeEntity.orgList.isEmpty()) {
            rvOrg.visibility = View.GONE
            expandOrg.visibility = View.GONE
            tvOrgNone.visibility = if (editMode) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            appOrgSelectedAdapter.setOrgDetails(appRangeEntity.orgList as MutableList<OrgDetail>)
            // Organizations fold at three, so 4 entries start collapsed and 3 start expanded.
            val showAllOrg = appRangeEntity.orgList.size <= 3
            appOrgSelectedAdapter.expand = showAllOrg
            expandOrg.isExpand = showAllOrg
            // 设置展开控件折叠时显示的组织架构数量
            expandOrg.expandNum = 3
            // 设置组织架构总数
            expandOrg.totalNum = appRangeEntity.orgList.size

            rvOrg.visibility = View.VISIBLE
            tvOrgNone.visibility = View.GONE
        }

        if (appRangeEntity.roleList.isEmpty()) {
            rvRole.visibility = View.GONE
            expandRole.visibility = View.GONE
            tvRoleNone.visibility = if (editMode) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } else {
            appRoleSelectedAdapter.setRoleList(appRangeEntity.roleList as MutableList<CompanyRoleTagInfo>)
            // Roles use the same limit of three as organizations.
            val showAllRole = appRangeEntity.roleList.size <= 3
            appRoleSelectedAdapter.expand = showAllRole
            expandRole.isExpand = showAllRole
            // 设置展开控件折叠时显示的公司角色数量
            expandRole.expandNum = 3
            // 设置公司角色总数
            expandRole.totalNum = appRangeEntity.roleList.size

            rvRole.visibility = View.VISIBLE
            tvRoleNone.visibility = View.GONE
        }
    }

    /**
     * 编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        // The flag is pushed to all three adapters so their items can react to editing.
        this.editMode = editMode
        appPersonSelectedAdapter.editMode = editMode
        appOrgSelectedAdapter.editMode = editMode
        appRoleSelectedAdapter.editMode = editMode
        // Editing shows the mode picker and the + icons, and hides hints, none labels and the
        // change link.
        if (editMode) {
            this.llChoice.visibility = View.VISIBLE

            //自定义模式下的提示
            this.tvCustomHint.visibility = View.GONE

            //人员
            this.tvPersonNone.visibility = View.GONE
            this.ivAddPerson.visibility = View.VISIBLE

            //组织架构
            this.tvOrgNone.visibility = View.GONE
            this.ivAddOrg.visibility = View.VISIBLE

            //公司角色
            this.tvRoleNone.visibility = View.GONE
            this.ivAddRole.visibility = View.VISIBLE

            //更换可见范围
            this.tvScopeCustomChange.visibility = View.GONE
        } else {
            // Read-only mode shows every none label without checking the lists. A later setData
            // hides the labels of non-empty lists, so call this first.
            this.llChoice.visibility = View.GONE

            //自定义模式下的提示
            this.tvCustomHint.visibility = View.VISIBLE

            //人员
            this.tvPersonNone.visibility = View.VISIBLE
            this.ivAddPerson.visibility = View.GONE

            //组织架构
            this.tvOrgNone.visibility = View.VISIBLE
            this.ivAddOrg.visibility = View.GONE

            //公司角色
            this.tvRoleNone.visibility = View.VISIBLE
            this.ivAddRole.visibility = View.GONE

            //更换可见范围
            this.tvScopeCustomChange.visibility = View.VISIBLE
        }
    }

    /**
     * Forwards the change-scope link tap to the host.
     */
    fun setOnChangeClickListener(onClickListener: OnClickListener) {
        tvScopeCustomChange.setOnClickListener(onClickListener)
    }

    companion object
}
