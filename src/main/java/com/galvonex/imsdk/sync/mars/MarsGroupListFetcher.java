/*
 * Fetches group lists by wrapping each request in a GroupListTask and handing it to the shared
 * MarsServiceProxy queue, so every method returns at once and results arrive later through the
 * callback. Full fetches ask for the first 50 groups from offset 0. Incremental fetches ask for up
 * to 200 changes since lastUpdateTime. Request objects take their id from getEid, while the eid
 * argument is passed only to the task.
 */
package com.galvonex.imsdk.sync.mars;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.request.GroupListTask;
import com.galvonex.imsdk.request.FullExtGroupListRequest;
import com.galvonex.imsdk.request.FullInnerGroupListRequest;
import com.galvonex.imsdk.request.IncExtGroupListRequest;
import com.galvonex.imsdk.request.IncInnerGroupListRequest;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.SyncBase;

public class MarsGroupListFetcher extends SyncBase implements GroupListFetcher {

    /**
     * The engine supplies the value that getEid sends with every request.
     */
    public MarsGroupListFetcher(SyncEngine engine) {
        this.engine = engine;
    }

    private void enqueue(GroupListTask task) {
        MarsServiceProxy.getInstance().enqueue(task);
    }

    @Override
    public void fetchAllInnerGroups(final String eid, Callback2<GroupListResult<GroupInfo>> callback) {
        FullInnerGroupListRequest request = new FullInnerGroupListRequest(getEid(), null);
        request.setOffset(0);
        request.setCount(50);
        enqueue(new GroupListTask(eid, request, callback));
    }

    @Override
    public void fetchUpdatedInnerGroups(final String eid, String lastUpdateTime, final Callback2<GroupListResult<GroupInfo>> callback) {
        // An incremental fetch is one request for up to 200 groups changed after lastUpdateTime,
        // with no offset.
        IncInnerGroupListRequest request = new IncInnerGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        enqueue(new GroupListTask(eid, request, callback));
    }

    @Override
    public void fetchAllExtGroups(final String eid, Callback2<GroupListResult<GroupInfo>> callback) {
        // Same as the inner full fetch, but built on FullExtGroupListRequest for external groups.
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(), null);
        request.setOffset(0);
        request.setCount(50);
        enqueue(new GroupListTask(eid, request, callback));
    }

    @Override
    public void fetchUpdatedExtGroups(final String eid, String lastUpdateTime, final Callback2<GroupListResult<GroupInfo>> callback) {
        IncExtGroupListRequest request = new IncExtGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        enqueue(new GroupListTask(eid, request, callback));
    }
}
