package com.galvonex.imsdk.request;

import com.galvonex.networksdk.network.Response;

/**
 * The inner groups, page by page. The host must end with "/".
 */
public class FullInnerGroupListRequest extends BaseFullGroupListRequest {

    public FullInnerGroupListRequest(String host, Response.ResponseCallback<String> callback) {
        super(host + "xuntong/ecLite/convers/groupList.action", callback);
    }
}
