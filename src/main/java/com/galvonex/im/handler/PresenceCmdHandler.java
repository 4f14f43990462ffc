/*
 * Registers the "presence" command and discards its payloads: both handleCmd and cancel are empty.
 */
package com.galvonex.im.handler;

import com.galvonex.im.client.CmdHandler;

import org.json.JSONObject;

/**
 * 用户上下线推送处理器
 */

public class PresenceCmdHandler implements CmdHandler {

    @Override
    public void handleCmd(JSONObject message) {
    }

    @Override
    public String getCmdName() {
        return "presence";
    }

    @Override
    public void cancel() {

    }
}
