package com.galvonex.imsdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * The external groups changed since a time. The host must end with "/".
 */
public class IncExtGroupListRequest extends BaseIncGroupListRequest {

    public IncExtGroupListRequest(String host, Response.ResponseCallback<String> callback) {
        super(host + "xuntong/ecLite/convers/extGroupList.action", callback);
    }
}
