/*
 * Lets a manager edit a colleague's profile. The editable fields are name, gender, department, job
 * title, the hide-phone flag and part-time jobs; the manager can also open direct-manager
 * assignment or remove the colleague from the team. Startup reads the person, their org id and
 * their part-time list from intent extras. Non-admins then fetch per-field permissions, which gate
 * each edit through checkChangeSupported. Each edit sends a network request whose callback updates
 * the labels, the person cache and hasChanged. When the screen closes with hasChanged set, the
 * edited PersonDetail is returned as the result. PartTimeJobPresenter manages part-time jobs and
 * calls back onPartJobsChanged, updateTv and updateJobTv to redraw them.
 */
package com.galvonex.userdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dailog.PopMenuDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.EstablishLeaderActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.GetMoveStatusRequest;
import com.dornemex.eas.eclite.message.openserver.MoveStatusResponse;
import com.dornemex.eas.eclite.message.openserver.QuitCompanyRequest;
import com.dornemex.eas.eclite.message.openserver.SetHidePhoneRequest;
import com.dornemex.eas.eclite.message.openserver.SetPersonOrgRequest;
import com.dornemex.eas.eclite.message.openserver.SetPersonOrgResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeNameByManageRequest;
import com.galvonex.request.GetAllowOrgAdminPropertiesRequest;
import com.galvonex.request.SetGenderByManageRequest;
import com.galvonex.userdetail.contacts.PartTimeJobPresenter;
import com.galvonex.userdetail.listener.PartJobResultCallback;
import com.galvonex.userdetail.listener.PartJobsListener;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 后台管理员：点击名字，可以进行编辑
 */
