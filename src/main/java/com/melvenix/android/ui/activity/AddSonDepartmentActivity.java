/*
 * Lets a user create a sub-department under a parent org, or edit an existing department's name,
 * managers, visibility and group settings. onCreate reads the intent extras, binds the views and
 * builds a presenter, and then asks it to load the department's secrecy lists and group id.
 * Results come back through the GroupCallback methods, which fill the switches and labels. Member
 * pickers and detail screens are opened for a result. Their chosen lists are passed back through
 * the shared ObjectHolder2 slot rather than the result Intent. The title bar's save button chooses
 * one of three save paths: create the department, set its admins and name, or save the full
 * secrecy settings through the presenter.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.GroupCallback;
import com.melvenix.android.ui.viewmodel.AddSonDeptPresenter;
import com.melvenix.android.ui.viewmodel.PersonSelectViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.CreateOrgReq;
import com.dornemex.eas.eclite.message.openserver.DeleteOrgReq;
import com.dornemex.eas.eclite.message.openserver.SetOrgAdminsReq;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.contact.DeptGroupDetailActivity;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact2.PersonInfo2;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for adding or editing a department. Its mode comes entirely from intent extras. It is
 * also the GroupCallback view that the presenter is given in initPresenter.
 */
public class AddSonDepartmentActivity extends SwipeBackActivity implements View.OnClickListener, GroupCallback {
    /**
     * Base URL of the paid-service page; showSecretDialog appends the current user's open_eid
     * after "eId=".
     */
    public static final String VAS_SERVICE_URL = AppConfig.host + "/vas#/service/introduction?eId=";

    /**
     * Currently chosen managers. loadIntentData overwrites this with the extra
     * "is_from_dept_setting_managers", so it can become null when that extra is absent, and later
     * readers check for that.
     */
    private List<PersonDetail> managers = new ArrayList<>();//管理员

    private EditText etDeptName;
    private TextView tvDeptManager;
    LinearLayout llManager, llDelete, llDeptGroup;

    /**
     * Parent org id used as parentId when creating a sub-department in done().
     */
    private String orgId;//父id
    private String orgName;
    private boolean isBackToEditModule = false;//是否结束页面返回editModule页面
    private boolean isFromDeptSetting = false;//是否来自于设置部门详情页

    private String deptName;//部门名称
    private String managerName;//部门长名称
    /**
     * Id of the department being edited. It is used by every load and save and by delete, and is
     * null in add mode.
     */
    private String settingOrgId;//获取部门详情时候，所用的orgid
    private TextView tvManagerType;
    private TextView tvDeptGroupName;
    private String deptGroupName;//部门群

    private PopMenuDialog managerTipPopup;

    //设置界面
    private SwitchCompat switchHideDept, switchShowDeptOnlyMembers;
    private TextView tvHidePersons, tvShowAllPersons, tvHideTips, tvShowTips, tvShowAllPersonsCount, tvHidePersonsCount;
    private LinearLayout llHidePersons, llShowAllPersons;
    private LinearLayout llSecretRoot;
    private View llHideLine, llShowLine;
    private boolean isRootManager = false;//是否部门长
    private PersonSelectViewModel presenter;
    private List<PersonInfo2> hiddenMembers = new ArrayList<>();//需要保存的隐藏部门
    private List<PersonInfo2> showAllMembers = new ArrayList<>();//需要保存的隐藏部门中可见的人员
    /**
     * "1" enables the hide and show-only controls. Any other value, including the initial "0"
     * before onStatusChanged runs, makes those controls revert and show showSecretDialog instead.
     */
    private String isSecret = "0";//是否隐藏vip
    private String msg = "";//对话框信息
    /**
     * Chooses which target showSecretDialog's confirm button opens: the paid-service URL when
     * true, otherwise the in-app launcher.
     */
    private boolean isFeeStart = false;//是否收费
    //是否来自lightApp设置部门头
    private boolean isFromLightAppSetHeader = false;

