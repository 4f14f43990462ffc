package com.galvonex.im.client;

import org.json.JSONObject;

/**
 * getCmdName() should be unique among registered handlers, because CmdDispatcher runs only the first
 * exact match.
 */
public interface CmdHandler {
    /**
     * 处理和分发服务器下发的指令
     * @param object
     */
    void handleCmd(JSONObject object);

    /**
     * 返回该handler处理代表的指令cmd
     */
    String getCmdName();

    /**
     * 取消当前所有任务
     */
    void cancel();
}
