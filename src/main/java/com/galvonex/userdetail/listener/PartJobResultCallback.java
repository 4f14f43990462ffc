package com.galvonex.userdetail.listener;

import android.widget.TextView;

import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;

/**
 * 兼职修改成功后更新界面: a changed department shows the part-time job's department, a changed
 * job title shows its title.
 */
public interface PartJobResultCallback {
    void updateTv(TextView tv, PersonOrgInfo orginfo);

    void updateJobTv(TextView tv, PersonOrgInfo orginfo);
}