    /**
     * Stays -1 when the count extra is missing or cannot be parsed as an integer.
     */
    private int memberCount = -1;//部门人数
    private String memberCountText;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        if (isFromDeptSetting) {
            titleBar.setTopTitle(deptName);
        } else {
            titleBar.setTopTitle(R.string.org_add_sub);
        }
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,
                isFromDeptSetting ? "" : getString(R.string.navorg_closed));
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromLightAppSetHeader) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
                finish();

            }
        });
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromDeptSetting) {
                    if (isRootManager || isFromLightAppSetHeader) {
                        saveEditedDept();
                    } else {
                        saveDeptSettings();
                    }
                } else {
                    done();
                }
            }
        });
    }

    /**
     * Copies all launch extras into fields. It must run before initView and the title setup,
     * because both branch on these flags.
     */
    protected void loadIntentData() {
        managers = (List<PersonDetail>) getIntent().getSerializableExtra("is_from_dept_setting_managers");
        orgId = getIntent().getStringExtra("extra_org_id");
        orgName = getIntent().getStringExtra("extra_org_name");
        isBackToEditModule = getIntent().getBooleanExtra("is_back_to_editmodule", false);

        isFromDeptSetting = getIntent().getBooleanExtra("is_from_dept_setting", false);
        deptName = getIntent().getStringExtra("is_from_dept_setting_deptname");
        settingOrgId = getIntent().getStringExtra("is_from_dept_setting_orgid");
        managerName = getIntent().getStringExtra("is_from_dept_setting_managerName");

        isFromLightAppSetHeader = getIntent().getBooleanExtra("intent_isFrom_lightApp_setDept_header", false);

        isRootManager = getIntent().getBooleanExtra("is_from_dept_setting_root_manager", false);

        memberCountText = getIntent().getStringExtra("intent_deptgroup_deptmember_count");
        // Example: "12" gives memberCount 12, while "abc" makes parseInt throw, and the catch
        // leaves memberCount at -1.
        if (!StringUtils2.isEmpty(memberCountText)) {
            try {
                memberCount = Integer.valueOf(Integer.parseInt(memberCountText));
            } catch (Exception e) {
                memberCount = -1;
            }

        }

    }

    protected void initView() {
        // Looks up the views and sets which rows are visible in each mode.
        llManager = (LinearLayout) this.findViewById(R.id.ll_showandselect_dept_manager);
        etDeptName = (EditText) findViewById(R.id.et_dept_name);
        tvDeptManager = (TextView) findViewById(R.id.tv_dept_manager);
        llManager.setOnClickListener(this);
        llDelete = (LinearLayout) this.findViewById(R.id.ll_dept_delete);
        llDeptGroup = (LinearLayout) this.findViewById(R.id.ll_dept_group);
        tvManagerType = (TextView) this.findViewById(R.id.tv_manager_type);
        tvDeptGroupName = (TextView) this.findViewById(R.id.tv_dept_group_name);


        llDelete.setOnClickListener(this);
        llDeptGroup.setOnClickListener(this);

        llSecretRoot = (LinearLayout) this.findViewById(R.id.ll_dept_secret_root);
        // In edit mode deptName is passed straight to setSelection, so an edit launch must supply
        // "is_from_dept_setting_deptname" or length() throws.
        if (isFromDeptSetting) {//编辑部门，需要填入相应数据
            tvDeptManager.setText(managerName);
            etDeptName.setText(deptName);
            etDeptName.setSelection(deptName.length());
            llDelete.setVisibility(View.VISIBLE);
        } else {
            llDelete.setVisibility(View.GONE);
            tvDeptManager.setText(getString(R.string.navorg_unsetting));
        }
        // This check runs after the edit-mode branch, so a light-app launch hides delete even when
        // it is also in edit mode.
        if (isFromLightAppSetHeader) {
            llDelete.setVisibility(View.GONE);
        }
        // A root manager cannot rename the department. The field is disabled and made unfocusable,
        // and delete is hidden. The "unset" manager label is swapped for the boss/leader label, so
        // a root department never reads as having no manager.
        if (isRootManager) {//是部门长
            etDeptName.setClickable(false);
            etDeptName.setEnabled(false);
            etDeptName.setFocusable(false);//不要接收焦点了
            tvDeptManager.setText(getString(R.string.navorg_unsetting).equals(managerName) ? getString(R.string.navorg_boss_or_leader) : managerName);
            llDelete.setVisibility(View.GONE);
        } else {
            tvManagerType.setText(getString(R.string.navorg_dept_manager));
        }
        // The secrecy block is visible only in edit mode for a non-root, non-light-app department.
        // In the light-app case the group row keeps its layout visibility. Otherwise the group row
        // appears only when TeamPrefs "showDeptGroup" equals "1".
        if (isFromLightAppSetHeader) {
            llSecretRoot.setVisibility(View.GONE);
        } else if (!isFromDeptSetting || isRootManager) {
            llSecretRoot.setVisibility(View.GONE);
            llDeptGroup.setVisibility(View.GONE);
        } else {
            llSecretRoot.setVisibility(View.VISIBLE);
            if (!StringUtils2.isEmpty(TeamPrefs.getString("showDeptGroup")) && TeamPrefs.getString("showDeptGroup").equals("1")) {//部门群开关
                llDeptGroup.setVisibility(View.VISIBLE);
            } else {
                llDeptGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, the intent fields before
        // initView, and the presenter must exist before reloadDeptInfo uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_sondepartment);
        loadIntentData();
        initActionBar(this);
        initView();
        bindViews();
        initPresenter();
        reloadDeptInfo();
        // The manager tip is deferred by 200 ms instead of shown inline, because the popup is
        // anchored under tvDeptManager, which must already be attached to the window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showManagerTipIfNeeded(isRootManager);
            }
        }, 200);
    }

    /**
     * Asks the presenter for the secrecy lists and the department group id of settingOrgId. The
     * replies arrive through onStatusChanged, onListLoaded, onMembersLoaded and showHint, so until
     * they arrive both switches stay off.
     */
    private void reloadDeptInfo() {//加载部门数据
        presenter.loadSecretInfo(Me.get().open_eid, settingOrgId);
        presenter.loadGroupId(settingOrgId);
    }

    private void bindViews() {

        switchHideDept = (SwitchCompat) this.findViewById(R.id.switch_hidedept);
        switchShowDeptOnlyMembers = (SwitchCompat) this.findViewById(R.id.switch_showDeptOnlyMembers);

        tvHidePersons = (TextView) this.findViewById(R.id.tv_dept_hidepersons);
        tvShowAllPersons = (TextView) findViewById(R.id.tv_dept_showDeptAllPerson);
        tvHideTips = (TextView) this.findViewById(R.id.tv_deptHide_tips);
        tvShowTips = (TextView) this.findViewById(R.id.tv_show_dept_allPersonsTips);

        llHidePersons = (LinearLayout) this.findViewById(R.id.ll_dept_hideperson);
        llShowAllPersons = (LinearLayout) this.findViewById(R.id.ll_showDept_allPersons);
        llHideLine = this.findViewById(R.id.ll_hidedept_line);
        llShowLine = findViewById(R.id.ll_dept_show_line);

        tvHidePersonsCount = (TextView) this.findViewById(R.id.tv_dept_hidepersons_count);
        tvShowAllPersonsCount = (TextView) this.findViewById(R.id.tv_dept_showDeptAllPerson_count);


        switchHideDept.setChecked(false);
        switchShowDeptOnlyMembers.setChecked(false);

        switchHideDept.setOnClickListener(this);
        switchShowDeptOnlyMembers.setOnClickListener(this);
        llHidePersons.setOnClickListener(this);
        llShowAllPersons.setOnClickListener(this);

    }

    private void initPresenter() {
        // The presenter gets the activity as its context and as its GroupCallback view.
        presenter = new AddSonDeptPresenter(this);
        presenter.setView(this);
    }

    /**
     * Opens this screen in add mode for a result. It never sets "is_from_dept_setting", so the
     * activity started here always creates a new sub-department under orgId.
     */
    public static void launch(Activity activity, boolean isAddModule, String orgId, String orgName,
                              int requestCode, boolean isBackToEditModule) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_adding", isAddModule);
        bundle.putString("extra_org_id", orgId);
        bundle.putString("extra_org_name", orgName);
        bundle.putBoolean("is_back_to_editmodule", isBackToEditModule);
        ActivityIntentTools.openActivityWithBundleForResult(activity,
                AddSonDepartmentActivity.class, bundle, requestCode);
    }

    /**
     * Opens the contact picker preloaded with the current managers. The list is handed over
     * through ObjectHolder2, and the chosen people come back the same way under request code 14.
     */
    private void selectManagers() {//选择管理员
        AnalyticsUtils.trackEvent("contact_owner_add");
        Intent intent = new Intent(AddSonDepartmentActivity.this, PersonContactsSelectActivity.class);
        ObjectHolder2.getInstance().setObject(managers);
        intent.putExtra("is_initselectpersononcreate_choice", true);
        Bundle bundle = new Bundle();
        bundle.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_MANAGER");
        intent.putExtra("IS_FROM_DEPT_ADD_MANAGER", true);
        intent.putExtras(bundle);
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        personContactUIInfo.setTitle(AddSonDepartmentActivity.this.getResources().getString(
                R.string.personcontactselect_title_addmanager));
        personContactUIInfo.setBottomBtnText(AddSonDepartmentActivity.this.getResources().getString(
                R.string.personcontactselect_btnText_confirm));
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowMobileContactView(true);
        personContactUIInfo.setShowHeaderCompanyRoleTags(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                personContactUIInfo);

        PersonContactResultBackType backType = new PersonContactResultBackType();
        backType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type",
                backType);
        startActivityForResult(intent, 14);
        AnalyticsUtils.trackEvent("contact_owner_mod_open");
    }

    /**
     * Sends the department name and the comma-joined admin wbUserIds for settingOrgId. The name is
     * sent untrimmed.
     */
    private void saveEditedDept() {

        SetOrgAdminsReq request = new SetOrgAdminsReq();
        request.adminUserId = joinUserIds(managers);
        request.orgId = settingOrgId;
        request.orgName = etDeptName.getText().toString();
        request.eid = Me.get().open_eid;
        NetClient.executeWithDialog(this, request, new AddOrgMembersResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                // On success it finishes with RESULT_OK. For light-app callers it adds the new
                // name, the org id and the manager list. On failure a toast is shown and the
                // screen stays open so the user can retry.
                if (response.isSuccess()) {
                    Intent data = new Intent();
                    if (isFromLightAppSetHeader) {
                        data.putExtra("req_setdeptheader_deptname", etDeptName.getText().toString());
                        data.putExtra("req_setdeptheader_orgid", settingOrgId);
                        data.putExtra("req_set_deptheader_result", (Serializable) managers);
                    }

                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(AddSonDepartmentActivity.this, getString(R.string.navorg_dept_setting_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This runs right after the request is queued, not in its callback, so the rename event is
        // counted whether or not the save succeeds. deptName must be non-null here.
        if (!deptName.equals(etDeptName.getText().toString().trim())) {
            AnalyticsUtils.trackEvent("contact_org_name_mod");
        }
    }

    /**
     * Collects the whole edit form and hands it to the presenter. Each switch becomes "1" or "0",
     * and the member lists become id strings through presenter.joinPersonIds. The local deptName
     * hides the field and holds the untrimmed text the user typed.
     */
    private void saveDeptSettings() {
        String currentUserId = Me.get().open_eid;
        String currentOrgId = settingOrgId;
        String deptName = etDeptName.getText().toString();
        String managersIds = joinUserIds(managers);
        String hiddenDept = switchHideDept.isChecked() ? "1" : "0";
        String hidedList = presenter.joinPersonIds(hiddenMembers);
        String showIT = switchShowDeptOnlyMembers.isChecked() ? "1" : "0";
        String showList = presenter.joinPersonIds(showAllMembers);
        presenter.saveSecretInfo(currentUserId, currentOrgId, deptName, managersIds,
                hiddenDept, hidedList, showIT, showList);
    }

    /**
     * Joins wbUserId values with commas. For example, ids u1, u2 and u3 give "u1,u2,u3", while an
     * empty or null list gives "".
     */
    private String joinUserIds(List<PersonDetail> list) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i).wbUserId);
            if (i != list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Builds the manager tip popup without showing it. It is non-focusable so the screen keeps
     * taking input, and its text depends on whether the department is the root. The transparent
     * background lets the popup's own layout draw its frame.
     */
    private void showManagerTipPopup(int layoutId, int linearId) {
        managerTipPopup = new PopMenuDialog(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, layoutId, linearId);
        managerTipPopup.setFocusable(false);
        if (isRootManager) {
            managerTipPopup.getTextView().setText(getString(R.string.navorg_manager) + getString(R.string.navorg_check_members_signin_record) + getString(R.string.navorg_work_report));
        } else {
            managerTipPopup.getTextView().setText(getString(R.string.navorg_manager_can_check));
        }
        managerTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }

    /**
     * Shows the tip at most once per stored flag. If the matching AppPrefs flag (root or non-root)
     * is set, it is cleared first and then the popup is built and dropped under tvDeptManager. If
     * the flag is not set, nothing happens. A popup that is already showing is left alone.
     */
    private void showManagerTipIfNeeded(boolean isFromRoot) {
        if (isFromRoot) {
            if (AppPrefs.isAdminDeptManagerRootTipsShown()) {
                AppPrefs.setAdminDeptManagerTipsRoot(false);
                showManagerTipPopup(R.layout.dialog_dept_add_manager_tips, R.id.layout_add_deptmanager_dialog);
                if (managerTipPopup.isShowing()) {
                    return;
                }
            } else {
                return;
            }
        } else {
            if (AppPrefs.isAdminDeptManagerTipsShown()) {
                AppPrefs.setAdminDeptManagerTips(false);
                showManagerTipPopup(R.layout.dialog_dept_add_manager_tips, R.id.layout_add_deptmanager_dialog);
                if (managerTipPopup.isShowing()) {
                    return;
                }
            } else {
                return;
            }
        }
        managerTipPopup.showAsDropDown(tvDeptManager, 0, 0);
    }

    /**
     * Brings the hide section in line with the switch. When on, the person row and its divider
     * appear with the "open" tip. When off, both are hidden and the explanation tip is shown. The
     * tip line is visible in both cases.
     */
    private void updateHideDeptSwitch(boolean checked) {
        if (checked) {
            switchHideDept.setChecked(true);
            llHideLine.setVisibility(View.VISIBLE);
            llHidePersons.setVisibility(View.VISIBLE);
            tvHideTips.setVisibility(View.VISIBLE);
            tvHideTips.setText(getResources().getString(R.string.navorg_hide_open_tips));
        } else {
            switchHideDept.setChecked(false);
            llHideLine.setVisibility(View.GONE);
            llHidePersons.setVisibility(View.GONE);
            tvHideTips.setVisibility(View.VISIBLE);
            tvHideTips.setText(getResources().getString(R.string.navorg_hide_dept_tips));
        }
    }

    /**
     * Same pattern as updateHideDeptSwitch, for the "only some people can see" row. onListLoaded
     * repeats these steps for loaded data.
     */
    private void updateShowDeptSwitch(boolean checked) {
        if (checked) {//隐藏部门只允许部分人可见

            switchShowDeptOnlyMembers.setChecked(true);

            llShowAllPersons.setVisibility(View.VISIBLE);
            llShowLine.setVisibility(View.VISIBLE);

            tvShowTips.setVisibility(View.VISIBLE);
            tvShowTips.setText(getResources().getString(R.string.navorg_show_open_tips));

        } else {//隐藏部门允许所有人可见

            switchShowDeptOnlyMembers.setChecked(false);
            llShowAllPersons.setVisibility(View.GONE);
            llShowLine.setVisibility(View.GONE);

            tvShowTips.setVisibility(View.VISIBLE);
            tvShowTips.setText(getResources().getString(R.string.navorg_show_only_members_tips));
        }
    }

    /**
     * Creates a sub-department under orgId from the trimmed name, with managers sent as wbUserIds.
     * A blank name shows a hint and returns without any request.
     */
    private void done() {
        String deptName = etDeptName.getText().toString().trim();
        if (TextUtils.isEmpty(deptName)) {//名称不能为空
            ToastUtils2.showToast(AddSonDepartmentActivity.this, getString(R.string.navorg_dept_empty_hint));
            return;
        }
        // A name equal to orgName, which launch passes in as the parent's name, closes the screen
        // without creating anything. For example, typing the parent's exact name just finishes.
        if (deptName.equals(orgName)) {//名称没有改变，直接退出
            finish();
            return;
        }

        CreateOrgReq req = new CreateOrgReq();
        req.orgName = deptName;
        req.parentId = orgId;
        req.adminUserId = joinIdsByType(managers, "2");
        NetClient.executeWithDialog(this, req, new AddOrgMembersResponse(), new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse response) {
                if (response.isSuccess()) {
                    ToastUtils2.showToastById(AddSonDepartmentActivity.this,
                            R.string.org_add_sub_success);
                    // After a successful create, the screen either opens the org structure screen
                    // in edit mode or returns RESULT_OK to the caller, and then finishes in both
                    // cases.
                    if (isBackToEditModule) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_is_editModel", true);
                        intent.putExtra("NavorgEditModle", true);
                        intent.setClass(AddSonDepartmentActivity.this, OrganStructureActivity.class);
                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    // The server's error text is shown when present; otherwise a generic "add
                    // failed" string is shown.
                    String msg = getString(R.string.navorg_error_add_dept);
                    if (!StringUtils2.isEmpty(response.getError())) {
                        msg = response.getError();
                    }
                    ToastUtils2.showToast(AddSonDepartmentActivity.this, msg);
                }
            }
        });
    }

    //以逗号拼接接收人的名称或id
    private String joinIdsByType(List<PersonDetail> list, String type) {
        // Type "1" joins display names, falling back to defaultPhone and then to an empty slot.
        // Type "2" joins wbUserIds. Any other type returns "". Example with type "1": names "Li"
        // and "" where the second has phone "555" give "Li,555".
        String receiver = "";
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (type.equals("1")) {
            for (int i = 0; i < list.size(); i++) {
                receiver = "";
                if (!StringUtils2.isEmpty(list.get(i).name)) {
                    receiver = list.get(i).name;
                } else if (!StringUtils2.isEmpty(list.get(i).defaultPhone)) {
                    receiver = list.get(i).defaultPhone;
                }
                sb.append(receiver);
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        if (type.equals("2")) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).wbUserId);
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Opens the multi-select contact picker with groups enabled. The chosen people are returned
     * through ObjectHolder2, and requestCode (15 or 16) tells onActivityResult which list to fill.
     */
    private void selectMembers(int requestCode) {
        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_MANAGER");
        intent.putExtra("IS_FROM_DEPT_ADD_MANAGER", true);
        intent.putExtras(bundle);
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        personContactUIInfo.setTitle(getResources().getString(R.string.personcontactselect_tilte_select_member));
        personContactUIInfo.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowGroupView(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);
        PersonContactResultBackType backType = new PersonContactResultBackType();
        backType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backType);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 14 is the manager picker from selectManagers.
        if ((requestCode == 14)
                && (resultCode == Activity.RESULT_OK)
                && (data != null)) {
            // The holder's list is copied before managers is cleared, because selectManagers put
            // managers itself into the holder. If the same list comes back, clearing first would
            // empty both.
            List<PersonDetail> list = new ArrayList<>();
            List<PersonDetail> dataList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (dataList != null) {
                list.addAll(dataList);
            }
            if (managers != null) {
                managers.clear();
            } else {
                managers = new ArrayList<>();
            }
            managers.addAll(list);
            tvDeptManager.setText(joinIdsByType(managers, "1"));

        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK && data != null) {//添加隐藏部门人员
            // Code 15 replaces hiddenMembers with the returned people, converted to PersonInfo2 by
            // the presenter. The label shows their names, and the count shows, for example, "3"
            // followed by the people suffix. An empty result resets the label and hides the count.
            List<PersonDetail> temt = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (temt == null) {
                // A null holder value returns here, before the holder reset at the end of the
                // method.
                return;
            }
            if (hiddenMembers == null) {
                hiddenMembers = new ArrayList<>();
            }
            hiddenMembers.clear();
            hiddenMembers.addAll(presenter.toPersonInfos(temt));
            if (hiddenMembers.size() > 0) {
                tvHidePersons.setText(joinIdsByType(temt, "1"));
                tvHidePersonsCount.setVisibility(View.VISIBLE);
                tvHidePersonsCount.setText(hiddenMembers.size() + getResources().getString(R.string.contact_people));
            } else {
                tvHidePersonsCount.setVisibility(View.GONE);
                tvHidePersons.setText(getResources().getString(R.string.colleague_jobtitle_undefine));
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK && data != null) {//添加只允许展示部分人部分
            // Code 16 fills showAllMembers the same way that code 15 fills hiddenMembers.
            List<PersonDetail> temt = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (temt == null) {
                return;
            }
            if (showAllMembers == null) {
                showAllMembers = new ArrayList<>();
            }
            showAllMembers.clear();
            showAllMembers.addAll(presenter.toPersonInfos(temt));
            if (showAllMembers.size() > 0) {
                tvShowAllPersons.setText(joinIdsByType(temt, "1"));
                tvShowAllPersonsCount.setVisibility(View.VISIBLE);
                tvShowAllPersonsCount.setText(showAllMembers.size() + getResources().getString(R.string.contact_people));
            } else {
                tvShowAllPersonsCount.setVisibility(View.GONE);
                tvShowAllPersons.setText(getResources().getString(R.string.colleague_jobtitle_undefine));
            }
        } else {
            // Code 17 comes back from the group detail screen and reloads the group id. Every
            // branch that reaches this else leaves ObjectHolder2 untouched.
            if (requestCode == 17 && data != null && RESULT_OK == resultCode) {//刷新部门信息
                presenter.loadGroupId(settingOrgId);
            }
            return;
        }
        // Resets the shared holder so that the next picker does not start from a stale list.
        ObjectHolder2.getInstance().setObject(null);
    }

    /**
     * Asks for confirmation, then deletes orgId. With no id there is nothing to delete, so the
     * screen just closes.
     */
    private void confirmDeleteDept(final String orgId) {//删除已有部门
        if (StringUtils2.isEmpty(orgId)) {
            finish();
            return;
        }
        DialogUtils.showTwoButtonDialog(this, getString(R.string.navorg_dept_delete_confirm),
                getString(R.string.navorg_dept_delete_content),
                getString(R.string.cancel), null,
                getString(R.string.extfriend_recommend_delete), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        DeleteOrgReq request = new DeleteOrgReq();
                        request.orgId = orgId;
                        NetClient.executeWithDialog(AddSonDepartmentActivity.this, request, new AddOrgMembersResponse(), new NetCallback<NetResponse>() {
                            @Override
                            public void onResult(NetResponse response) {
                                // On success the caller gets "intent_is_from_delete_curorg", so it
                                // can tell that the current org is gone. On failure the server's
                                // error text or a generic message is shown.
                                if (response.isSuccess()) {
                                    ToastUtils2.showToast(AddSonDepartmentActivity.this, getString(R.string.navorg_dept_delete_success));
                                    Intent intent = new Intent();
                                    intent.putExtra("intent_is_from_delete_curorg", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    String msg = getString(R.string.navorg_dept_delete_fail);
                                    if (!StringUtils2.isEmpty(response.getError())) {
                                        msg = response.getError();
                                    }
                                    ToastUtils2.showToast(AddSonDepartmentActivity.this, msg);
                                }
                            }
                        });
                    }
                }, true, false);

    }

    @Override
    public void onClick(View v) {
        // Defaults to 15 for the hide-members row; the show-all row changes it to 16 before use.
        int requestCode = 15;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_showandselect_dept_manager://部门长选择
                selectManagers();
                break;
            case R.id.ll_dept_delete://删除部门
                AnalyticsUtils.trackEvent("contact_dep_delete");
                confirmDeleteDept(settingOrgId);
                break;
            case R.id.switch_hidedept://隐藏部门
                // A SwitchCompat has already flipped its state when onClick runs. Without the
                // feature, the flip is undone by setting the opposite state, and the upgrade
                // dialog is shown. With the feature, the section is updated to the new state.
                if ("1".equals(isSecret)) {//如果是vip，操作按钮
                    updateHideDeptSwitch(switchHideDept.isChecked());
                } else {//如果不是vip，button不可操作，不会累加
                    switchHideDept.setChecked(!switchHideDept.isChecked());
                    showSecretDialog(msg);
                }
                break;
            case R.id.ll_dept_hideperson:
                if ("1".equals(isSecret)) {
                    // When members are already chosen, the list screen is opened with their ids,
                    // otherwise the picker starts directly. Either way the result comes back under
                    // the same request code.
                    if (hiddenMembers != null && hiddenMembers.size() > 0) {
                        intent = new Intent();
                        intent.setClass(this, ShowSecretDeptMembersActivity.class);
                        intent.putExtra("intent_secretdept_members_ids", presenter.getPersonIds(hiddenMembers));
                        startActivityForResult(intent, requestCode);
                    } else {
                        selectMembers(requestCode);
                    }
                } else {
                    showSecretDialog(msg);
                }
                break;
            case R.id.switch_showDeptOnlyMembers://隐藏部分展示
                if ("1".equals(isSecret)) {
                    updateShowDeptSwitch(switchShowDeptOnlyMembers.isChecked());
                } else {
                    switchShowDeptOnlyMembers.setChecked(!switchShowDeptOnlyMembers.isChecked());
                    showSecretDialog(msg);
                }
                break;
            case R.id.ll_showDept_allPersons:
                if ("1".equals(isSecret)) {
                    requestCode = 16;
                    if (showAllMembers != null && showAllMembers.size() > 0) {
                        intent = new Intent();
                        intent.setClass(this, ShowSecretDeptMembersActivity.class);
                        intent.putExtra("intent_secretdept_members_ids", presenter.getPersonIds(showAllMembers));
                        startActivityForResult(intent, requestCode);
                    } else {
                        selectMembers(requestCode);
                    }
                } else {
                    showSecretDialog(msg);
                }
                break;
            case R.id.ll_dept_group://部门群
                // Opens the department group screen. It passes the org id, the stored group id
                // (deptGroupName holds the id given to showHint), the name and the managers' id
                // values (not wbUserId). Code 17 then triggers a reload.
                Intent intent1 = new Intent();
                intent1.setClass(this, DeptGroupDetailActivity.class);

                if (!StringUtils2.isEmpty(settingOrgId)) {
                    intent1.putExtra(DeptGroupDetailActivity.EXTRA_ORG_ID, settingOrgId);
                }
                if (!StringUtils2.isEmpty(deptGroupName)) {
                    intent1.putExtra(DeptGroupDetailActivity.EXTRA_GROUP_ID, deptGroupName);
                }
                if (!StringUtils2.isEmpty(deptName)) {
                    intent1.putExtra(DeptGroupDetailActivity.EXTRA_NAME, deptName);
                }
                if (managers != null) {
                    ArrayList<String> params = new ArrayList<>();
                    for (int i = 0; i < managers.size(); i++) {
                        params.add(managers.get(i).id);
                    }
                    intent1.putStringArrayListExtra(DeptGroupDetailActivity.EXTRA_MANAGER_IDS, params);
                }
                startActivityForResult(intent1, 17);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusChanged(String isSecret, String msg, boolean isFeeStart) {
        this.isSecret = isSecret;
        this.msg = msg;
        this.isFeeStart = isFeeStart;
    }

    /**
     * An empty msg falls back to the generic secret_error text. The confirm button opens the
     * service page with the user's eid when isFeeStart is true; otherwise it opens the in-app
     * entry with the fixed id.
     */
    private void showSecretDialog(String msg) {
        DialogUtils.showCenteredDialog(this, null,
                StringUtils2.isEmpty(msg) ? getResources().getString(R.string.secret_error) : msg,
                getResources().getString(R.string.secret_dialog_leftstr), null,
                getResources().getString(R.string.secret_dialog_rightstr), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        if (isFeeStart) {//需要收费，跳转到隐藏部门
                            WebLauncher.openUrl(AddSonDepartmentActivity.this, VAS_SERVICE_URL + Me.get().open_eid);
                        } else {//直接启用
                            WebLauncher.openApp(AddSonDepartmentActivity.this, "10151");
                        }
                    }
                });
    }

    @Override
    public void onListLoaded(String showAll, List<PersonInfo2> personList) {//showALl,1表示需要展示部分人协作，0表示所有人
        if ("1".equals(showAll)) {//只允许本部门人可见
            switchShowDeptOnlyMembers.setChecked(true);
            llShowAllPersons.setVisibility(View.VISIBLE);
            llShowLine.setVisibility(View.VISIBLE);
            tvShowTips.setVisibility(View.VISIBLE);
            tvShowTips.setText(getResources().getString(R.string.navorg_show_open_tips));
        } else {//所有人可见
            switchShowDeptOnlyMembers.setChecked(false);
            llShowAllPersons.setVisibility(View.GONE);
            llShowLine.setVisibility(View.GONE);
            tvShowTips.setVisibility(View.VISIBLE);
            tvShowTips.setText(getResources().getString(R.string.navorg_show_only_members_tips));
        }
        // A non-empty list replaces showAllMembers and shows names and a count. A null list leaves
        // showAllMembers as it was, and both null and empty lists fall through to the hint with
        // the count hidden.
        if (personList != null) {
            showAllMembers.clear();
            showAllMembers.addAll(personList);
            //此时，showAllMembers不应该为null
            if (showAllMembers.size() > 0) {
                tvShowAllPersons.setText(presenter.getPersonNames(personList));
                tvShowAllPersonsCount.setVisibility(View.VISIBLE);
                tvShowAllPersonsCount.setText(showAllMembers.size() + getString(R.string.contact_people));
                return;
            }
        }
        tvShowAllPersons.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
        tvShowAllPersonsCount.setVisibility(View.GONE);
    }

    @Override
    public void onMembersLoaded(String hidden, List<PersonInfo2> personList) {
        if ("1".equals(hidden)) {//隐藏
            switchHideDept.setChecked(true);
            llHideLine.setVisibility(View.VISIBLE);
            llHidePersons.setVisibility(View.VISIBLE);
            tvHideTips.setVisibility(View.VISIBLE);
            tvHideTips.setText(getResources().getString(R.string.navorg_hide_open_tips));
        } else {//不隐藏部门
            switchHideDept.setChecked(false);
            llHideLine.setVisibility(View.GONE);
            llHidePersons.setVisibility(View.GONE);
            tvHideTips.setVisibility(View.VISIBLE);
            tvHideTips.setText(getResources().getString(R.string.navorg_hide_dept_tips));
        }
        if (personList != null) {
            hiddenMembers.clear();
            hiddenMembers.addAll(personList);
            if (hiddenMembers.size() > 0) {
                tvHidePersons.setText(presenter.getPersonNames(personList));
                tvHidePersonsCount.setVisibility(View.VISIBLE);
                tvHidePersonsCount.setText(hiddenMembers.size() + getString(R.string.contact_people));
                return;
            }
        }
        tvHidePersons.setHint(getResources().getString(R.string.colleague_jobtitle_undefine));
        tvHidePersonsCount.setVisibility(View.GONE);
    }

    @Override
    public void showHint(String groupId) {
        deptGroupName = groupId;
        if (StringUtils2.isEmpty(groupId)) {
            tvDeptGroupName.setText(getString(R.string.navorg_unsetting));
        } else {
            tvDeptGroupName.setText(getString(R.string.contact_have_setted));
        }
    }
}
