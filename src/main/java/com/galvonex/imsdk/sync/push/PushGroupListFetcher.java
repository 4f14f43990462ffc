/*
 * Fetches group lists synchronously over NetworkManager and passes each page to the callback on
 * the calling thread, recursing until the server reports no more pages. Full fetches page by
 * offset, which is kept in the innerOffset and extOffset fields between recursive calls.
 * Incremental fetches page by feeding each page's updateTime back as the next lastUpdateTime.
 * Responses are parsed into MsgSyncResult and copied into a GroupListResult. No constructor sets
 * engine, so getEid returns an empty string until the field is assigned.
 */
package com.galvonex.imsdk.sync.push;

import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.entity.GroupInfo;
import com.galvonex.imsdk.request.FullExtGroupListRequest;
import com.galvonex.imsdk.request.FullInnerGroupListRequest;
import com.galvonex.imsdk.request.IncExtGroupListRequest;
import com.galvonex.imsdk.request.IncInnerGroupListRequest;
import com.galvonex.imsdk.request.MsgSyncResult;
import com.galvonex.imsdk.result.GroupListResult;
import com.galvonex.imsdk.sync.GroupListFetcher;
import com.galvonex.imsdk.sync.SyncBase;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

public class PushGroupListFetcher extends SyncBase implements GroupListFetcher {

    /**
     * Offsets of the next full-fetch page, where 0 means a fetch starts from the beginning.
     * Because they live on the instance, two full fetches of the same kind must not overlap.
     */
    private int innerOffset;
    private int extOffset;

    /**
     * Blocks on the network call. A failed response keeps its error, and a successful body is
     * parsed into MsgSyncResult.
     */
    private GroupListResult<GroupInfo> fetchGroupPage(PureJSONRequest<String> request) {
        Response<String> response = NetworkManager.getInstance().performRequest(request);
        Response<MsgSyncResult> resultResponse =
                response.isSuccess() ?
                        Response.success(new MsgSyncResult().parseJson(response.getResult())) :
                        Response.error(response.getError());
        return toGroupListResult(resultResponse);
    }

    /**
     * On success, copies hasMore, count, update time, the group list and the member id list, with
     * offset taken from the unread count. On failure, copies only the error code and message.
     */
    public static GroupListResult<GroupInfo> toGroupListResult(Response<MsgSyncResult> response) {
        GroupListResult<GroupInfo> groupListResult = new GroupListResult<>();
        if (response.isSuccess()) {
            groupListResult.setSuccess(true);
            groupListResult.setHasMore(response.getResult().isHasMore());
            groupListResult.setCount(response.getResult().getCount());
            groupListResult.setOffset(response.getResult().getUnreadCount());
            groupListResult.setUpdateTime(response.getResult().getUpdateTime());
            groupListResult.setData(response.getResult().getMsgs());
            groupListResult.setMemberIds(response.getResult().getIdList());
        } else {
            groupListResult.setSuccess(false);
            groupListResult.setErrorCode(response.getError().getErrorCode());
            groupListResult.setErrorMsg(response.getError().getErrorMessage());
        }
        return groupListResult;
    }

    @Override
    public void fetchAllInnerGroups(final String eid, Callback2<GroupListResult<GroupInfo>> callback) {
        FullInnerGroupListRequest request = new FullInnerGroupListRequest(getEid(), null);
        request.setOffset(innerOffset);
        // The first page asks for 50 groups and later pages for 200. For example, 50 returned with
        // hasMore moves innerOffset to 50, and a next page of 120 with no more resets it to 0.
        request.setCount(innerOffset == 0 ? 50 : 200);
        GroupListResult<GroupInfo> result = fetchGroupPage(request);
        if (result == null) {
            return;
        }

        result.setEid(eid);
        callback.onResult(result);
        // Recursion continues while hasMore is set, advancing by the number of groups actually
        // returned.
        if (result.isHasMore()) {
            innerOffset += result.getData().size();
            fetchAllInnerGroups(eid, callback);
        } else {
            innerOffset = 0;
        }

    }

    @Override
    public void fetchUpdatedInnerGroups(final String eid, String lastUpdateTime, final Callback2<GroupListResult<GroupInfo>> callback) {
        IncInnerGroupListRequest request = new IncInnerGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        GroupListResult<GroupInfo> result = fetchGroupPage(request);
        if (result == null) {
            return;
        }

        result.setEid(eid);
        callback.onResult(result);
        // Only a successful page with more data recurses, passing its updateTime as the next
        // lastUpdateTime.
        if (result.isSuccess() && result.isHasMore()) {
            fetchUpdatedInnerGroups(eid, result.getUpdateTime(), callback);
        }
    }

    @Override
    public void fetchAllExtGroups(final String eid, Callback2<GroupListResult<GroupInfo>> callback) {
        FullExtGroupListRequest request = new FullExtGroupListRequest(getEid(), null);
        request.setOffset(extOffset);
        // Same paging as the inner fetch, tracked in extOffset.
        request.setCount(extOffset == 0 ? 50 : 200);
        GroupListResult<GroupInfo> result = fetchGroupPage(request);
        if (result == null) {
            return;
        }

        result.setEid(eid);
        callback.onResult(result);
        if (result.isHasMore()) {
            extOffset += result.getData().size();
            fetchAllExtGroups(eid, callback);
        } else {
            extOffset = 0;
        }
    }

    @Override
    public void fetchUpdatedExtGroups(final String eid, String lastUpdateTime, final Callback2<GroupListResult<GroupInfo>> callback) {
        IncExtGroupListRequest request = new IncExtGroupListRequest(getEid(), null);
        request.setLastUpdateTime(lastUpdateTime);
        request.setCount(200);
        GroupListResult<GroupInfo> result = fetchGroupPage(request);
        if (result == null) {
            return;
        }

        result.setEid(eid);
        callback.onResult(result);
        if (result.isSuccess() && result.isHasMore()) {
            fetchUpdatedExtGroups(eid, result.getUpdateTime(), callback);
        }
    }
}
