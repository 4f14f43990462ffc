/*
 * Fetches the group list page by page over the Mars channel. After each response the listener gets
 * that page converted by PushGroupListFetcher, stamped with this task's eid. When the server
 * reports more pages, the same request object is advanced and this same task is resent through
 * MarsServiceProxy. A full-list request advances by offset, and an incremental request advances by
 * last update time.
 */
package com.galvonex.imsdk.mars.request;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.request.BaseFullGroupListRequest;
import com.galvonex.imsdk.request.BaseIncGroupListRequest;
import com.galvonex.imsdk.request.MsgSyncResult;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.sync.push.PushGroupListFetcher;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 拉取群列表信息
 */

public class GroupListTask extends HttpRequestTask<GroupListResult<GroupInfo>> {

    /**
     * Copied into every result so the listener can tell which eid each page belongs to.
     */
    private String eid;

    public GroupListTask(String eid, Request request, Callback2<GroupListResult<GroupInfo>> listener) {

        super(request, listener);
        this.eid = eid;
    }

    @Override
    public void onSuccess(String responseText) {

        Response<MsgSyncResult> response = Response.success(new MsgSyncResult().parseJson(responseText));
        if (response.isSuccess()) {

            // A null result or hasMore false ends paging; the current page is still delivered
            // below.
            if (response.getResult() != null && response.getResult().isHasMore()) {

                if (this.request instanceof BaseFullGroupListRequest) {

                    int currentCount = response.getResult().getMsgs().size();
                    BaseFullGroupListRequest request = (BaseFullGroupListRequest) this.request;

                    // The offset moves past what this page returned; for example, offset 0 with
                    // 200 messages in the page becomes offset 200, with the next page size set to
                    // 200.
                    request.setOffset(request.getOffset() + currentCount);
                    request.setCount(200);

                } else if (this.request instanceof BaseIncGroupListRequest) {

                    ((BaseIncGroupListRequest) this.request).setLastUpdateTime(response.getResult().getUpdateTime());
                    ((BaseIncGroupListRequest) this.request).setCount(200);

                }

                // The resend happens before this page is reported, so the listener receives the
                // current page even while the next request is already queued.
                MarsServiceProxy.getInstance().send(this); // 继续拉取下一页
            }

        }

        GroupListResult<GroupInfo> result = PushGroupListFetcher.toGroupListResult(response);
        result.setEid(eid);
        listener.onResult(result);
    }

    @Override
    public void onError(int errorCode, String errorDesc) {

        // Errors are wrapped as a ServerException response so they take the same conversion path
        // and still carry the eid.
        Response<MsgSyncResult> response = Response.error(new ServerException(errorCode, errorDesc));
        GroupListResult<GroupInfo> result = PushGroupListFetcher.toGroupListResult(response);
        result.setEid(eid);
        listener.onResult(result);
    }
}
