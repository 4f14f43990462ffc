/*
 * Adds a part-time position for the person whose id arrives in the intent. The user first picks a
 * department, which unlocks the job row, then picks a job title; each picker answers through
 * onActivityResult, which stores the choice in fields. The title-bar save button checks that both
 * are set, sends a SetParttimeJobRequest, and on success returns the new PersonOrgInfo to the
 * caller under "select_parttimejob_result".
 */
package com.galvonex.userdetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.SetParttimeJobRequest;
import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;

/**
 * <p>添加兼职职位，选择部门</p>
 * <p>选择职位</p>
 */
public class AddColleaguePartTimeJobActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView deptTextView;
    private LinearLayout deptLayout;

    private TextView jobTextView;
    private LinearLayout jobLayout;
    private TextView jobTitleLabel;

    private String orgId;
    private String orgName;
    private String jobTitle;    // 职位名称
    private String personId;

    /**
     * These request codes tell onActivityResult which picker answered.
     */
    public final int REQUEST_CODE_JOB = 1;
    public final int REQUEST_CODE_DEPT = 2;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_colleague_addparttime_jobandname);
        // The id is read once here and sent unchanged with the save request.
        personId = getIntent().getStringExtra("add_parttime_job_personid");
        initTitleBar(this);
        initViews();
    }

    private void initViews() {
        deptLayout = (LinearLayout) findViewById(R.id.layout_parttimejob_dept);
        jobLayout = (LinearLayout) findViewById(R.id.layout_parttimejob_job);
        jobTitleLabel = (TextView) findViewById(R.id.tv_parttime_jobtitle_left);

        deptTextView = (TextView) findViewById(R.id.tv_parttimejob_dept);
        jobTextView = (TextView) findViewById(R.id.tv_parttimejob_job);

        deptLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        // The job row stays disabled and its label uses the fc2 colour until a department result
        // arrives.
        jobLayout.setEnabled(false);
        jobLayout.setFocusable(false);
        jobLayout.setClickable(false);
        jobTitleLabel.setTextColor(getResources().getColor(R.color.fc2));
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setBtnStyleDark(true);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopTitle(R.string.contact_colleague_add_parttime_job_deptment);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnText(R.string.enterprise_save);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads jobTitle and orgId at click time, so the save uses the latest picker
                // results.
                saveParttimeJob(jobTitle, orgId);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data or that are not OK are ignored, so earlier choices stay in place.
        if (data == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_JOB:
                // An empty job result still overwrites jobTitle and shows the not-set text, so a
                // later save is refused.
                jobTitle = data.getStringExtra("intent_job_result");
                if (StringUtils2.isEmpty(jobTitle)) {
                    jobTextView.setText(getString(R.string.navorg_unsetting));
                } else {
                    jobTextView.setText(jobTitle);
                }
                break;
            case REQUEST_CODE_DEPT:
                orgName = data.getStringExtra("department_name");
                orgId = data.getStringExtra("department_id");
                if (StringUtils2.isEmpty(orgName)) {
                    deptTextView.setText(getString(R.string.navorg_unsetting));
                } else {
                    deptTextView.setText(orgName);
                }
                // Any department result enables the job row and changes its label to fc1, even
                // when the department name is empty.
                jobLayout.setEnabled(true);
                jobLayout.setFocusable(true);
                jobLayout.setClickable(true);
                jobTitleLabel.setTextColor(getResources().getColor(R.color.fc1));
                break;
        }
    }

    private void openJobSelect() {
        Intent intent = new Intent(this, SetMyJobActivity.class);
        // This extra asks the job picker only to return a result.
        intent.putExtra("intent_only_need_result", true);
        startActivityForResult(intent, REQUEST_CODE_JOB);
    }

    private void openDeptSelect() {
        Intent intent = new Intent(this, DepartmentSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_DEPT);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.layout_parttimejob_dept:
                openDeptSelect();
                break;
            case R.id.layout_parttimejob_job:
                openJobSelect();
                break;
        }
    }

    /**
     * Marks the entry as a part-time job (1) and not an org header (0). orgName appears only in
     * this returned object and is not part of the request.
     */
    private PersonOrgInfo buildPersonOrgInfo() {
        PersonOrgInfo personOrgInfo = new PersonOrgInfo();
        personOrgInfo.orgName = orgName;
        personOrgInfo.jobTitle = jobTitle;
        personOrgInfo.orgId = orgId;
        personOrgInfo.isPartJob = 1;
        personOrgInfo.isOrgHeader = 0;
        return personOrgInfo;
    }

    private void saveParttimeJob(final String currentTitle, String currentDeptID) {
        // The department is checked before the title, so when both are missing only the department
        // toast appears.
        if (StringUtils2.isEmpty(currentDeptID)) {
            ToastUtils2.showToast(this, getResources().getString(R.string.setparttimedept_empty_toast));
            return;
        }
        if (StringUtils2.isEmpty(currentTitle)) {
            ToastUtils2.showToast(this, getResources().getString(R.string.setparttimejobtitle_empty_toast));
            return;
        }
        SetParttimeJobRequest request = new SetParttimeJobRequest();
        request.orgId = currentDeptID;
        request.jobTitle = currentTitle;
        request.personId = personId;
        NetClient.send(AddColleaguePartTimeJobActivity.this,
                request, new AddOrgMembersResponse(), new NetCallback() {
                    public void onResponse(final NetResponse response) {
                        if (response.isSuccess()) {
                            AnalyticsUtils.traceEvent(
                                    "contact_memcard_pluralism",
                                    getResources().getString(R.string.parttimejob_save_success));
                            Intent intent = new Intent();
                            intent.putExtra("select_parttimejob_result", buildPersonOrgInfo());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // When the server gives no error text, a generic server-error string
                            // is shown instead.
                            String error = response.getError();
                            if (StringUtils2.isEmpty(error)) {
                                error = ResourceUtils.getString2(R.string.request_server_error);
                            }
                            ToastUtils
                                    .showToastText(AddColleaguePartTimeJobActivity.this, error);
                        }
                    }

                    @Override
                    public void onResult(Object o) {
                        onResponse((NetResponse) o);
                    }
                });
    }
}
