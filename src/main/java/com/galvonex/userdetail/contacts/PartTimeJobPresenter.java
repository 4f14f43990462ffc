/*
 * Holds the part-time job entries for a person and submits new ones to the server. onCreate builds
 * the working list from the entries passed to the constructor, keeping only those with isPartJob
 * 1, and reports it to the PartJobsListener, so the listener must be set before onCreate.
 * submitPartJob validates the inputs, sends a SetParttimeJobRequest for the personId set earlier,
 * and on success hands a new entry to the PartJobResultCallback. Entries picked on another screen
 * arrive through onActivityResult and are appended to the list.
 */
package com.galvonex.userdetail.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.SetParttimeJobRequest;
import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.userdetail.listener.PartJobResultCallback;
import com.galvonex.userdetail.listener.PartJobsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 兼职业务
 */
public class PartTimeJobPresenter {
    /**
     * Created in onCreate; while it is still null, onActivityResult ignores results.
     */
    private List<PersonOrgInfo> partJobs;
    private Context context;
    private List<PersonOrgInfo> initialPartJobs;
    private String personId;
    PartJobResultCallback resultCallback;

    public PartTimeJobPresenter(Context context, List<PersonOrgInfo> partJobs) {
        this.context = context;
        this.initialPartJobs = partJobs;
    }

    PartJobsListener partJobsListener;

    /**
     * isPartJob 1 marks the entry as part-time, the same flag filterPartJobs keeps.
     */
    private PersonOrgInfo createPartJob(String jobTitle, String orgId, String orgName) {
        PersonOrgInfo personOrgInfo = new PersonOrgInfo();
        personOrgInfo.orgName = orgName;
        personOrgInfo.jobTitle = jobTitle;
        personOrgInfo.orgId = orgId;
        personOrgInfo.isPartJob = 1;
        personOrgInfo.isOrgHeader = 0;
        return personOrgInfo;
    }

    private void filterPartJobs(final List<PersonOrgInfo> personOrgInfos) {
        if (personOrgInfos != null) {
            for (PersonOrgInfo personOrgInfo : personOrgInfos) {
                if (personOrgInfo.isPartJob == 1) {
                    partJobs.add(personOrgInfo);
                }
            }
        }
        partJobsListener.onPartJobsChanged(partJobs);
    }

    /**
     * The org is checked before the title, so with both empty only the department toast shows. The
     * context must be an Activity for the request with a progress dialog. type 1 routes the new
     * entry to updateJobTv and any other value to updateTv; the list itself is not changed here.
     */
    public void submitPartJob(final TextView view, final String jobTitle, final String orgId, final String orgName, final int type) {
        if (StringUtils2.isEmpty(orgId)) {
            ToastUtils2.showToast(context, context.getResources().getString(R.string.setparttimedept_empty_toast));
            return;
        }
        if (StringUtils2.isEmpty(jobTitle)) {
            ToastUtils2.showToast(context, context.getResources().getString(R.string.setparttimejobtitle_empty_toast));
            return;
        }
        SetParttimeJobRequest request = new SetParttimeJobRequest();
        request.orgId = orgId;
        request.jobTitle = jobTitle;
        request.personId = personId;
        NetClient.executeWithDialog((Activity) context, request, new AddOrgMembersResponse(), new NetCallback() {
            public void handleResponse(NetResponse netResponse) {
                if (netResponse.isSuccess()) {
                    PersonOrgInfo partJob = createPartJob(jobTitle, orgId, orgName);
                    if (type == 1) {
                        resultCallback.updateJobTv(view, partJob);
                    } else {
                        resultCallback.updateTv(view, partJob);
                    }

                } else {
                    ToastUtils2.showToast(context, netResponse.getError());
                }
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((NetResponse) response);
            }
        });
    }

    public void setResultCallback(PartJobResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setPartJobsListener(PartJobsListener partJobsListener) {
        this.partJobsListener = partJobsListener;
    }

    /**
     * requestCode and resultCode are not checked; any intent carrying the
     * select_parttimejob_result extra appends to the list and notifies the listener.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null) {
            PersonOrgInfo personOrg = (PersonOrgInfo) data.getSerializableExtra("select_parttimejob_result");
            if (partJobs != null && personOrg != null) {
                partJobs.add(personOrg);
                partJobsListener.onPartJobsChanged(partJobs);
            }

        }
    }

    public void onCreate() {
        partJobs = new ArrayList<PersonOrgInfo>();
        filterPartJobs(initialPartJobs);
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }
}