public class EditColleagueInfoActivity extends SwipeBackActivity implements
        OnClickListener, PartJobResultCallback, PartJobsListener {

    /**
     * Gender option labels. showGenderDialog maps the chosen label back to a code by string
     * equality: MAN to 1, femaleText to 2, unknownGenderText to 0.
     */
    private static final String MAN = ResourceUtils.getString2(R.string.man);
    private static final String femaleText = ResourceUtils.getString2(R.string.edit_colleague_info_female);
    private static final String unknownGenderText = ResourceUtils.getString2(R.string.act_add_sondepartment_tv_dept_manager_text);

    /**
     * Starts as a default-constructed object in loadIntentData and is replaced only when
     * loadAdminProperties succeeds. Until then, and after a failed fetch, non-admin permission
     * checks read the defaults.
     */
    private GetAllowOrgAdminPropertiesRequest.AllowOrgAdminProperties adminProperties;
    /**
     * Read once at startup from Me. When true, every per-field permission check in the click
     * handlers is skipped.
     */
    private boolean isAdmin;
    private String orgId;
    /**
     * The same list instance is handed to the presenter and appended to in onActivityResult when a
     * part-time job is added. initView also reads it to find a fallback job title.
     */
    private List<PersonOrgInfo> partTimeOrgList;
    /**
     * Replaced in loadIntentData by the intent extra, so it is null when that extra is missing.
     * Most methods read personDetail.id without a null check.
     */
    private PersonDetail personDetail = new PersonDetail();
    private LinearLayout userLayout;
    private LinearLayout assignParentLayout;
    private LinearLayout genderLayout;
    private LinearLayout departmentLayout;
    private LinearLayout jobLayout;
    private RelativeLayout deleteLayout;
    private TextView nameText;
    private View nameDivider;
    private TextView genderText;
    private TextView departmentText;
    private TextView jobText;
    private SwitchCompat hidePhoneSwitch;
    private LinearLayout partTimeContainer;
    private PartTimeJobPresenter presenter;
    private PopMenuDialog tipPopup;
    /**
     * Department-move state. 1 means a move is pending, set either from the move-status response
     * or after a department change answered with process == 1. While it is 1, chooseDepartment
     * shows an explanation to non-admins instead of the picker.
     */
    private int status;
    /**
     * creatorName, changedDeptName and changedOrgName hold the mover, the target department and
     * the source department of the pending move. chooseDepartment formats them into its dialog
     * text.
     */
    private String creatorName;
    private String changedDeptName;
    private String changedOrgName;
    /**
     * Gender codes stored in personDetail.gender. Any other value, including 0, displays as unset.
     */
    private final int genderMale = 1;
    private final int genderFemale = 2;
    /**
     * Holds the name typed in the edit dialog. updateName's success callback reads this field
     * rather than its own parameter.
     */
    protected String newName = "";
    private ProgressDialog progressDialog = null;
    private DialogBottom genderDialog = null;
    /**
     * Compared with the current user's id in chooseDepartment to choose which pending-move message
     * to show.
     */
    private String creatorId = "";

    /**
     * Request codes that select the branch taken in onActivityResult.
     */
    private final int requestCodeDept = 1;
    private final int requestCodeJob = 10;
    private final int requestCodeAddPartTime = 11;
    private final int requestCodeJobResult = 12;
    private final int requestCodeDeptChange = 13;

    /**
     * Set by each successful edit. The back button and the title-bar back button return a result
     * intent only when it is true.
     */
    private boolean hasChanged;
    /**
     * Anchor for the part-time tip popup. It stays null until part-time rows are built, and
     * showPartTimeJobTip returns early while it is null.
     */
    private TextView addPartTimeTextView;

    /**
     * The part-time entry and label used by the department-change and job-result branches of
     * onActivityResult. Both branches return without effect while selectedOrgInfo is null.
     */
    private PersonOrgInfo selectedOrgInfo;
    private TextView selectedOrgTextView;

    /**
     * Posts showTipRunnable onto the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Sets up the dark title bar. Its back button reports changes the same way onBackPressed does,
     * then finishes.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.edit_colleague_info_8);
        titleBar.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasChanged) {
                    Intent changeIntent = new Intent();
                    changeIntent.putExtra("intent_persondetail_change", true);
                    changeIntent.putExtra("intent_persondetail_result", personDetail);
                    setResult(Activity.RESULT_OK, changeIntent);
                }
                finish();
            }
        });
    }

    /**
     * The order matters. loadIntentData must fill personDetail and partTimeOrgList before initView
     * draws them and before initPresenter reads personDetail.id. loadDeptChangeStatus writes to
     * departmentText, so it runs after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_colleague_info);
        loadIntentData();
        initActionBar(this);
        initView();
        initPresenter();
        loadDeptChangeStatus();
        bindClickListeners();

        // Posting through the decor view delays the tip until the hierarchy is attached, so the
        // popup can anchor to departmentText.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(showTipRunnable);
            }
        });
    }

    /**
     * Binds views and fills the labels from personDetail, showing the edit_colleague_info_1
     * placeholder for any empty value. The department row starts disabled and loadDeptChangeStatus
     * enables it.
     */
    private void initView() {
        userLayout = (LinearLayout) findViewById(R.id.layout_user);
        genderLayout = (LinearLayout) findViewById(R.id.layout_user_gender);
        departmentLayout = (LinearLayout) findViewById(R.id.layout_set_department);
        // Stays disabled until the move status loads, so chooseDepartment cannot run before
        // status, creatorId and the move names are known.
        departmentLayout.setEnabled(false);
        jobLayout = (LinearLayout) findViewById(R.id.layout_set_job);
        nameText = (TextView) findViewById(R.id.tv_username1);

        genderText = (TextView) findViewById(R.id.tv_gender);
        departmentText = (TextView) findViewById(R.id.tv_department);
        jobText = (TextView) findViewById(R.id.tv_jobpost);
        hidePhoneSwitch = (SwitchCompat) findViewById(R.id.switch_close_phone);
        deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete_colleague);

        partTimeContainer = (LinearLayout) findViewById(R.id.ll_parttime_contain);
        nameDivider = findViewById(R.id.view_divider_name);

        assignParentLayout = (LinearLayout) findViewById(R.id.layout_assign_parent);
        if (personDetail != null) {
            // isHidePhone == 1 means the phone number is hidden.
            hidePhoneSwitch.setChecked(personDetail.isHidePhone == 1);
            if (StringUtils2.isBlank(personDetail.name)) {
                nameText.setText(R.string.edit_colleague_info_1);
            } else {
                nameText.setText(personDetail.name.toString());
            }
            if (personDetail.gender == genderMale) {
                genderText.setText(R.string.edit_colleague_info_male);
            } else if (personDetail.gender == genderFemale) {
                genderText.setText(R.string.edit_colleague_info_female);
            } else {
                genderText.setText(R.string.edit_colleague_info_1);
            }
            if (StringUtils2.isEmpty(personDetail.department)) {
                departmentText.setText(R.string.edit_colleague_info_1);
            } else {
                departmentText.setText(personDetail.department);
            }

            // With no main job title, entries with isPartJob == 0 supply one. The loop does not
            // break, so the last match wins: for [A(0,"Dev"), B(1,"PM"), C(0,"Lead")] the label
            // shows "Lead".
            if (StringUtils2.isEmpty(personDetail.jobTitle)) {
                jobText.setText(R.string.edit_colleague_info_1);
                if (!CollectionUtils2.isEmpty(partTimeOrgList)) {
                    for (PersonOrgInfo orgInfo : partTimeOrgList) {
                        if ((orgInfo.isPartJob == 0) && !StringUtils2.isEmpty(orgInfo.jobTitle)) {
                            jobText.setText(orgInfo.jobTitle);
                        }
                    }
                }
            } else {
                jobText.setText(personDetail.jobTitle);
            }
        }

        // These three rows are shown whether or not personDetail was present.
        nameDivider.setVisibility(View.VISIBLE);
        genderLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Pulls the person, org id and part-time list from the launching intent. The list cast is
     * unchecked. For non-admins it also starts the asynchronous permission fetch.
     */
    private void loadIntentData() {
        adminProperties = new GetAllowOrgAdminPropertiesRequest.AllowOrgAdminProperties();
        Intent intent = getIntent();
        personDetail = (PersonDetail) intent.getSerializableExtra("Colleague_Info_PersonDetail");
        orgId = intent.getStringExtra("Colleague_info_person_orgId");
        partTimeOrgList = (List<PersonOrgInfo>) intent
                .getSerializableExtra("Colleague_info_person_orgInfo");

        isAdmin = Me.get().isAdmin();
        if (!isAdmin) {
            loadAdminProperties();
        }
    }

    /**
     * The activity registers itself as both the list listener and the result callback, so the
     * presenter's updates arrive in onPartJobsChanged, updateTv and updateJobTv.
     */
    private void initPresenter() {
        presenter = new PartTimeJobPresenter(this, partTimeOrgList);
        presenter.setPersonId(personDetail.id);
        presenter.setPartJobsListener(this);
        presenter.setResultCallback(this);
        presenter.onCreate();
    }

    /**
     * Inflates one part-time row layout. The caller chooses which parts of it to show and adds it
     * to partTimeContainer.
     */
    private View inflatePartTimeJobView() {
        View resultView = null;
        resultView = LayoutInflater.from(this).inflate(
                R.layout.colleague_parttimejob_bottom, null);
        return resultView;
    }

    /**
     * Dispatches on the request code. Each branch ignores cancelled results or a null data intent,
     * except the department branch, which still offers the part-time tip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCodeDept == requestCode) {
            // 选择部门返回
            if (resultCode != Activity.RESULT_OK || data == null) {
                showPartTimeJobTip();
                return;
            }
            // The return value is discarded; only department_name and department_id are used
            // below.
            data.getStringExtra("department_names");
            final String departmentName = data.getStringExtra("department_name");
            final String departmentId = data.getStringExtra("department_id");

            SetPersonOrgRequest addOrgReq = new SetPersonOrgRequest();
            addOrgReq.personId = personDetail.id;
            addOrgReq.orgId = departmentId;
            addOrgReq.token = EmpAccountManager.getInstance().getOpenToken();
            NetClient.execute(this, addOrgReq, new SetPersonOrgResponse(),
                    new NetCallback<NetResponse>() {
                        @Override
                        public void onResponse(NetResponse netResponse) {
                            // Skips touching views once the screen is closing.
                            if (EditColleagueInfoActivity.this.isFinishing()) {
                                return;
                            }
                            // A response that is not OK changes nothing and shows no message.
                            if (netResponse.isOk()) {
                                SetPersonOrgResponse response = (SetPersonOrgResponse) netResponse;
                                if (response != null && response.process == 1) {
                                    // If the label still shows the placeholder, the source name
                                    // falls back to edit_colleague_info_9; otherwise it is the
                                    // label's current text.
                                    changedOrgName = departmentText.getText().toString().equals(ResourceUtils.getString2(R.string.edit_colleague_info_1)) ? ResourceUtils.getString2(R.string.edit_colleague_info_9) : departmentText.getText().toString();
                                    status = 1;
                                    changedDeptName = departmentName;
                                    creatorName = Me.get().name;
                                    creatorId = Me.get().id;
                                    // For a target "Sales" the label becomes "Sales(+" +
                                    // edit_colleague_info_10 + "+)", drawn in color fc5 to mark
                                    // the pending state.
                                    departmentText.setText(departmentName + "(+" + ResourceUtils.getString2(R.string.edit_colleague_info_10) + "+)");
                                    departmentText.setTextColor(getResources().getColor(R.color.fc5));
                                } else {
                                    departmentText.setText(departmentName);
                                    departmentText.setTextColor(getResources().getColor(R.color.fc2));
                                    personDetail.department = departmentName;
                                    Cache.updatePersonCache(personDetail);
                                    if (!StringUtils2.isEmpty(departmentId)) {
                                        orgId = departmentId;
                                    }
                                    ToastUtils2.showToast(EditColleagueInfoActivity.this, getString(R.string.toast_35));
                                }
                                hasChanged = true;
                                showPartTimeJobTip();
                            }
                        }
                    });
        } else if (requestCode == requestCodeJob) {
            // 我的岗位
            if (resultCode != Activity.RESULT_OK || data == null) {
                return;
            }
            updateJobTitle(data.getStringExtra("JOBNAME"));
        } else if (requestCode == requestCodeAddPartTime) {
            // hasChanged is set even if the returned entry is null. The new entry is appended to
            // the shared list before the presenter receives the same result.
            if (null == data || resultCode != Activity.RESULT_OK) {
                return;
            }
            hasChanged = true;
            PersonOrgInfo orgInfo = (PersonOrgInfo) data.getSerializableExtra("select_parttimejob_result");
            if (null != orgInfo && null != partTimeOrgList) {
                partTimeOrgList.add(orgInfo);
            }
            presenter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == requestCodeDeptChange) {
            // Moves the selected part-time entry to a new department but keeps its job title. The
            // last argument passed to submitPartJob is 2 here and 1 in the job-title branch below.
            if (data == null || resultCode != Activity.RESULT_OK || selectedOrgInfo == null) {
                return;
            }
            hasChanged = true;
            String departmentName = data.getStringExtra("department_name");
            String departmentId = data.getStringExtra("department_id");
            String jobTitle = selectedOrgInfo.jobTitle;
            presenter.submitPartJob(selectedOrgTextView, jobTitle, departmentId, departmentName, 2);

        } else if (requestCode == requestCodeJobResult) {
            // Gives the selected part-time entry a new job title but keeps its org id and org
            // name.
            if (data == null || resultCode != Activity.RESULT_OK || selectedOrgInfo == null) {
                return;
            }
            hasChanged = true;
            String jobTitle = data.getStringExtra("intent_job_result");
            presenter.submitPartJob(selectedOrgTextView, jobTitle, selectedOrgInfo.orgId, selectedOrgInfo.orgName, 1);
        }
    }

    /**
     * Passes the text currently shown, which may be the placeholder, as the starting job for
     * SetMyJobActivity. The result returns through requestCodeJob.
     */
    private void startSetJobActivity() {
        Intent intent = new Intent(this, SetMyJobActivity.class);
        intent.putExtra("FromManager", true);
        intent.putExtra("extra_setjob", jobText.getText().toString());
        intent.putExtra("PersonId", personDetail.id);
        startActivityForResult(intent, requestCodeJob);
    }

    /**
     * The analytics event is traced before the null check, so it is recorded even when nothing is
     * launched.
     */
    private void startAddPartTimeJob(PersonDetail personDetail) {
        AnalyticsUtils.traceEvent("contact_memcard_pluralism", getResources().getString(R.string.parttimejob_open));
        if (personDetail == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, AddColleaguePartTimeJobActivity.class);
        // 兼职人的id
        intent.putExtra("add_parttime_job_personid", personDetail.id);
        startActivityForResult(intent, requestCodeAddPartTime);
    }

    /**
     * Routes the row clicks to onClick. The hide-phone switch has its own listener because it must
     * undo the toggle when the change is refused.
     */
    private void bindClickListeners() {
        userLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        assignParentLayout.setOnClickListener(this);
        hidePhoneSwitch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A SwitchCompat has already flipped its checked state before onClick runs. A
                // refused non-admin therefore gets it flipped back, and updateHidePhone reads the
                // new state.
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_hide_phone));
                // 设置隐藏电话
                if (!isAdmin) {
                    if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.hideUpdatePhone)) {
                        hidePhoneSwitch.setChecked(!hidePhoneSwitch.isChecked());
                        return;
                    }
                }
                updateHidePhone();
            }
        });
    }

    /**
     * Records one management action under the contact_memcard_manage event, keyed by the
     * editcolleagueinfo_operate_key string.
     */
    private void traceOperate(String operate) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put(getResources().getString(
                R.string.editcolleagueinfo_operate_key), operate);
        AnalyticsUtils.traceEventWithParams("contact_memcard_manage", attributes);
    }

    /**
     * While a move is pending (status 1) and the current user is not an admin, shows a dialog
     * instead of the picker. If the current user did not start the move, the dialog formats the
     * source and target names. If they did, it also includes the colleague's name.
     */
    private void chooseDepartment() {
        if (status == 1 && !Me.get().isAdmin()) {
            if (!Me.get().id.equals(creatorId)) {
                DialogUtils.showConfirmDialog(EditColleagueInfoActivity.this, null
                        , creatorName + ResourceUtils.getFormattedString(R.string.edit_colleague_info_6, changedOrgName, changedDeptName)
                        , ResourceUtils.getString2(R.string.btn_dialog_ok), null);
            } else {
                if (personDetail == null) return;
                DialogUtils.showConfirmDialog(EditColleagueInfoActivity.this, null
                        , creatorName + ResourceUtils.getFormattedString(R.string.edit_colleague_info_6, personDetail.name, changedOrgName, changedDeptName)
                        , ResourceUtils.getString2(R.string.btn_dialog_ok), null);
            }
            return;
        }

        // Opens the department picker with the current label and org id. The result returns
        // through requestCodeDept.
        Intent intent = new Intent(this,
                DepartmentSelectActivity.class);
        intent.putExtra("intent_isfrom_edit_colleague", true);
        intent.putExtra("extra_from", 25);
        intent.putExtra("extra_department", departmentText.getText().toString());
        intent.putExtra("intent_edit_person_orgid", orgId);
        startActivityForResult(intent, requestCodeDept);
    }

    /**
     * Fetches which fields a non-admin may edit. On failure adminProperties keeps its defaults and
     * a toast shows the error.
     */
    private void loadAdminProperties() {
        GetAllowOrgAdminPropertiesRequest request = new GetAllowOrgAdminPropertiesRequest(new Response.Callback<GetAllowOrgAdminPropertiesRequest.AllowOrgAdminProperties>() {
            @Override
            protected void onSuccess(GetAllowOrgAdminPropertiesRequest.AllowOrgAdminProperties properties) {
                adminProperties = properties;
            }

            @Override
            protected void onFail(NetworkException netEx) {
                ToastUtils2.showToast(EditColleagueInfoActivity.this, netEx.getErrorMessage());
            }
        });
        NetworkManager.getInstance().execute(request);
    }

    /**
     * Asks the server whether this person has a pending department move. It does nothing when the
     * person or id is missing, so the department row then stays disabled.
     */
    private void loadDeptChangeStatus() {
        if (personDetail == null || StringUtils2.isEmpty(personDetail.id)) {
            return;
        }
        GetMoveStatusRequest moveStatusReq = new GetMoveStatusRequest();
        moveStatusReq.personId = personDetail.id;
        NetClient.execute(moveStatusReq, new MoveStatusResponse(),
                new NetCallback<NetResponse>() {
                    @Override
                    public void onResponse(NetResponse response) {
                        if (response.isSuccess()) {
                            MoveStatusResponse moveStatusResp = (MoveStatusResponse) response;
                            // status 1 shows "<target>" + the moving label in fc5 and records the
                            // move details for chooseDepartment. The source name falls back to
                            // edit_colleague_info_9, while empty target, creator name and creator
                            // id keep their earlier values.
                            if (moveStatusResp != null && moveStatusResp.status == 1) {
                                // 调岗状态：status==1显示调岗中
                                departmentText.setText(moveStatusResp.toDepartName + ResourceUtils.getString2(R.string.moving));
                                departmentText.setTextColor(getResources().getColor(R.color.fc5));
                                if (!StringUtils2.isEmpty(moveStatusResp.toDepartName)) {
                                    changedDeptName = moveStatusResp.toDepartName;
                                }
                                if (!StringUtils2.isEmpty(moveStatusResp.createPersonName)) {
                                    creatorName = moveStatusResp.createPersonName;
                                }
                                if (!StringUtils2.isEmpty(moveStatusResp.fromDepartName)) {
                                    changedOrgName = moveStatusResp.fromDepartName;
                                } else {
                                    changedOrgName = ResourceUtils.getString2(R.string.edit_colleague_info_9);
                                }
                                if (!StringUtils2.isEmpty(moveStatusResp.createPersonId)) {
                                    creatorId = moveStatusResp.createPersonId;
                                }
                            }
                            // Copied for every successful response, so a non-1 value clears a
                            // pending state. The department row is enabled only on this path; a
                            // failure leaves it disabled and shows a toast.
                            status = moveStatusResp.status;
                            departmentLayout.setEnabled(true);
                        } else {
                            String str = response.getError();
                            String errorMesg = StringUtils2.isEmpty(str) ? ResourceUtils.getString2(R.string.request_server_error) : str;
                            ToastUtils.showToastText(EditColleagueInfoActivity.this, errorMesg);
                        }
                    }
                });
    }


    /**
     * Wraps showDeptManagerTip so onCreate can post it.
     */
    private Runnable showTipRunnable = new Runnable() {
        @Override
        public void run() {
            showDeptManagerTip();
        }
    };

    /**
     * 弹出dialog：调岗提示
     */
    private void showDeptManagerTip() {
        boolean canShowTip = AppPrefs.isEditColleagueChangeTip();
        if (canShowTip) {
            AppPrefs.setEditColleagueChangeTip(false);
            showTipPopup(R.layout.edit_colleague_change_dept_tip, R.id.layout_add_deptmanager_dialog);
            if (!tipPopup.isShowing()) {
                tipPopup.showAsDropDown(departmentText, 0, 0);
            }
        }
    }

    /**
     * 弹出dialog：兼职tip
     */
    private void showPartTimeJobTip() {
        if (null == addPartTimeTextView){
            return;
        }
        boolean canShowTip = TeamPrefs.canShowPartTimeJobTip();
        if (canShowTip) {
            TeamPrefs.setLeadUserToAddPartTimeJobTip(false);
            showTipPopup(R.layout.add_parttimejob_tip, R.id.layout_add_parttimejob_dialog);

            tipPopup.getTipTextView().setText(ResourceUtils.getString2(R.string.set_department_member_eable)+ResourceUtils.getString2(R.string.part_time_departments_and_positions));
            if (!tipPopup.isShowing()) {
                tipPopup.showAsDropDown(addPartTimeTextView, 0, 0);
            }
        }
    }


    /**
     * Each call builds a new popup and replaces tipPopup, using the given layout and root view id,
     * with a transparent background and focus disabled.
     */
    private void showTipPopup(int xmlId, int viewId) {
        tipPopup = new PopMenuDialog(EditColleagueInfoActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, xmlId, viewId);
        tipPopup.setFocusable(false);
        tipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
    }

    /**
     * The bottom dialog is created once and reused, while the option list is rebuilt on each call.
     * The chosen position is mapped back through the labels: position 1 gives femaleText, which
     * gives gender 2.
     */
    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new DialogBottom(this);
        }
        final ArrayList<String> items = new ArrayList<>();
        items.add(MAN);
        items.add(femaleText);
        items.add(unknownGenderText);

        genderDialog.showStrings(items, new DialogBottom.StringSelectListener() {
            @Override
            public void onStringSelected(int pos) {
                String text = items.get(pos);
                int gender = 0;
                if (MAN.equals(text)) {
                    gender = 1;
                } else if (femaleText.equals(text)) {
                    gender = 2;
                } else if (unknownGenderText.equals(text)) {
                    gender = 0;
                }
                updateGender(gender);
            }
        });

    }

    /**
     * Writes the job title into the cached PersonDetail for this id, when one exists, and updates
     * the label. It sends no request of its own and marks the screen changed.
     */
    private void updateJobTitle(String nameJobPost) {
        // 更新缓存
        PersonDetail person = Cache.getPersonDetail(personDetail.id);
        if (person != null) {
            person.jobTitle = nameJobPost;
            Cache.updatePersonCache(person);
        }
        jobText.setText(nameJobPost);
        hasChanged = true;
    }

    /**
     * Each editable row follows the same gate: trace the action, proceed only when
     * showIfCompanyLocked returns false, then for non-admins require checkChangeSupported on the
     * matching adminProperties field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user:
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_name));
                if (!ActivityIntentTools.showIfCompanyLocked(this)) {
                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.name)) {
                            break;
                        }
                    }
                    showNameEditDialog();
                }
                break;
            case R.id.layout_user_gender:
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_gender));
                if (!ActivityIntentTools.showIfCompanyLocked(this)) {
                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.gender)) {
                            break;
                        }
                    }
                    showGenderDialog();
                }
                break;
            // Direct-manager assignment skips the company-lock check and the analytics trace.
            // Admins go straight through; others need the setDirectManager permission.
            case R.id.layout_assign_parent:
                if (isAdmin || ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.setDirectManager)) {
                    Intent establishLeaderIntent = new Intent();
                    establishLeaderIntent.putExtra("INTENT_PERSONID", personDetail.id);
                    establishLeaderIntent.setClass(this, EstablishLeaderActivity.class);
                    startActivity(establishLeaderIntent);
                }
                break;
            case R.id.layout_set_department:
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_dept));
                if (!ActivityIntentTools.showIfCompanyLocked(this)) {
                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.department)) {
                            break;
                        }
                    }
                    chooseDepartment();
                }
                break;
            case R.id.layout_set_job:
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_jobtitle));
                if (!ActivityIntentTools.showIfCompanyLocked(this)) {
                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.jobTitle)) {
                            break;
                        }
                    }
                    startSetJobActivity();
                }
                break;
            case R.id.rl_delete_colleague:
                traceOperate(getResources().getString(R.string.editcolleagueinfo_operate_out_team));
                if (!ActivityIntentTools.showIfCompanyLocked(this)) {

                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.quit)) {
                            break;
                        }
                    }
                    // A person with manager == 1 gets only an informational dialog, and no quit
                    // request is made. Otherwise a two-button confirmation traces cancel or
                    // confirm, and confirm calls requestQuit.
                    if (personDetail != null && personDetail.manager == 1) {
                        DialogUtils.showConfirmDialog(EditColleagueInfoActivity.this, ResourceUtils.getString2(R.string.warm_tips_im),
                                ResourceUtils.getFormattedString(R.string.edit_colleague_info_11, personDetail.name),
                                ResourceUtils.getString2(R.string.scan_dialog_btn), null, true, false);
                    } else {
                        DialogUtils.showTwoButtonDialog(EditColleagueInfoActivity.this, ResourceUtils.getString2(R.string.warm_tips_im),
                                ResourceUtils.getString2(R.string.edit_colleague_info_12),
                                ResourceUtils.getString2(R.string.btn_dialog_no), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        AnalyticsUtils.traceEvent("contact_memcard_resignation", getResources().getString(R.string.cancel));
                                    }
                                }, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        AnalyticsUtils.traceEvent("contact_memcard_resignation", getResources().getString(R.string.confirm));
                                        requestQuit();
                                    }
                                });
                    }
                }
                break;
        }
    }

    /**
     * Sends the remove-from-team request. On success it keeps only bit 2 of status (3 becomes 2, 1
     * becomes 0), saves the person, returns the result and finishes whatever hasChanged says. A
     * failure only dismisses the loading message.
     */
    private void requestQuit() {

        LoadingDialogHelper.getInstance().showLoadingMessage(this,
                ResourceUtils.getString2(R.string.edit_colleague_info_2));
        String real_pid = personDetail.id;
        QuitCompanyRequest quitReq = new QuitCompanyRequest();
        quitReq.personId = real_pid;
        quitReq.token = EmpAccountManager.getInstance().getOpenToken();
        NetClient.execute(this, quitReq, new AddOrgMembersResponse(),
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResponse(NetResponse response) {
                        if (response.isSuccess()) {
                            personDetail.status &= 2;
                            PersonCacheHelper.getInstance().save(personDetail);
                            LoadingDialogHelper.getInstance().dismissLoading();
                            ToastUtils2.showToast(EditColleagueInfoActivity.this, getString(R.string.toast_34));
                            Intent changeIntent = new Intent();
                            changeIntent.putExtra("intent_persondetail_change", true);
                            changeIntent.putExtra("intent_persondetail_result", personDetail);
                            setResult(Activity.RESULT_OK, changeIntent);
                            finish();
                        } else {
                            LoadingDialogHelper.getInstance()
                                    .dismissLoading();
                        }
                    }
                });
        // Runs as soon as execute returns, so the loading message shown above is dismissed here if
        // it is still showing, independent of the callback.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    /**
     * Sends the switch's new state as "1" or "0". On success it confirms the state and marks a
     * change; on failure it flips the switch back and shows the server error or a default message.
     */
    private void updateHidePhone() {

        final boolean hidePhone = hidePhoneSwitch.isChecked();
        showProgress(ResourceUtils.getString2(R.string.edit_colleague_info_3));
        String real_pid = personDetail.id;
        SetHidePhoneRequest hidePhoneReq = new SetHidePhoneRequest();
        hidePhoneReq.token = EmpAccountManager.getInstance().getOpenToken();
        hidePhoneReq.personId = real_pid;
        hidePhoneReq.hidePhone = hidePhone ? "1" : "0";
        NetClient.execute(hidePhoneReq, new AddOrgMembersResponse(),
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResponse(NetResponse response) {
                        if (response.isOk()) {
                            hidePhoneSwitch.setChecked(hidePhone);
                            hasChanged = true;
                        } else {
                            hidePhoneSwitch.setChecked(!hidePhone);
                            String str = response.getError();
                            String errorMesg = StringUtils2.isEmpty(str) ? ResourceUtils.getString2(R.string.request_server_error) : str;
                            ToastUtils.showToastText(EditColleagueInfoActivity.this, errorMesg);
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * Prefills the dialog with the trimmed label, which may be the placeholder. On confirm the
     * typed text comes from the button view's tag. Blank input shows an error dialog, and text
     * equal to the label sends nothing.
     */
    private void showNameEditDialog() {
        /*编辑姓名对话框*/

        String nameStr = nameText.getText().toString().trim();
        newName = nameStr;
        DialogUtils.showEditDialog(this, ResourceUtils.getString2(R.string.edit_colleague_info_4), "", nameStr,
                ResourceUtils.getString2(R.string.btn_dialog_cancel), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        ActivityUtils.hideKeyboard(EditColleagueInfoActivity.this);
                    }
                }, ResourceUtils.getString2(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        newName = (String) v.getTag();//内容
                        ActivityUtils.hideKeyboard(EditColleagueInfoActivity.this);
                        if (ImageCaptureUtil.isBlankText(newName)) {
                            showNameEmptyDialog();
                        } else {
                            if (!(nameText.getText().toString()).equals(newName)) {
                                updateName(newName);
                            }
                        }
                    }
                }, false);
    }

    private void showNameEmptyDialog() {
        DialogUtils.showConfirmDialog(this, null, ResourceUtils.getString2(R.string.edit_colleague_info_5),
                ResourceUtils.getString2(R.string.btn_dialog_ok), null);
    }

    /**
     * Presenter callback: shows the entry's org name, or the placeholder when it is empty. Null
     * arguments are ignored.
     */
    @Override
    public void updateTv(TextView tv, PersonOrgInfo orginfo) {
        if (tv != null && orginfo != null) {
            tv.setText(StringUtils2.isEmpty(orginfo.orgName) ? ResourceUtils.getString2(R.string.edit_colleague_info_1) : orginfo.orgName);
        }
    }

    /**
     * Presenter callback: shows the entry's job title, or the placeholder when it is empty.
     */
    @Override
    public void updateJobTv(TextView tv, PersonOrgInfo orginfo) {
        if (tv != null && orginfo != null) {
            tv.setText(StringUtils2.isEmpty(orginfo.jobTitle) ? ResourceUtils.getString2(R.string.edit_colleague_info_1) : orginfo.jobTitle);
        }
    }

    /**
     * Rebuilds the part-time section from scratch. An empty or null list yields just the add
     * entry; otherwise there is one row per job, with the add entry on the last row.
     */
    @Override
    public void onPartJobsChanged(List<PersonOrgInfo> partJobList) {
        if (partTimeContainer != null) {
            partTimeContainer.removeAllViews();
        }
        if (null != partJobList && partJobList.size() > 0) {
            addPartTimeJobViews(partJobList);
        } else {
            addPartTimeJobEntry();
        }
    }

    /**
     * Safe to call when no progress dialog was ever created.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses the row layout with only the add area visible, and points the tip anchor at its
     * label. The click is gated by company lock and, for non-admins, the partTimeJob permission.
     */
    private void addPartTimeJobEntry() {
        View view = inflatePartTimeJobView();
        if (view == null) return;
        LinearLayout ll_add_partTimeJob = (LinearLayout) view.findViewById(R.id.ll_add_partTimeJob);
        LinearLayout ll_parttimejob_root = (LinearLayout) view.findViewById(R.id.ll_parttimejob_root);
        addPartTimeTextView = (TextView) view.findViewById(R.id.tv_addparttimejob_and_dept);
        ll_add_partTimeJob.setVisibility(View.VISIBLE);
        ll_parttimejob_root.setVisibility(View.GONE);
        partTimeContainer.addView(view);
        ll_add_partTimeJob.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                traceOperate(getResources().getString(
                        R.string.editcolleagueinfo_operate_addparttimejob));
                if (!ActivityIntentTools.showIfCompanyLocked(EditColleagueInfoActivity.this)) {
                    if (!isAdmin) {
                        if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.partTimeJob)) {
                            return;
                        }
                    }
                    startAddPartTimeJob(personDetail);
                }
            }
        });

    }

    /**
     * One row per entry. Only the last row shows the add area and divider and becomes the tip
     * anchor; for 3 jobs, rows 0 and 1 hide it and row 2 shows it. Unlike addPartTimeJobEntry,
     * that click traces no analytics.
     */
    private void addPartTimeJobViews(List<PersonOrgInfo> partJobList) {
        for (int i = 0; i < partJobList.size(); i++) {
            PersonOrgInfo orgInfo = partJobList.get(i);
            View view = inflatePartTimeJobView();
            if (view == null) return;
            LinearLayout ll_parttimejob_root = (LinearLayout) view.findViewById(R.id.ll_parttimejob_root);
            TextView tv_parttimejob_dept = (TextView) view.findViewById(R.id.tv_parttimejob_dept);
            TextView tv_parttimejob_job = (TextView) view.findViewById(R.id.tv_parttimejob_job);

            //增加 组织和岗位区域的额外点击点，现在没有什么用。
            LinearLayout layout_parttimejob_dept = (LinearLayout) view.findViewById(R.id.layout_parttimejob_dept);
            TextView tv_addparttimejob_and_dept = (TextView) view.findViewById(R.id.tv_addparttimejob_and_dept);
            LinearLayout layout_parttimejob_job = (LinearLayout) view.findViewById(R.id.layout_parttimejob_job);

            tv_parttimejob_dept.setText(StringUtils2.isEmpty(orgInfo.orgName) ? ResourceUtils.getString2(R.string.edit_colleague_info_1) : orgInfo.orgName);
            tv_parttimejob_job.setText(StringUtils2.isEmpty(orgInfo.jobTitle) ? ResourceUtils.getString2(R.string.edit_colleague_info_1) : orgInfo.jobTitle);

            LinearLayout ll_add_partTimeJob = (LinearLayout) view.findViewById(R.id.ll_add_partTimeJob);
            View line_ll_add_partTimeJob = view.findViewById(R.id.line_ll_add_partTimeJob);
            ll_parttimejob_root.setVisibility(View.VISIBLE);
            if (i == partJobList.size() - 1) {
                line_ll_add_partTimeJob.setVisibility(View.VISIBLE);
                ll_add_partTimeJob.setVisibility(View.VISIBLE);
                addPartTimeTextView = tv_addparttimejob_and_dept;
                ll_add_partTimeJob.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ActivityIntentTools.showIfCompanyLocked(EditColleagueInfoActivity.this)) {
                            if (!isAdmin) {
                                if (!ActivityIntentTools.checkChangeSupported(EditColleagueInfoActivity.this, adminProperties.partTimeJob)) {
                                    return;
                                }
                            }
                            startAddPartTimeJob(personDetail);
                        }
                    }
                });
            } else {
                line_ll_add_partTimeJob.setVisibility(View.GONE);
                ll_add_partTimeJob.setVisibility(View.GONE);
            }
            layout_parttimejob_dept.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            layout_parttimejob_job.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            partTimeContainer.addView(view);
        }
    }



    /**
     * Returns the edited person to the caller when any edit succeeded, then lets the default back
     * handling finish.
     */
    @Override
    public void onBackPressed() {
        if (hasChanged) {
            Intent changeIntent = new Intent();
            changeIntent.putExtra("intent_persondetail_change", true);
            changeIntent.putExtra("intent_persondetail_result", personDetail);
            setResult(Activity.RESULT_OK, changeIntent);
        }
        super.onBackPressed();

    }

    /**
     * The open token is passed as the request's first argument. On success the label, personDetail
     * and the cache take the newName field, which showNameEditDialog set to the same value as this
     * parameter.
     */
    public void updateName(final String newName) {
        showProgress(ResourceUtils.getString2(R.string.edit_colleague_info_3));
        String change_name_by_manager_url = EmpAccountManager.getInstance().getOpenToken();
        ChangeNameByManageRequest request = new ChangeNameByManageRequest(change_name_by_manager_url, personDetail.id, newName, new Response.Callback<Void>() {

            @Override
            protected void onSuccess(Void result) {
                dismissProgress();
                personDetail.name = EditColleagueInfoActivity.this.newName;
                Cache.updatePersonCache(personDetail);
                nameText.setText(EditColleagueInfoActivity.this.newName);
                hasChanged = true;
            }

            @Override
            protected void onFail(NetworkException netEx) {
                dismissProgress();
                ToastUtils.showToastText(EditColleagueInfoActivity.this, netEx.getErrorMessage());
            }


        });

        NetworkManager.getInstance().execute(request);
    }

    /**
     * The progress dialog is created lazily, then reused with a new message on each call.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(EditColleagueInfoActivity.this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Sends the new gender code. Once the activity is finishing the callback reports itself as
     * canceled. Token, person id and gender are set on the request before execute. On success,
     * code 0 shows the unknown label, 1 shows MAN and any other value shows femaleText.
     */
    public void updateGender(final int gender) {
        showProgress(ResourceUtils.getString2(R.string.edit_colleague_info_13));
        SetGenderByManageRequest request = new SetGenderByManageRequest(new Response.Callback<Void>() {
            @Override
            protected boolean isCanceled() {
                return EditColleagueInfoActivity.this.isFinishing();
            }

            @Override
            protected void onFail(NetworkException netEx) {
                String str = netEx.getErrorMessage();
                String errorMesg = StringUtils2.isEmpty(str) ? ResourceUtils.getString2(R.string.request_server_error) : str;
                ToastUtils.showToastText(EditColleagueInfoActivity.this, errorMesg);
                dismissProgress();
            }

            @Override
            protected void onSuccess(Void result) {
                personDetail.gender = gender;
                Cache.updatePersonCache(personDetail);
                genderText.setText(gender == 0 ? unknownGenderText : (gender == 1 ? MAN : femaleText));
                hasChanged = true;
                dismissProgress();
            }


        });
        request.setToken(EmpAccountManager.getInstance().getOpenToken());
        request.setPersonId(personDetail.id);
        request.setGender(gender);
        NetworkManager.getInstance().execute(request);

    }

}
