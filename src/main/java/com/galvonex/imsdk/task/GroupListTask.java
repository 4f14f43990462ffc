/*
 * Fetches the group list page by page. Each successful reply is parsed into a MsgSyncResult. When
 * the reply says more data exists, the task advances its request and re-enqueues itself before
 * handing the current page to the callback as a GroupListResult tagged with eid.
 */
package com.galvonex.imsdk.task;

import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.request.BaseFullGroupListRequest;
import com.galvonex.imsdk.request.BaseIncGroupListRequest;
import com.galvonex.imsdk.request.MsgSyncResult;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.sync.push.PushGroupListFetcher;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

public class GroupListTask extends CallbackTask<GroupListResult<GroupInfo>> {
    /**
     * Refers to the same object as the inherited request, and the paging setters below act on it.
     */
    private Request request;
    private String eid;

    public GroupListTask(Request request, String eid) {
        super(request);
        priority = PRIORITY_NORMAL;
        this.request = request;
        this.eid = eid;
    }

    @Override
    public void onSuccess(String jsonStr) {
        Response<MsgSyncResult> response =
                Response.success(new MsgSyncResult().parseJson(jsonStr));
        if (response.isSuccess() && response.getResult() != null && response.getResult().isHasMore()) {
            if (request instanceof BaseFullGroupListRequest) {
                // For the full list, the offset moves forward by the number of entries just
                // received: offset 0 with 200 entries gives offset 200 for the next call. Later
                // pages ask for 200.
                int first = response.getResult().getMsgs().size();
                BaseFullGroupListRequest req = (BaseFullGroupListRequest) request;
                req.setOffset(req.getOffset() + first);
                req.setCount(200);
            } else if (request instanceof BaseIncGroupListRequest) {
                BaseIncGroupListRequest req1 = (BaseIncGroupListRequest) request;
                // For the incremental list, the next call starts from the update time the server
                // returned.
                req1.setLastUpdateTime(response.getResult().getUpdateTime());
                req1.setCount(200);
            }
            // The request bytes in properties were taken at construction, so they are rewritten to
            // carry the new paging values before the task is queued again.
            properties.putByteArray("request_byte", IMExecutors.serialize(request));
            IMServiceProxy.enqueue(this);
        }
        GroupListResult<GroupInfo> groupListResult = PushGroupListFetcher.toGroupListResult(response);
        groupListResult.setEid(eid);
        callback.onResult(groupListResult);
    }

    @Override
    public void onError(int code, String msg) {
        Response<MsgSyncResult> exceptionResponse =
                Response.error(new ServerException(code, msg));
        GroupListResult<GroupInfo> errorGroupListResult =
                PushGroupListFetcher.toGroupListResult(exceptionResponse);
        errorGroupListResult.setEid(eid);
        callback.onResult(errorGroupListResult);
    }
}
