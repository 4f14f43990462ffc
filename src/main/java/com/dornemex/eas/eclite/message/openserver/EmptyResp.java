/*
 * General-purpose response for calls whose body needs no decoding; decodeBody ignores the JSON
 * entirely.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

/**
 * 该接口不用解析具体结果, 只有errcode、errMessage
 */
public class EmptyResp extends NetResponse{

    @Override
    protected void decodeBody(JSONObject obj) throws Exception {

    }
}
