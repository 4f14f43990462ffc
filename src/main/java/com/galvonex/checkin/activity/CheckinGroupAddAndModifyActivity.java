/*
 * Lets the user create or edit a check-in group, with a name, departments, individual members and
 * one or more sign points, and then save it through SignGroupPresenter. The screen holds one
 * SignGroupInfo, read from the launching intent or newly created, and edits it in place.
 * selectedPersons, the point list adapter and the department tag container mirror its parts for
 * display. Departments, members and points are each chosen in another activity started for a
 * result, and onActivityResult folds each answer back in by request code (84, 100, 38). Saving
 * validates the fields and runs a presenter query, may show a warning, then asks the presenter to
 * save; a successful save returns to the group management screen.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.RecyclerViewAdapter;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.filelist.SignPointItem;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.CheckinGroupUser;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;
import com.galvonex.checkin.homepage.SignGroupPresenter;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 签到分组添加和修改界面
 */
public class CheckinGroupAddAndModifyActivity extends SwipeBackActivity implements View.OnClickListener,
        TagView.OnTagClickListener,
        SignGroupPresenter.CheckPointListener, SignGroupPresenter.NameListListener,
        SignGroupPresenter.GroupSaveListener {
    /**
     * Position of the sign point being edited, in both pointItems and the group's point list. -1
     * means a new point is being added, so addSignPoint replaces nothing and removeSignPoint does
     * nothing.
     */
    private int pointIndex = -1;

    /*** 所有签到点 ***/
    private List<ListItem> pointItems;
    private EditText groupNameEdit;
    /**
     * Shows pointItems. That list must stay index-aligned with signGroupInfo's point list, because
     * clicks and removals use one position for both.
     */
    private RecyclerViewAdapter pointAdapter;

    /*** 编辑中的人员对象 ***/
    private List<PersonDetail> selectedPersons = new ArrayList<>();
    private TextView personsText;

    /*** 正编辑的签到分组信息 ***/
    private SignGroupInfo signGroupInfo;

    private SignGroupPresenter presenter;
    /**
     * True only when the launcher passed "fromAdd" (ignoring case). It picks the title and the
     * failure toast text, and decides whether the name and points from the intent are loaded.
     */
    private boolean isAddMode;

    /**
     * Holds one tag per department, in the same order as signGroupInfo's department list, so a tag
     * position doubles as the list index in removeDept and confirmDeleteDept.
     */
    private TagContainerLayout deptContainer;

    /**
     * Opens this screen for an existing group. fromWhere decides add or edit mode in onCreate, and
     * the group travels as a serializable extra under SIGN_GROUP_INFOKEY. Both launchers record
     * the same analytics event.
     */
    public static void startWithGroup(Activity activity, String fromWhere, SignGroupInfo signGroupInfo,
                                      int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, CheckinGroupAddAndModifyActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        intent.putExtra("SIGN_GROUP_INFOKEY", signGroupInfo);
        activity.startActivityForResult(intent, requestCode);
        AnalyticsUtils.trackEvent("signin_add_checkpoint");
    }

    /**
     * A tap edits the point: its position is kept in pointIndex, its id is looked up, and
     * onCheckPointsResult opens the editor with the first match. A long press asks to delete the
     * point.
     */
    private BaseRecyclerItemHolder.OnItemClickListener pointItemListener = new BaseRecyclerItemHolder.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            pointIndex = position;
            presenter.queryByKeyword(signGroupInfo.getSignPointList().get(position).pointId);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            confirmDeletePoint(position);
        }
    };

    /**
     * Maps each selected person to the saved user shape, carrying only wbUserId as the id and the
     * name. This is the reverse of toPersons.
     */
    private List<CheckinGroupUser> toCheckinUsers(List<PersonDetail> newParticipants) {
        List<CheckinGroupUser> users = new ArrayList<>();
        for (PersonDetail person : newParticipants) {
            CheckinGroupUser u = new CheckinGroupUser();
            u.setId(person.wbUserId);
            u.setName(person.name);
            users.add(u);
        }

        return users;
    }

    /**
     * Handles both new and edited points. When pointIndex names an existing point, that point is
     * removed first, so an edit replaces it; the incoming point is always appended at the end.
     * Example: editing B in [A, B, C] with pointIndex 1 leaves [A, C, B'].
     */
    private void addSignPoint(SignPointInfo checkPointInfo) {
        removeSignPoint(pointIndex);
        signGroupInfo.getSignPointList().add(checkPointInfo);
        pointItems.add(new SignPointItem(checkPointInfo));
        pointAdapter.notifyDataSetChanged();
    }

    /**
     * Validates in order and stops at the first failure with a toast: first a non-empty name, then
     * at least one department or person, then at least one sign point. The name is written into
     * signGroupInfo before it is checked. If all checks pass, the users are rebuilt from
     * selectedPersons and a loading dialog is shown while presenter.queryGroup runs.
     */
    private void saveGroup() {
        if (signGroupInfo == null) {
            return;
        }

        signGroupInfo.setSignGroupName(groupNameEdit.getText().toString());
        if (StringUtils2.isEmpty(signGroupInfo.getSignGroupName())) {
            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.sign_input_group_name_tip);
            return;
        }
        // Departments and persons are alternatives: an empty department list passes as long as any
        // person is selected.
        if (null == signGroupInfo.getSignDeptList() || signGroupInfo.getSignDeptList().isEmpty()) {
            if (null == selectedPersons || selectedPersons.isEmpty()) {
                ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.sign_input_group_dept_tip);
                return;
            }
        }
        if (null == signGroupInfo.getSignPointList() || signGroupInfo.getSignPointList().isEmpty()) {
            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.sign_input_group_point_tip);
            return;
        }

        // Users are replaced rather than merged, so removals made in the person picker carry
        // through.
        signGroupInfo.setUsers(toCheckinUsers(selectedPersons));

        LoadingDialogHelper.getInstance().showLoadingRes(this, R.string.please_waiting);
        presenter.queryGroup(signGroupInfo);
    }

    /**
     * Starts the department picker with request code 84 in multi-choice mode. The current
     * departments are passed both as preselected OrgInfos and as an id list, and each extra is
     * added only when it is non-empty.
     */
    private void openDeptSelect() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_multiple_choice", true);

        ArrayList<OrgInfo> selectedDepts = toOrgInfos(signGroupInfo.getSignDeptList());
        if (null != selectedDepts && !selectedDepts.isEmpty()) {
            bundle.putSerializable("INTENT_SELECT_ORGINFOS", selectedDepts);
        }
        ArrayList<String> whiteDeptIds = toDeptIds(signGroupInfo.getSignDeptList());
        if (null != whiteDeptIds && !whiteDeptIds.isEmpty()) {
            bundle.putSerializable("extra_whitelist_lightapp", whiteDeptIds);
        }

        ActivityIntentTools.openActivityWithBundleForResult(this, DepartmentSelectActivity.class, bundle,
                84);
    }

    /**
     * This is the final save step. The loading dialog is shown only when hidden; onNameListResult
     * hides it before the warning dialog, while on the direct path it is still up.
     */
    private void submitGroup() {
        if (!LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().showLoadingRes(this, R.string.please_waiting);
        }

        presenter.saveGroup(signGroupInfo);
    }

    /**
     * Shows at most two names joined by a full-width comma; when a third person exists, a
     * formatted suffix with the total count is appended. Example: [A, B, C, D] gives "A，B" plus
     * the suffix formatted with 4, and a single person shows just that name.
     */
    private void refreshPersonsText(List<PersonDetail> selected) {
        if (null == selected || selected.isEmpty()) {
            personsText.setText(R.string.checkin_group_add_and_modify_user_empty);
        } else {
            Iterator<PersonDetail> it = selected.iterator();
            StringBuilder sb = new StringBuilder(it.next().name);
            if (it.hasNext()) {
                sb.append("，").append(it.next().name);
            }
            if (it.hasNext()) {
                sb.append(ResourceUtils.getFormattedString(R.string.checkin_group_add_and_modify_user_multi,
                        selected.size()));
            }

            personsText.setText(sb.toString());
        }
    }

    /**
     * Rebuilds every tag from the list so tag positions match list indices. Each name is padded
     * with four leading spaces.
     */
    private void refreshDeptTags(List<SignDepartmentInfo> depts) {
        deptContainer.removeAllTags();

        for (SignDepartmentInfo dept : depts) {
            deptContainer.addTag("    " + dept.departmentName);
        }
    }

    /**
     * Builds minimal PersonDetail objects, holding only the id and name, from the stored users. A
     * null or empty input gives an empty ArrayList, which onActivityResult can later clear and
     * refill.
     */
    private List<PersonDetail> toPersons(List<CheckinGroupUser> checkinUsers) {
        List<PersonDetail> results = new ArrayList<>();
        if (null == checkinUsers || checkinUsers.isEmpty()) return results;

        for (CheckinGroupUser user : checkinUsers) {
            PersonDetail p = new PersonDetail();
            p.wbUserId = user.getId();
            p.name = user.getName();
            results.add(p);
        }

        return results;
    }

    /**
     * Starts the contact picker with request code 100. It is set to show the organization and
     * group views, hide the current user, allow confirming with nothing selected, and receive the
     * current ids through setWhiteWbUserId. onActivityResult reads the picker's answer from
     * ObjectHolder2, not from the result intent.
     */
    private void openPersonSelect(List<PersonDetail> selectedUsers) {
        List<String> ids = new ArrayList<>();
        for (PersonDetail p : selectedUsers) {
            ids.add(p.wbUserId);
        }

        Intent intent = new Intent(this, PersonContactsSelectActivity.class);
        PersonContactUIInfo uiInfo = new PersonContactUIInfo();
        uiInfo.setTitle(getResources().getString(R.string.checkin_group_add_and_modify_select_person_title));
        uiInfo.setBottomBtnText(getResources().getString(R.string.personcontactselect_btnText_confirm));
        uiInfo.setShowOrganizationView(true);
        uiInfo.setShowGroupView(true);
        uiInfo.setShowHeaderCompanyRoleTags(false);
        uiInfo.setShowExtraFriendView(false);
        uiInfo.setWhiteWbUserId(ids);
        uiInfo.setShowMe(false);
        uiInfo.setShowBottomBtnEmptySelected(true);

        intent.putExtra("intent_personcontact_select_personcontactuiinfo",
                uiInfo);
        PersonContactResultBackType resultBackType = new PersonContactResultBackType();
        resultBackType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type",
                resultBackType);

        startActivityForResult(intent, 100);
    }


    /**
     * Returns department ids in list order, or an empty list when the input is null or empty.
     */
    private ArrayList<String> toDeptIds(List<SignDepartmentInfo> signDepts) {
        ArrayList<String> results = new ArrayList<>();
        if (CollectionUtils.isEmpty(signDepts)) {
            return results;
        }

        for (SignDepartmentInfo dept : signDepts) {
            results.add(dept.departmentId);
        }
        return results;
    }

    /**
     * Converts departments to OrgInfo objects carrying only the id and name, used to preselect
     * them in the picker.
     */
    private ArrayList<OrgInfo> toOrgInfos(List<SignDepartmentInfo> signDepts) {
        ArrayList<OrgInfo> results = new ArrayList<>();
        if (CollectionUtils.isEmpty(signDepts)) {
            return results;
        }

        for (SignDepartmentInfo signDept : signDepts) {
            OrgInfo dept = new OrgInfo();
            dept.setId(signDept.departmentId);
            dept.setName(signDept.departmentName);

            results.add(dept);
        }
        return results;
    }

    /**
     * Opens the screen without a group extra, so onCreate starts from an empty SignGroupInfo. Add
     * mode follows only when fromWhere is "fromAdd".
     */
    public static void startAdd(Activity act, String fromWhere, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(act, CheckinGroupAddAndModifyActivity.class);
        intent.putExtra("fromWhere", fromWhere);
        act.startActivityForResult(intent, requestCode);
        AnalyticsUtils.trackEvent("signin_add_checkpoint");
    }

    /**
     * Styles the title bar and sets its right button text to save before the layout is built.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false,
                true);
        titleBar.setSystemStatusBg(this);
        titleBar.setRightBtnText(R.string.btn_save);
    }

    /**
     * Registers this activity as all three presenter listeners before any query can run. It then
     * reads the mode and group from the intent, mirrors the group into selectedPersons and
     * pointItems, and wires up the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_group_add_and_modify);

        initActionBar(this);

        presenter = new SignGroupPresenter();
        presenter.setNameListListener(this);
        presenter.setGroupSaveListener(this);
        presenter.setCheckPointListener(this);

        String fromWhere = getIntent().getStringExtra("fromWhere");
        isAddMode = "fromAdd".equalsIgnoreCase(fromWhere);

        // A missing extra, as on the startAdd path, yields a fresh group, so the rest of the class
        // uses signGroupInfo without null checks.
        signGroupInfo = (SignGroupInfo) getIntent().getSerializableExtra("SIGN_GROUP_INFOKEY");
        if (null == signGroupInfo) {
            signGroupInfo = new SignGroupInfo();
        }

        selectedPersons = toPersons(signGroupInfo.getUsers());

        /*** init signPointItems ***/
        pointItems = new ArrayList<>();
        // Only edit mode loads the stored points; in add mode the on-screen point list starts
        // empty.
        if (!isAddMode) {
            List<SignPointInfo> points = signGroupInfo.getSignPointList();
            if (null != points && !points.isEmpty()) {
                for (SignPointInfo point : points) {
                    pointItems.add(new SignPointItem(point));
                }
            }
        }

        /*** 控件初始化 ***/
        groupNameEdit = (EditText) findViewById(R.id.et_sign_group_name);
        if (!isAddMode) {
            groupNameEdit.setText(signGroupInfo.getSignGroupName());
        }

        findViewById(R.id.tv_sign_group_add_department).setOnClickListener(this);
        deptContainer = (TagContainerLayout) findViewById(R.id.department_container_layout);
        deptContainer.setOnTagClickListener(this);

        personsText = (TextView) this.findViewById(R.id.tv_persons);
        this.findViewById(R.id.checkin_persons_layout).setOnClickListener(this);

        findViewById(R.id.tv_sign_group_add_check_point).setOnClickListener(this);
        pointAdapter = new RecyclerViewAdapter(this, pointItemListener);
        pointAdapter.setItems(pointItems);
        RecyclerView pointListRv = (RecyclerView) findViewById(R.id.pointListRv);
        // A one-column grid lays the points out as a vertical list.
        pointListRv.setLayoutManager(new GridLayoutManager(this, 1));
        pointListRv.setAdapter(pointAdapter);

        getTitleBar().setTopTitle(isAddMode ? R.string.checkin_group_add : R.string.sign_edit_group);
        getTitleBar().setTopRightClickListener(this);
        getTitleBar().setTopLeftClickListener(this);

        // Initial display of the group's departments and members.
        refreshDeptTags(signGroupInfo.getSignDeptList());
        refreshPersonsText(selectedPersons);
    }

    /**
     * The loading helper is a shared instance, so its dialog is dismissed here in case a save is
     * still running when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LoadingDialogHelper.getInstance().dismissLoading();
    }

    /**
     * Dispatches on request code: 100 is the person picker, 38 the point editor and 84 the
     * department picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The chosen persons arrive through ObjectHolder2. A null object returns early and
            // leaves the current selection unchanged.
            List<PersonDetail> selectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (null == selectedPersons) return;

            // Refills the field list in place; the local variable of the same name shadows the
            // field, hence the explicit this.
            this.selectedPersons.clear();
            this.selectedPersons.addAll(selectedPersons);
            refreshPersonsText(this.selectedPersons);
            // Clears the holder so a later read cannot pick up this selection again.
            ObjectHolder2.getInstance().setObject(null);
        } else if (38 == requestCode) {
            if (null != intent) {
                CheckPointInfo checkPointInfo =
                        (CheckPointInfo) intent.getSerializableExtra("setcheckpointinfokey");
                if (null == checkPointInfo) return;

                // Result 37 saves the point, replacing the one at pointIndex if there is one, and
                // 36 deletes the point at pointIndex. Other result codes change nothing.
                if (37 == resultCode) {
                    addSignPoint(checkPointInfo.toSignPointInfo());
                } else if (36 == resultCode) {
                    removeSignPoint(pointIndex);
                }
            }
        } else if (84 == requestCode) {
            if (null != intent) {
                List<OrgInfo> selectedDepts = (List<OrgInfo>) intent.getSerializableExtra("intent_select_dept_list");

                // The department list is rebuilt entirely from the picker's answer, and a null
                // answer clears every department. A missing intent leaves the list as it was.
                signGroupInfo.getSignDeptList().clear();
                if (null != selectedDepts) {
                    for (OrgInfo org : selectedDepts) {
                        signGroupInfo.getSignDeptList().add(new SignDepartmentInfo(org.id, org.name));
                    }
                }
                refreshDeptTags(signGroupInfo.getSignDeptList());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. The dialog's cancel button finishes without saving and its
        // save button runs saveGroup, the same choices confirmLeave offers.
        DialogUtils.createNormalDialog(CheckinGroupAddAndModifyActivity.this,
                null,
                ResourceUtils.getString2(R.string.sign_save_group),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View btn) {
                        finish();
                    }
                },
                ResourceUtils.getString2(R.string.btn_save),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        saveGroup();
                    }
                },
                true, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign_group_add_department:
                openDeptSelect();
                break;
            case R.id.checkin_persons_layout:
                openPersonSelect(this.selectedPersons);
                break;
            case R.id.tv_sign_group_add_check_point:
                // Resetting pointIndex marks the editor's result as a new point, so addSignPoint
                // appends it instead of replacing one.
                pointIndex = -1;
                MobileSetCheckPointMapActivity.startForAdd(this,
                        "fromAdd",
                        signGroupInfo.getSignPointList(),
                        38);
                break;
            case R.id.btn_left:
                confirmLeave();
                break;
            case R.id.btn_right:
                saveGroup();
                break;
        }
    }

    @Override
    public void onTagCrossClick(int position) {
        // The tag position is used directly as the index into the department list.
        confirmDeleteDept(position);
    }

    @Override
    public void onTagLongClick(int position, String tagText) {
    }

    @Override
    public void onTagClick(int position, String tagText) {
    }

    /**
     * Path for the title bar's left button, offering the same choices as onBackPressed.
     */
    public void confirmLeave() {
        DialogUtils.createNormalDialog(CheckinGroupAddAndModifyActivity.this,
                null,
                ResourceUtils.getString2(R.string.sign_save_group),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View btn) {
                        finish();
                    }
                },
                ResourceUtils.getString2(R.string.btn_save),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        saveGroup();
                    }
                },
                true, true);
    }

    /**
     * Handles the outcome of the group check. A failure shows a toast and dismisses the loading
     * dialog. With no invalid departments or users, the group is saved at once while the dialog is
     * still up. Otherwise the dialog is dismissed and a warning asks before saving.
     */
    @Override
    public void onNameListResult(boolean success, List<String> invalidDepts
            , List<String> invalidUsers) {
        if (!success) {
            ToastUtils2.showToast(MelvenixApplication.getContext(),
                    isAddMode ? R.string.sign_group_add_failed
                            : R.string.sign_group_edit_failed);
            LoadingDialogHelper.getInstance().dismissLoading();

            return;
        }

        //如果都是空的，直接提交
        if (CollectionUtils.isEmpty(invalidDepts) && CollectionUtils.isEmpty(invalidUsers)) {
            submitGroup();
        } else {
            //弹窗提示有人从原分组中移出
            LoadingDialogHelper.getInstance().dismissLoading();
            showMoveWarning(invalidDepts, invalidUsers);
        }

    }

    /**
     * 显示提示窗口
     */
    private void showMoveWarning(List<String> invalidDepts, List<String> invalidUsers) {
        // The cancel button has a null listener, so it leaves the screen open and unsaved; confirm
        // calls submitGroup.
        DialogUtils.createNormalDialog(CheckinGroupAddAndModifyActivity.this,
                null,
                buildWarningMessage(invalidDepts, invalidUsers),
                ResourceUtils.getString2(R.string.cancel),
                null,
                ResourceUtils.getString2(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        submitGroup();
                    }
                },
                true, true);
    }

    /**
     * Names at most three entries, departments first and then users, looked up by id in the
     * current group. Ids with no match are skipped and do not use up a slot. totalCount counts
     * every id, found or not, and above three a "more" text is added. Example: departments [d1,
     * d2] and users [u1, u2], all known, give 【D1、D2、U1】 followed by the more and check texts.
     */
    private String buildWarningMessage(List<String> invalidDepts, List<String> invalidUsers) {
        StringBuilder result = new StringBuilder();
        List<String> depts = new ArrayList<>();
        int totalCount = 0;
        int remaining = 3;

        //部门
        if (CollectionUtils.isNotEmpty(invalidDepts)) {
            totalCount += invalidDepts.size();
            for (int i = 0; i < invalidDepts.size() && remaining > 0; i++) {
                String name = findDeptName(invalidDepts.get(i));
                if (!name.isEmpty()){
                    depts.add(name);
                    remaining -= 1;
                }
            }
        }

        //人
        if (CollectionUtils.isNotEmpty(invalidUsers)) {
            totalCount += invalidUsers.size();
            for (int i = 0; i < invalidUsers.size() && remaining > 0; i++) {
                String name = findUserName(invalidUsers.get(i));
                if (!name.isEmpty()) {
                    depts.add(name);
                    remaining -= 1;
                }
            }
        }

        result.append("【");
        if (CollectionUtils.isNotEmpty(depts)) {
            Iterator<String> it = depts.iterator();
            while (it.hasNext()) {
                result.append(it.next());
                // A separator is added only between names, so none follows the last name.
                if (!it.hasNext()) break;

                result.append("、");
            }
        }
        result.append("】");

        if (totalCount > 3) {
            result.append(ResourceUtils.getString2(R.string.checkin_group_add_and_modify_move_warn_dialog_more));
        }
        result.append(ResourceUtils.getString2(R.string.checkin_group_add_and_modify_move_warn_dialog_check));

        return result.toString();
    }

    /**
     * Removes the same index from the display list and the group's point list to keep them
     * aligned. A negative index is ignored.
     */
    private void removeSignPoint(int index) {
        if (index > -1) {
            pointItems.remove(index);
            signGroupInfo.getSignPointList().remove(index);

            pointAdapter.notifyDataSetChanged();
        }
    }

    private void confirmDeletePoint(int position) {
        SignPointItem item = (SignPointItem) pointItems.get(position);
        SignPointInfo point = item.getSignPoint();
        // The dialog names the point by pointName, falling back to pointAddress when the name is
        // empty.
        String name = StringUtils2.isEmpty(point.pointName) ? point.pointAddress : point.pointName;

        DialogUtils.createNormalDialog(CheckinGroupAddAndModifyActivity.this,
                ResourceUtils.getString2(R.string.sign_delete_checkpoint),
                ResourceUtils.getFormattedString(R.string.sign_delete_format,
                        name),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View btn) {
                        //不做操作
                    }
                },
                ResourceUtils.getString2(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        removeSignPoint(position);
                    }
                },
                true, true);
    }

    /**
     * The message names the department at the tag position; the cancel listener does nothing.
     */
    private void confirmDeleteDept(int position) {
        DialogUtils.createNormalDialog(CheckinGroupAddAndModifyActivity.this,
                ResourceUtils.getString2(R.string.sign_delete_department),
                ResourceUtils.getFormattedString(R.string.sign_delete_format,
                        signGroupInfo.getSignDeptList().get(position).departmentName),
                ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View btn) {
                        //不做操作
                    }
                },
                ResourceUtils.getString2(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {
                        removeDept(position);
                    }
                },
                true, true);
    }

    /**
     * Removes the same index from the list and the tag container, keeping them aligned without a
     * full rebuild.
     */
    private void removeDept(int index) {
        signGroupInfo.getSignDeptList().remove(index);
        deptContainer.removeTag(index);
    }

    /**
     * Matches the id case-insensitively against the current departments. It returns an empty
     * string when none match, and buildWarningMessage then skips that id.
     */
    private String findDeptName(String id) {
        for (SignDepartmentInfo dept : signGroupInfo.getSignDeptList()) {
            if (dept.departmentId.equalsIgnoreCase(id)) {
                return dept.departmentName;
            }
        }

        return "";
    }

    /**
     * Performs the same lookup over the group's users, which saveGroup has just rebuilt from
     * selectedPersons.
     */
    private String findUserName(String id) {
        for (CheckinGroupUser user : signGroupInfo.getUsers()) {
            if (user.getId().equalsIgnoreCase(id)) {
                return user.getName();
            }
        }

        return "";
    }

    /**
     * Opens the point editor in edit mode with the first result, using request code 38. On failure
     * or an empty result nothing happens, and pointIndex still holds the tapped position.
     */
    @Override
    public void onCheckPointsResult(boolean success, List<CheckPointInfo> checkPoints) {
        if (success && checkPoints != null && !checkPoints.isEmpty()) {
            CheckPointInfo point = checkPoints.get(0);
            MoBileSignSetCheckPointActivity.start(this,
                    "fromEdit",
                    point,
                    signGroupInfo.getSignPointList(),
                    38);
        }
    }

    /**
     * On success this returns to the management screen. startManage sets FLAG_ACTIVITY_CLEAR_TOP,
     * so if a management screen is already in the task, the activities above it are closed.
     */
    @Override
    public void onGroupSaved(boolean success, SignGroupInfo saved) {
        LoadingDialogHelper.getInstance().dismissLoading();

        if (!success || saved == null) {
            ToastUtils2.showToast(MelvenixApplication.getContext(),
                    isAddMode ? R.string.sign_group_add_failed
                            : R.string.sign_group_edit_failed);
            return;
        }

        ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.save_success);
        CheckinGroupManageActivity.startManage(this,false);
    }

}
