/*
 * Contract for sending query requests for a map of ids and an event.
 */
package com.galvonex.imsdk.sync;

import java.util.Map;

public interface QuerySender {

    /**
     * Map<key, updateTime> key为对于不同的push消息, 发送query请求所使用的id
     */
    void sendQueries(Map<String, String> map, String event);
}
