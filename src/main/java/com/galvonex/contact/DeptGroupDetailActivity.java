/*
 * Shows a department's group: a horizontal row of member avatars with a separate total, the
 * managers' names, and a row that either opens the group chat or asks the presenter to create the
 * group, plus a delete button. The presenter fills the screen through showPersons, showTotal,
 * showManagers and showLoading. onCreate starts the presenter with the org id and either the
 * caller's manager ids or, when none came, the org id alone. Manager edits go to
 * ShowDeptGroupManagersActivity and come back through onActivityResult. The changed flag collects
 * creation and manager edits so that finish can report RESULT_OK.
 */
package com.galvonex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ui.adapter.DeptGroupPersonAdapter;
import com.galvonex.ui.presenter.DeptGroupDetailPresenter;
import com.galvonex.ui.view.PersonListView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门群：部门成员（头像和总数）、群管理员，以及进入、创建或解散部门群。数据和请求都在
 * DeptGroupDetailPresenter 里。由部门设置页打开；群建了、改了或解散了就以 RESULT_OK 返回，
 * 部门设置页据此重新取群 id。
 */
public class DeptGroupDetailActivity extends SwipeBackActivity implements PersonListView, View.OnClickListener {

    /**
     * Intent keys read in onCreate. EXTRA_MANAGER_IDS and EXTRA_ORG_ID are also used when this
     * screen opens the manager screen.
     */
    public static final String EXTRA_ORG_ID = "intent_dept_group_orgid";
    public static final String EXTRA_GROUP_ID = "intent_dept_group_groupid";
    public static final String EXTRA_NAME = "intent_dept_group_name";
    public static final String EXTRA_MANAGER_IDS = "intent_dept_group_managerids";

    /**
     * Request code that onActivityResult matches to pick out the manager screen's result.
     */
    private static final int REQUEST_MANAGERS = 1;
    /** Member avatars shown in the row; the total comes separately. */
    private static final int MEMBER_PREVIEW_COUNT = 20;

