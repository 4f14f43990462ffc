/*
 * Receives the whole current part-time job list each time the presenter builds or extends it.
 */
package com.galvonex.userdetail.listener;

import com.dornemex.eas.eclite.model.publicaccount.PersonOrgInfo;

import java.util.List;

/**
 * 修改兼职,兼职为空都需要监听兼职变更
 */
public interface PartJobsListener {
    void onPartJobsChanged(List<PersonOrgInfo> partJobs);
}
