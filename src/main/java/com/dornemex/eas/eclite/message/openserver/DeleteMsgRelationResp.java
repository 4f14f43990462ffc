/*
 * Response for the relation-delete call; decodeBody reads no fields, so no payload is kept.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * 删除公众号关系
 */
public class DeleteMsgRelationResp extends NetResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        // 没有内容
    }
}