    private DeptGroupDetailPresenter presenter;
    private String orgId;
    private String groupId;
    private String deptName;
    /**
     * membersAdapter is built on this same list, so showPersons clears and refills it in place.
     */
    private final List<PersonDetail> members = new ArrayList<>();
    /**
     * Kept as full PersonDetail objects: their ids go to the manager screen, and the list itself
     * goes to the presenter when the group is created.
     */
    private final ArrayList<PersonDetail> managers = new ArrayList<>();
    private DeptGroupPersonAdapter membersAdapter;
    private TextView membersCountText;
    private TextView managersText;
    private TextView groupStateText;
    private View deleteButton;
    private View loadingView;
    /**
     * Set by showLoading(false) and by a returned manager list. Only finish reads it.
     */
    private boolean changed = false;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.navorg_dept_group);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dept_group_detail);
        initActionBar(this);
        Intent intent = getIntent();
        orgId = intent.getStringExtra(EXTRA_ORG_ID);
        groupId = intent.getStringExtra(EXTRA_GROUP_ID);
        deptName = intent.getStringExtra(EXTRA_NAME);

        ((TextView) findViewById(R.id.tv_dept_group_name)).setText(deptName);
        membersCountText = (TextView) findViewById(R.id.tv_dept_group_members_count);
        managersText = (TextView) findViewById(R.id.tv_dept_group_managers);
        groupStateText = (TextView) findViewById(R.id.tv_dept_group_state);
        deleteButton = findViewById(R.id.btn_dept_group_delete);
        loadingView = findViewById(R.id.pb_dept_group_loading);
        RecyclerView membersView = (RecyclerView) findViewById(R.id.rv_dept_group_members);
        membersView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        membersAdapter = new DeptGroupPersonAdapter(members, this);
        membersView.setAdapter(membersAdapter);
        findViewById(R.id.layout_dept_group_chat).setOnClickListener(this);
        findViewById(R.id.layout_dept_group_managers).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The enter-or-create label and the delete button follow whether the intent carried a
        // group id. This is the only call, so they are set once, from that extra.
        refreshGroupState();

        presenter = new DeptGroupDetailPresenter(this);
        presenter.bindView(this);
        // The preview size goes to the presenter together with the org id.
        presenter.showCount(orgId, MEMBER_PREVIEW_COUNT);
        List<String> managerIds = intent.getStringArrayListExtra(EXTRA_MANAGER_IDS);
        // If the caller sent no manager ids, or an empty list, presenter.showMessage gets the org
        // id instead of presenter.showGroups getting the ids.
        if (managerIds != null && !managerIds.isEmpty()) {
            presenter.showGroups(managerIds);
        } else {
            presenter.showMessage(orgId);
        }
    }

    private void refreshGroupState() {
        boolean hasGroup = !TextUtils.isEmpty(groupId);
        groupStateText.setText(hasGroup ? R.string.contact_dept_group_enter : R.string.contact_dept_group_create);
        deleteButton.setVisibility(hasGroup ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_dept_group_chat) {
            if (!TextUtils.isEmpty(groupId)) {
                ActivityIntentTools.openChatByGroupId(this, groupId);
            } else {
                // The group is created with the managers as its admins.
                showLoading(true);
                presenter.showPersons(orgId, deptName, "", managers);
            }
        } else if (v.getId() == R.id.layout_dept_group_managers) {
            // Only the ids go to the manager screen; its result comes back as full PersonDetail
            // objects under a different key.
            ArrayList<String> ids = new ArrayList<>();
            for (PersonDetail manager : managers) {
                ids.add(manager.id);
            }
            Intent intent = new Intent(this, ShowDeptGroupManagersActivity.class);
            intent.putStringArrayListExtra(EXTRA_MANAGER_IDS, ids);
            intent.putExtra(EXTRA_ORG_ID, orgId);
            startActivityForResult(intent, REQUEST_MANAGERS);
        } else if (v.getId() == R.id.btn_dept_group_delete) {
            // The dialog has an empty title and a cancel button with no listener, so only the
            // confirm button reaches the presenter.
            DialogUtils.showDialog(this, "", getString(R.string.contact_dept_group_delete_confirm),
                    getString(R.string.cancel), null,
                    getString(R.string.contact_dept_group_delete), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            // On success the presenter sets RESULT_OK and closes this screen.
                            presenter.showError(orgId);
                        }
                    });
        }
    }

    @Override
    public void showPersons(List<PersonDetail> persons) {
        members.clear();
        members.addAll(persons);
        membersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showTotal(int total) {
        membersCountText.setText(String.valueOf(total));
    }

    @Override
    public void showManagers(List<PersonDetail> persons) {
        managers.clear();
        // The list is replaced wholesale, so a later tap on the managers row sends exactly these
        // people's ids, and group creation gets exactly these people.
        managers.addAll(persons);
        StringBuilder names = new StringBuilder();
        for (PersonDetail manager : managers) {
            // A separator goes only between names: managers A, B and C give the text A、B、C, one
            // manager gives just the name, and an empty list clears the text.
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(manager.name);
        }
        managersText.setText(names.toString());
    }

    /**
     * Shown while the group is being created; the presenter turns it off once the group exists.
     */
    @Override
    public void showLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Every call with false marks the screen as changed, so finish will report RESULT_OK.
        if (!loading) {
            changed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, another request code, missing data or a missing extra all leave the
        // managers and the changed flag as they were.
        if (requestCode == REQUEST_MANAGERS && resultCode == RESULT_OK && data != null) {
            List<PersonDetail> result = (List<PersonDetail>) data.getSerializableExtra("intent_deptgroup_select_resultback");
            if (result != null) {
                showManagers(result);
                changed = true;
            }
        }
    }

    @Override
    public void finish() {
        // The department screen reloads the group only on RESULT_OK with data.
        if (changed) {
            // A new empty Intent is passed so that the returned data is not null.
            setResult(RESULT_OK, new Intent());
        }
        // The result is set before super.finish, so it is in place when the screen closes and the
        // result goes back to the caller.
        super.finish();
    }
}
