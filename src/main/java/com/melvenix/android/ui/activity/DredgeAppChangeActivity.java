/*
 * Shows who may open an app for one scope chosen by the caller: departments, members or roles.
 * onCreate reads the scope and the current id lists from the launching intent. setupContent then
 * either fills the list from those ids or, when that scope's list is empty, opens the matching
 * picker at once. Each loader turns its results into ChangeAppPermissionWrapper rows, a TAG header
 * followed by one row per entry, and adds them to the adapter. Whatever a picker returns is handed
 * to this screen's caller through setResult, and the screen closes, so it never shows an edited
 * selection itself.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.ContactDao;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ChangeAppPermissionAdapter;
import com.melvenix.android.ui.entity.ChangeAppPermissionWrapper;
import com.melvenix.android.ui.model.AppPermissionModel;
import com.dornemex.eas.eclite.message.openserver.AppAuthResp;
import com.dornemex.eas.eclite.message.openserver.GetOpenAppAuthResp;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.domain.CompanyRoleTagInfo;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.ui.adapter.item.RoleItem;

import java.util.ArrayList;
import java.util.List;

public class DredgeAppChangeActivity extends SwipeBackActivity implements View.OnClickListener, AppPermissionModel.PermissionListener{

    // Model
    private PortalModel mPortalModel;
    /**
     * Permission details passed in by the caller; when they are absent, onCreate asks the model to
     * load them using the portal's app id.
     */
    private GetOpenAppAuthResp.GetOpenAppAuthRespParams appAuthParams;
    /**
     * Chooses both the first load in setupContent and the picker that onClick opens. It comes only
     * from the intent, so that extra has to be present.
     */
    private ChangeAppPermissionWrapper.ViewType viewType;
    /**
     * Current selection for each scope, as ids. readIntentExtras replaces these defaults with the
     * intent's lists, so each is either null-checked or used only after setupContent has found it
     * non-empty.
     */
    private List<String> departmentIds = new ArrayList<String>();
    private List<String> memberIds = new ArrayList<String>();
    private List<String> roleIds = new ArrayList<String>();

    // View
    private RecyclerView mRecyclerView;
    private TextView dredgePermissionView;

    // Adapter
    private ChangeAppPermissionAdapter adapter;

    // Data
    private AppPermissionModel appPermissionModel;

    private void initViews() {
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_list);
        dredgePermissionView = (TextView)findViewById(R.id.tv_dredge_permission);
        mTitleBar.setTopTitle(R.string.act_change_app_permission_layout_tv_dredge_permission_text);
    }

    /**
     * Builds a vertical list with an empty adapter, then picks the first step for viewType. A null
     * or empty id list means there is nothing to show, so the picker opens straight away;
     * otherwise the stored selection is loaded into the list.
     */
    private void setupContent() {
        // RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChangeAppPermissionAdapter(this);
        mRecyclerView.setAdapter(adapter);

        // Text
        dredgePermissionView.setText(R.string.change_app_dredge_scope);

        // Data
        switch (viewType) {
            case DEPARTMENT:
            {
                if (departmentIds == null || departmentIds.isEmpty()) {
                    openDepartmentSelect();
                } else {
                    loadDepartmentPermissions();
                }
            }
            break;
            case MEMBER:
            {
                if (memberIds == null || memberIds.isEmpty()) {
                    openMemberSelect();
                } else {
                    loadMemberPermissions();
                }
            }
            break;
            case ROLE:
            {
                if (roleIds == null || roleIds.isEmpty()) {
                    openRoleSelect();
                } else {
                    loadRolePermissions();
                }
            }
            break;
        }

    }

    /**
     * Passes a fresh ArrayList copy of the current ids, because the extra needs that type and
     * departmentIds may be null. Request code 0x02 is never checked: onActivityResult treats every
     * request the same.
     */
    private void openDepartmentSelect() {
        Intent intent = new Intent(this, DepartmentSelectActivity.class);
        ArrayList<String> deptIds = new ArrayList<String>();
        if (departmentIds != null) {
            deptIds.addAll(departmentIds);
        }
        intent.putStringArrayListExtra("extra_whitelist_lightapp", deptIds);
        intent.putExtra("is_multiple_choice", true);
        startActivityForResult(intent, 0x02);
    }

    /**
     * Opens the person picker in multiple-choice mode, with the organization and group views shown
     * and the current user hidden.
     */
    private void openMemberSelect() {
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        personContactUIInfo.setTitle(this.getResources().getString(R.string.personcontactselect_default_title));
        personContactUIInfo.setBottomBtnText(this.getResources().getString(R.string.personcontactselect_btnText_confirm));
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowGroupView(true);
        personContactUIInfo.setShowMe(false);

        ArrayList<String> personIds = new ArrayList<String>();
        if (memberIds != null) {
            personIds.addAll(memberIds);
        }
        // The current user's id is always added to the whitelist, and only once, even when
        // memberIds is null or empty. With memberIds [a, b], the picker gets [a, b, me].
        if (!personIds.contains(Me.get().id)) {
            personIds.add(Me.get().id);
        }
        personContactUIInfo.setWhitePersonIds(personIds);

        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                personContactUIInfo);

        // 是否需要数据返回
        PersonContactResultBackType personContactResultBackType = new PersonContactResultBackType();
        personContactResultBackType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", personContactResultBackType);
        intent.putExtra("is_multiple_choice", true);

        // The result comes back through onActivityResult, which passes it on and closes this
        // screen.
        startActivityForResult(intent, 0x01);
    }

    /**
     * Role selection goes through the router, not startActivityForResult, so its outcome arrives
     * in onResult below rather than in onActivityResult. The current role ids are sent under the
     * same whitelist key that the role screen reads.
     */
    private void openRoleSelect() {
        ArrayList<String> rolerIdList = new ArrayList<String>();
        if (roleIds != null) {
            rolerIdList.addAll(roleIds);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("extra_whitelist_lightapp", rolerIdList);
        Router.build(this, "cloudhub://dredgeApp/selectRole").withExtras(bundle).navigate(new RouterCallback<List<RoleItem>>() {

            @Override
            public void onEvent(Object o) {

            }

            // On success, each RoleItem becomes a CompanyRoleTagInfo carrying only id and name,
            // stored under extra_selected_role_list; an empty selection gives an empty list. On
            // failure the result is still RESULT_OK but has no data, so a caller can tell the two
            // apart only by the missing extra. Either way, this screen closes.
            @Override
            public void onResult(boolean success, List<RoleItem> result) {
                if (success) {
                    Intent returnResultIntent = new Intent();
                    ArrayList<CompanyRoleTagInfo> resultList = new ArrayList<CompanyRoleTagInfo>();
                    for (int i = 0; i < result.size(); i++) {
                        CompanyRoleTagInfo info = new CompanyRoleTagInfo();
                        info.setId(((RoleItem) result.get(i)).roleId);
                        info.setRolename(((RoleItem) result.get(i)).roleName);
                        resultList.add(info);
                    }
                    returnResultIntent.putExtra("extra_selected_role_list", resultList);
                    setResult(RESULT_OK, returnResultIntent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    private void bindClickListener() {
        dredgePermissionView.setOnClickListener(this);
    }

    /**
     * Reads person details for memberIds from the local contact store, then adds a header row with
     * the count and one MEMBER row per person. A null answer adds nothing, and an empty one adds
     * no header.
     */
    private void loadMemberPermissions() {
        List<PersonDetail> memberDetialList = ContactDao.getInstance().getPersonDetailsByIds(memberIds);
        if (memberDetialList == null) {
            return;
        }

        List<ChangeAppPermissionWrapper> wrapperList = new ArrayList<ChangeAppPermissionWrapper>();

        // Tag
        if (!memberDetialList.isEmpty()) {
            ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
            // Mode is a row key: the scope's enum ordinal times 10000 for the header, plus the
            // 1-based position for each entry. With ordinal k and three people, the keys are
            // k*10000, then k*10000+1 to k*10000+3. Keys from different scopes stay apart while a
            // scope has fewer than 10000 rows.
            wrapper.setMode(ChangeAppPermissionWrapper.ViewType.MEMBER.ordinal() * 10000);
            wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.TAG);
            wrapper.setLabel(this.getResources().getString(R.string.dredge_app_person, memberDetialList.size()));
            wrapperList.add(wrapper);
        }

        for (int i = 0; i < memberDetialList.size(); i++) {
            ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();

            wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.MEMBER);
            wrapper.setPersonDetail(memberDetialList.get(i));
            wrapper.setMode(ChangeAppPermissionWrapper.ViewType.MEMBER.ordinal() * 10000 + i + 1);

            wrapperList.add(wrapper);
        }

        adapter.addWrappers(wrapperList);
    }

    /**
     * Asks the model for the departments behind departmentIds and fills the list when the answer
     * arrives; onError leaves the list as it is.
     */
    private void loadDepartmentPermissions() {
        AppPermissionModel.loadDepartments(this, departmentIds, new AppPermissionModel.AuthListener<AppAuthResp>() {
            @Override
            public void onError() {
            }

            // This is not an interface override, only a helper that onSuccess calls. The list is
            // made visible before the null check, so a response without departments still shows an
            // empty list.
            public void onDepartmentsLoaded(AppAuthResp appAuthResp) {
                mRecyclerView.setVisibility(View.VISIBLE);
                if (appAuthResp.getDepartments() == null) {
                    return;
                }

                List<ChangeAppPermissionWrapper> departmentWrapperList
                        = new ArrayList<ChangeAppPermissionWrapper>();

                // Tag
                if (!appAuthResp.getDepartments().isEmpty()) {
                    ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();

                    wrapper.setMode(ChangeAppPermissionWrapper.ViewType.DEPARTMENT.ordinal() * 10000);
                    wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.TAG);
                    wrapper.setLabel(DredgeAppChangeActivity.this.getResources().getString(R.string.dredge_app_department, appAuthResp.getDepartments().size()));
                    departmentWrapperList.add(wrapper);
                }

                for (int i = 0; i < appAuthResp.getDepartments().size(); i++) {
                    ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();

                    wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.DEPARTMENT);
                    wrapper.setOrgDetailListener(appAuthResp.getDepartments().get(i));
                    wrapper.setMode(ChangeAppPermissionWrapper.ViewType.DEPARTMENT.ordinal() * 10000 + i + 1);
                    departmentWrapperList.add(wrapper);
                }

                adapter.addWrappers(departmentWrapperList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(AppAuthResp appAuthResp) {
                onDepartmentsLoaded(appAuthResp);
            }
        });
    }

    /**
     * Loads every company role, keeps only those whose id is in roleIds, and shows them under a
     * role header; onError leaves the list unchanged.
     */
    private void loadRolePermissions() {
        AppPermissionModel.loadRoles(new AppPermissionModel.AuthListener<List<CompanyRoleTagInfo>>() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(List<CompanyRoleTagInfo> companyRespParam) {
                // Each role is copied into an unchecked RoleItem, so each row carries the id, name
                // and person count.
                List<RoleItem> listItemList = new ArrayList<RoleItem>();
                for (int i = 0; i < companyRespParam.size(); i++) {
                    RoleItem roleItem = new RoleItem();
                    roleItem.roleId = companyRespParam.get(i).getId();
                    roleItem.roleName = companyRespParam.get(i).getRolename();
                    roleItem.personCount = companyRespParam.get(i).getPersonCount();
                    roleItem.checked = false;

                    listItemList.add(roleItem);
                }
                List<ChangeAppPermissionWrapper> roleDetailList
                        = new ArrayList<ChangeAppPermissionWrapper>();

                // The outer loop follows roleIds, so rows appear in roleIds order. An empty id
                // never matches, and an id that appears twice in roleIds adds its role twice. The
                // key uses i, the role's position in the full company list: with roles [a, b, c]
                // and roleIds [c], row c gets ordinal*10000+3.
                for (int j = 0; j < roleIds.size(); j++) {
                    for (int i = 0; i < listItemList.size(); i++) {
                        if (!TextUtils.isEmpty(roleIds.get(j)) && roleIds.get(j).equals(listItemList.get(i).roleId)) {
                            ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();

                            wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.ROLE);
                            wrapper.setRoleDataListener(listItemList.get(i));
                            wrapper.setMode(ChangeAppPermissionWrapper.ViewType.ROLE.ordinal() * 10000 + i + 1);

                            roleDetailList.add(wrapper);
                        }
                    }
                }

                // Tag
                if (!roleDetailList.isEmpty()) {
                    ChangeAppPermissionWrapper wrapper = new ChangeAppPermissionWrapper();
                    wrapper.setMode(ChangeAppPermissionWrapper.ViewType.ROLE.ordinal() * 10000);
                    wrapper.setViewType(ChangeAppPermissionWrapper.ViewType.TAG);
                    wrapper.setLabel(DredgeAppChangeActivity.this.getResources().getString(R.string.dredge_app_role, roleDetailList.size()));
                    roleDetailList.add(0, wrapper);
                }

                adapter.addWrappers(roleDetailList);
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * All scope state comes from the launching intent. The three id lists are assigned directly,
     * so each one becomes null when its extra is absent.
     */
    private void readIntentExtras(Intent intent) {
        mPortalModel = (PortalModel) intent.getSerializableExtra("extra_app_portal");
        appAuthParams = (GetOpenAppAuthResp.GetOpenAppAuthRespParams)intent.getSerializableExtra("extra_app_permission_detail");
        viewType = (ChangeAppPermissionWrapper.ViewType)intent.getSerializableExtra("extra_app_open_type");
        departmentIds = intent.getStringArrayListExtra("extra_department_id_list");
        memberIds = intent.getStringArrayListExtra("extra_contact_id_list");
        roleIds = intent.getStringArrayListExtra("extra_role_id_list");
    }

    /**
     * These model callbacks are empty, so nothing on this screen reacts to load progress, errors
     * or the loaded auth params.
     */
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onLoadEmpty() {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void onAuthParamsLoaded(GetOpenAppAuthResp.GetOpenAppAuthRespParams getOpenAppAuthRespParams) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Every picker result, whatever its request code and including a cancel, is copied as it is
     * into this screen's result, and the screen closes. The caller therefore receives the picker's
     * answer directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Tapping the scope text reopens the picker for the current viewType; taps on other views are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dredge_permission) {
            switch (viewType) {
                case DEPARTMENT:
                {
                    openDepartmentSelect();
                }
                break;
                case MEMBER:
                {
                    openMemberSelect();
                }
                break;
                case ROLE:
                {
                    openRoleSelect();
                }
                break;
            }
        }
    }

    /**
     * Order matters: the extras must be read before setupContent switches on viewType, and the
     * views must be found before setupContent uses them. Auth details are fetched only when the
     * caller passed none, which needs extra_app_portal to be present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_app_permission_layout);

        readIntentExtras(this.getIntent());
        appPermissionModel = new AppPermissionModel();

        initActionBar(this);
        initViews();
        setupContent();
        bindClickListener();

        appPermissionModel.register(this);
        if (appAuthParams == null) {
            appPermissionModel.loadAppAuth(mPortalModel.getAppId());
        }
    }

    /**
     * Undoes the register call made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appPermissionModel.unregister(this);
    }

}
