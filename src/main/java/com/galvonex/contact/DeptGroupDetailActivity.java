package com.galvonex.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.contact.CreateDeptGroupNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门群：一行进入部门群聊（还没有群时去创建），一行查看、设置群管理员（ShowDeptGroupManagersActivity）。
 * 由部门设置页打开；群或管理员变了就以 RESULT_OK 返回，部门设置页据此重新取群 id。
 */
public class DeptGroupDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    public static final String EXTRA_ORG_ID = "intent_dept_group_orgid";
    public static final String EXTRA_GROUP_ID = "intent_dept_group_groupid";
    public static final String EXTRA_NAME = "intent_dept_group_name";
    public static final String EXTRA_MANAGER_IDS = "intent_dept_group_managerids";

    private static final int REQUEST_CREATE_GROUP = 1;
    private static final int REQUEST_MANAGERS = 2;

    private String orgId;
    private String groupId;
    private String deptName;
    private ArrayList<String> managerIds;
    private TextView groupStateText;
    private TextView managersCountText;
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
        managerIds = intent.getStringArrayListExtra(EXTRA_MANAGER_IDS);
        if (managerIds == null) {
            managerIds = new ArrayList<>();
        }
        ((TextView) findViewById(R.id.tv_dept_group_name)).setText(deptName);
        groupStateText = (TextView) findViewById(R.id.tv_dept_group_state);
        managersCountText = (TextView) findViewById(R.id.tv_dept_group_managers_count);
        findViewById(R.id.layout_dept_group_chat).setOnClickListener(this);
        findViewById(R.id.layout_dept_group_managers).setOnClickListener(this);
        refreshViews();
    }

    private void refreshViews() {
        groupStateText.setText(TextUtils.isEmpty(groupId) ? R.string.contact_dept_group_create : R.string.contact_dept_group_enter);
        managersCountText.setText(String.valueOf(managerIds.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_dept_group_chat) {
            if (!TextUtils.isEmpty(groupId)) {
                ActivityIntentTools.openChatByGroupId(this, groupId);
            } else {
                Intent intent = new Intent(this, CreateDeptGroupNewActivity.class);
                intent.putExtra("intent_fron_orgid", orgId);
                intent.putExtra("intent_from_org_name", deptName);
                startActivityForResult(intent, REQUEST_CREATE_GROUP);
            }
        } else if (v.getId() == R.id.layout_dept_group_managers) {
            Intent intent = new Intent(this, ShowDeptGroupManagersActivity.class);
            intent.putStringArrayListExtra("intent_dept_group_managerids", managerIds);
            intent.putExtra("intent_dept_group_orgid", orgId);
            startActivityForResult(intent, REQUEST_MANAGERS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CREATE_GROUP) {
            changed = true;
        } else if (requestCode == REQUEST_MANAGERS && data != null) {
            List<PersonDetail> managers = (List<PersonDetail>) data.getSerializableExtra("intent_deptgroup_select_resultback");
            if (managers != null) {
                managerIds.clear();
                for (PersonDetail manager : managers) {
                    managerIds.add(manager.id);
                }
                changed = true;
            }
        }
        refreshViews();
    }

    @Override
    public void finish() {
        // The department screen reloads the group only on RESULT_OK with data.
        if (changed) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }
}
