package com.galvonex.imsdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * The inner groups changed since a time. The host must end with "/".
 */
public class IncInnerGroupListRequest extends BaseIncGroupListRequest {

    public IncInnerGroupListRequest(String host, Response.ResponseCallback<String> callback) {
        super(host + "xuntong/ecLite/convers/groupList.action", callback);
    }
}
