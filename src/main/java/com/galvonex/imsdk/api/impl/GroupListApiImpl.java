/*
 * Builds group-list requests for inner and external groups, in full or incremental form, and wraps
 * each in a GroupListTask tagged with the caller's clientMsgId and callback. The task then goes to
 * IMServiceProxy, so each fetch method returns at once and results reach the caller only through
 * the callback. Full fetches start at offset 0 with a count of 50. Incremental fetches carry the
 * caller's last update time string and a count of 200. The engine given to the constructor is
 * stored on the SyncBase parent, whose getEid supplies the id every request is built with.
 */
package com.galvonex.imsdk.api.impl;

import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.request.FullExtGroupListRequest;
import com.galvonex.imsdk.request.FullInnerGroupListRequest;
import com.galvonex.imsdk.request.IncExtGroupListRequest;
import com.galvonex.imsdk.request.IncInnerGroupListRequest;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.GroupListTask;

public class GroupListApiImpl extends SyncBase implements GroupListFetcher {

    /**
     * Each request built later calls getEid, which goes through the engine stored here, so the
     * instance must be built with the engine it should report for.
     */
    public GroupListApiImpl(SyncEngine engine) {
        super.engine = engine;
    }

    /**
     * This is the only enqueue point shared by all four fetch methods, so a change to how
     * group-list tasks are scheduled belongs here.
     */
    private void dispatch(GroupListTask task) {
        IMServiceProxy.enqueue(task);
    }

    @Override
    public void fetchAllInnerGroups(String clientMsgId, Callback2<GroupListResult<GroupInfo>> callback) {
        FullInnerGroupListRequest request = new FullInnerGroupListRequest(getEid(), null);
        // A full fetch always asks for the first page: offset 0 with 50 per page.
        request.setOffset(0);
        request.setCount(50);
        GroupListTask task = new GroupListTask(request, clientMsgId);
        // The callback is attached before dispatch so it is in place by the time the queued task
        // finishes.
        task.setCallback(callback);
        dispatch(task);
    }

    @Override
    public void fetchUpdatedInnerGroups(String clientMsgId, String localLastTs, Callback2<GroupListResult<GroupInfo>>
            callback) {
        IncInnerGroupListRequest request = new IncInnerGroupListRequest(getEid(), null);
        // An incremental fetch replaces the offset with the caller's stored update time and uses a
        // count of 200 instead of the full fetch's 50.
        request.setLastUpdateTime(localLastTs);
        request.setCount(200);
        GroupListTask task = new GroupListTask(request, clientMsgId);
        task.setCallback(callback);
        dispatch(task);
    }

    @Override
    public void fetchAllExtGroups(String clientMsgId, Callback2<GroupListResult<GroupInfo>> callback) {
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(), null);
        request.setOffset(0);
        request.setCount(50);
        GroupListTask task = new GroupListTask(request, clientMsgId);
        task.setCallback(callback);
        dispatch(task);
    }

    @Override
    public void fetchUpdatedExtGroups(String clientMsgId, String localTs, Callback2<GroupListResult<GroupInfo>> callback) {
        // Mirrors fetchUpdatedInnerGroups, but with the external-group request type and the same
        // count of 200.
        IncExtGroupListRequest request = new IncExtGroupListRequest(getEid(), null);
        request.setLastUpdateTime(localTs);
        request.setCount(200);
        GroupListTask task = new GroupListTask(request, clientMsgId);
        task.setCallback(callback);
        dispatch(task);
    }
}
