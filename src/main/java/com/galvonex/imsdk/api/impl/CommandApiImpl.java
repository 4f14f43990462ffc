/*
 * Forwards a map of command strings to the IM service by packing it into a MessageTypeTask's
 * properties under the key "commands" and enqueuing that task.
 */
package com.galvonex.imsdk.api.impl;

import com.galvonex.imsdk.sync.QuerySender;
import com.galvonex.imsdk.service.IMServiceProxy;
import com.galvonex.imsdk.task.MessageTypeTask;

import java.util.HashMap;
import java.util.Map;

public class CommandApiImpl implements QuerySender {
    @Override
    public void sendQueries(Map<String, String> commands, String clientId) {
        MessageTypeTask task = new MessageTypeTask();
        // The raw cast requires the caller's map to be a HashMap at runtime; any other Map type
        // throws ClassCastException here, before anything is enqueued.
        task.properties.putSerializable("commands", (HashMap) commands);
        IMServiceProxy.enqueue(task);
    }
}
