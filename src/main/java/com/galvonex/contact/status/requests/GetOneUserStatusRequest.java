package com.galvonex.contact.status.requests;

import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.networksdk.network.Response;

import java.util.List;

/**
 * 获取某个人的工作状态: the current status of the people in personIds.
 */
public class GetOneUserStatusRequest extends GetUserStatusRequest {
    public GetOneUserStatusRequest(Response.ResponseCallback<List<StatusInfo>> listener) {
        super("gateway/statusUserService/status/getStatusByPersonIds", listener);
    }
}
