package com.galvonex.imsdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * The external groups, page by page. The host must end with "/".
 */
public class FullExtGroupListRequest extends BaseFullGroupListRequest {

    public FullExtGroupListRequest(String host, Response.ResponseCallback<String> callback) {
        super(host + "xuntong/ecLite/convers/extGroupList.action", callback);
    }
}
