/*
 * Lets the user edit a job title through an input box prefilled from the "extra_setjob" extra,
 * plus a flow of tappable tags that copy their text into the box. onCreate reads the intent flags,
 * then either shows a passed role list read-only or loads suggested titles from the server. The
 * save button takes one of three paths by flag: return the trimmed text at once, set another
 * person's title through updatePersonJob, or change the user's own title through updateJobTitle.
 * Each server path finishes with RESULT_OK only on success, and otherwise shows the server's error
 * or a generic one.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LineLinearLayout;
import com.melvenix.android.ui.view.MyFlowLayout;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.SetJobTitleReq;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.emp.net.message.mcloud.JobTitleListRequest;
import com.dornemex.emp.net.message.mcloud.JobTitleListResponse;
import com.dornemex.emp.net.message.mcloud.UpdateJobTitleRequest;
import com.dornemex.emp.net.message.mcloud.UpdateJobTitleResponse;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.List;

public class SetMyJobActivity extends SwipeBackActivity {
    EditText jobInput;
    /**
     * Title the screen opened with; onCreate turns a blank or missing value into "", so the save
     * check can safely call equals on it.
     */
    String originalJob;

    protected TitleBar titleBar;

    /**
     * Background shapes for tags; addJobTag picks one at random with an index from 0 to 4, so that
     * range must match this array's length of five.
     */
    int[] cornerDrawables = new int[]{R.drawable.corner_view, R.drawable.corner_view1,
            R.drawable.corner_view2, R.drawable.corner_view3, R.drawable.corner_view4};

    MyFlowLayout flowLayout;
    /**
     * Set from the intent in onCreate; the save listener checks onlyNeedResult first and
     * fromManager second, so onlyNeedResult wins when both are set.
     */
    private boolean fromManager = false;
    private String personId;
    private boolean onlyNeedResult = false;
    /**
     * When set, the screen only lists roleInfo: the input row and save button are hidden and no
     * server list is loaded.
     */
    private boolean fromRoleInfo = false;

    LineLinearLayout jobLayout;
    List<String> roleInfo;

    /**
     * Adds one tag per role; a null or empty list adds nothing, and addJobTag drops blank entries.
     */
    private void addRoles(List<String> roles) {
        if (roles != null && roles.size() > 0) {
            for (int i = 0; i < roles.size(); i++) {
                addJobTag(roles.get(i));
            }
        }
    }

    /**
     * Fetches suggested titles with the user's open token and adds each one as a tag when the
     * response arrives; a null or empty list leaves the flow empty with no message.
     */
    private void loadJobs() {
        JobTitleListRequest request = new JobTitleListRequest();
        request.setToken(EmpAccountManager.getInstance().getOpenToken());
        NetClient.executeAsync(request, new JobTitleListResponse(), new NetCallback() {
            public void onResponse(NetResponse response) {
                JobTitleListResponse r = (JobTitleListResponse) response;
                if (r.getJobTitles() != null && r.getJobTitles().size() > 0) {
                    for (int i = 0; i < r.getJobTitles().size(); i++) {
                        addJobTag(r.getJobTitles().get(i));
                    }
                }
            }

            @Override
            public void onResult(Object result) {
                // Results arriving through onResult are cast to NetResponse and handled by
                // onResponse, so both callback entry points share one path.
                onResponse((NetResponse) result);
            }
        });
    }

    /**
     * Builds one clickable tag for the flow layout; tapping it replaces the input text and puts
     * the cursor after the last character. Blank tags are skipped.
     */
    private void addJobTag(String tag) {
        if (StringUtils2.isBlank(tag)) {
            return;
        }
        final TextView jobTag = new TextView(this);
        jobTag.setTextColor(jobTag.getResources().getColor(R.color.fc6));
        jobTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        MyFlowLayout.LayoutParams params = new MyFlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 52);
        jobTag.setLayoutParams(params);
        jobTag.setGravity(Gravity.CENTER);
        // Math.random() is below 1.0, so truncation gives 0 to 4; for example 0.73 * 5 = 3.65
        // becomes 3 and picks corner_view3.
        int i = (int) (Math.random() * 5);
        jobTag.setText(tag);
        jobTag.setBackgroundResource(cornerDrawables[i]);
        jobTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jobInput.setText(jobTag.getText().toString());
                jobInput.setSelection(jobTag.getText().toString().length());
            }
        });

        flowLayout.addView(jobTag);
    }

    /**
     * Saves the current user's own title; on success it returns the title under the "jobname" key,
     * which differs from the "JOBNAME" key of the manager path, so callers must read the matching
     * key.
     */
    private void updateJobTitle(final String jobTitle) {
        UpdateJobTitleRequest r = new UpdateJobTitleRequest();
        r.setToken(EmpAccountManager.getInstance().getOpenToken());
        r.setJobTitle(jobTitle);
        NetClient.executeAsync(r, new UpdateJobTitleResponse(), new NetCallback() {
            public void onResponse(NetResponse response) {
                if (((UpdateJobTitleResponse) response).isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra("jobname", jobTitle);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // Stays on the screen so the user can retry; an empty server error falls back
                    // to the generic server-error text.
                    DialogUtils.showConfirmDialog(SetMyJobActivity.this, null,
                            TextUtils.isEmpty(response.getError()) ? getString(R.string.contact_error_server) : response.getError()
                            , getString(R.string.confirm), null);

                }
            }

            @Override
            public void onResult(Object result) {
                onResponse((NetResponse) result);
            }
        });

    }

    /**
     * Sets the title of the person named by the "PersonId" extra and is used on the fromManager
     * path; on success the title comes back under "JOBNAME".
     */
    private void updatePersonJob(final String jobTitle) {
        SetJobTitleReq r = new SetJobTitleReq();
        r.token = EmpAccountManager.getInstance().getOpenToken();
        r.personId = personId;
        r.jobTitle = jobTitle;

        NetClient.executeAsync(r, new AddOrgMembersResponse(), new NetCallback() {
            public void onResponse(NetResponse response) {
                if (response.isSuccess()) {
                    Intent data = new Intent();
                    data.putExtra("JOBNAME", jobTitle);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    DialogUtils.showConfirmDialog(SetMyJobActivity.this, null,
                            TextUtils.isEmpty(response.getError()) ? getString(R.string.contact_error_server) : response.getError()
                            , getString(R.string.confirm), null);
                }
            }

            @Override
            public void onResult(Object result) {
                onResponse((NetResponse) result);
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        // onCreate calls this after setContentView, so the title bar view already exists when it
        // is looked up.
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        String leftBtnStr = getString(R.string.nav_back);
        if (getIntent() != null) {
            String temp = getIntent().getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (TextUtils.isEmpty(temp)) {
                leftBtnStr = temp;
            }
        }
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setRightBtnText(getString(R.string.extfriend_save_remark));
        titleBar.setTopTitle(R.string.contact_colleague_myjob);
        titleBar.setTopLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The flags are read at click time, so it does not matter that onCreate assigns them after
        // this listener is registered.
        titleBar.setTopRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onlyNeedResult) {
                    Intent data = new Intent();
                    // No emptiness check on this path: an empty string is returned as the result,
                    // and nothing is sent to the server.
                    data.putExtra("intent_job_result", jobInput.getText().toString().trim());
                    setResult(RESULT_OK, data);
                    finish();
                } else if (fromManager) {
                    // Blank or whitespace-only input shows the empty-title dialog instead of
                    // sending a request.
                    if (!StringUtils2.isEmpty(jobInput.getText().toString().trim())) {
                        updatePersonJob(jobInput.getText().toString().trim());
                    } else {

                        DialogUtils.showConfirmDialog(SetMyJobActivity.this, null,
                                SetMyJobActivity.this.getString(R.string.contact_colleague_job_is_empty), SetMyJobActivity.this.getString(R.string.confirm), null);
                    }
                } else if (!StringUtils2.isEmpty(jobInput.getText().toString().trim())) {
                    // The comparison uses untrimmed text, so "Dev " against an original "Dev"
                    // counts as a change and is sent trimmed as "Dev"; unchanged text just closes
                    // the screen without a request.
                    if (!originalJob.equals(jobInput.getText().toString())) {
                        updateJobTitle(jobInput.getText().toString().trim());
                    } else {
                        finish();
                    }
                } else {

                    DialogUtils.showConfirmDialog(SetMyJobActivity.this, null,
                            SetMyJobActivity.this.getString(R.string.contact_colleague_job_is_empty), SetMyJobActivity.this.getString(R.string.confirm), null);
                }
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setmyjob);
        onPreCreateLayout();
        jobInput = (EditText) findViewById(R.id.input_jobname);
        Intent data = getIntent();
        originalJob = data.getStringExtra("extra_setjob");
        fromManager = data.getBooleanExtra("FromManager", false);
        personId = data.getStringExtra("PersonId");
        onlyNeedResult = data.getBooleanExtra("intent_only_need_result", false);
        fromRoleInfo = data.getBooleanExtra("intent_is_from_roleinfo", false);
        roleInfo = data.getStringArrayListExtra("intent_roleinfo_data");
        if (StringUtils2.isBlank(originalJob)) {
            originalJob = "";
        }
        jobInput.setText(originalJob);
        // Places the cursor at the end; this relies on originalJob being non-null, which the check
        // above ensures.
        jobInput.setSelection(originalJob.length());
        flowLayout = (MyFlowLayout) findViewById(R.id.myflowlayout);
        jobLayout = (LineLinearLayout) findViewById(R.id.set_job_lay);
        // Role view: shows the passed roles, hides the input row and save button, and retitles the
        // screen; any other entry loads the server suggestions instead.
        if (fromRoleInfo) {
            addRoles(roleInfo);
            jobLayout.setVisibility(View.GONE);
            titleBar.getTopRightBtn().setVisibility(View.GONE);
            titleBar.setTopTitle(R.string.contact_colleague_roles);
        } else {
            loadJobs();
        }
    }


}
