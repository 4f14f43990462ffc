/*
 * Response for the relation-create call; decodeBody reads nothing from the body, so no payload
 * fields are kept.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * 创建公众号关系
 */
public class CreateMsgRelationResp extends NetResponse {

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        //没有内容

    }
}
