/*
 * Receives pushes from the SDK observer, parses each payload as JSON and hands it to the
 * registered handler whose getCmdName equals the push's cmd. The constructor builds one instance
 * of each handler, and cancelAll cancels them together.
 */
package com.galvonex.im.client;

import com.galvonex.im.handler.AddressBookCmdHandler;
import com.galvonex.im.handler.AppSubCmdHandler;
import com.galvonex.im.handler.AuthCmdHandler;
import com.galvonex.im.handler.DirectPushCmdHandler;
import com.galvonex.im.handler.ExitExtGroupCmdHandler;
import com.galvonex.im.handler.ExitGroupCmdHandler;
import com.galvonex.im.handler.ExtMessageCmdHandler;
import com.galvonex.im.handler.ExtMessageReadCmdHandler;
import com.galvonex.im.handler.ExtSystemMsgCmdHandler;
import com.galvonex.im.handler.FullPushCmdHandler;
import com.galvonex.im.handler.MCloudParamCmdHandler;
import com.galvonex.im.handler.MercErrorCmdHandler;
import com.galvonex.im.handler.MessageCmdHandler;
import com.galvonex.im.handler.MessageReadCmdHandler;
import com.galvonex.im.handler.NewPushHandler;
import com.galvonex.im.handler.PresenceCmdHandler;
import com.galvonex.im.handler.PubAcctChangeCmdHandler;
import com.galvonex.im.handler.PushHandler;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.push.ImLogger;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes each server push to the handler whose getCmdName() equals the pushed cmd.
 */
public class CmdDispatcher extends PushMessage2.PushObserverStub {
    /**
     * A HashSet of distinct instances, iterated in no fixed order; if two handlers shared a
     * command name, which one runs would not be predictable.
     */
    private Set<CmdHandler> handlers = new HashSet<>();

    public CmdDispatcher() {
        handlers.add(new AddressBookCmdHandler());
        handlers.add(new AppSubCmdHandler());
        handlers.add(new AuthCmdHandler());
        handlers.add(new ExitExtGroupCmdHandler());
        handlers.add(new ExitGroupCmdHandler());
        handlers.add(new ExtMessageCmdHandler());
        handlers.add(new ExtMessageReadCmdHandler());
        handlers.add(new ExtSystemMsgCmdHandler());
        handlers.add(new MCloudParamCmdHandler());
        handlers.add(new MessageCmdHandler());
        handlers.add(new MessageReadCmdHandler());
        handlers.add(new PresenceCmdHandler());
        handlers.add(new PubAcctChangeCmdHandler());
        handlers.add(new MercErrorCmdHandler());
        handlers.add(new PushHandler());
        handlers.add(new NewPushHandler());
        handlers.add(new FullPushCmdHandler());
        handlers.add(new DirectPushCmdHandler());
    }

    @Override
    public void onPushMessage(String cmd, String payload) {
        try {
            // Parsing comes first, so a malformed payload reaches no handler and is only printed,
            // not logged as unsupported.
            JSONObject pushData = new JSONObject(payload);
            boolean isSupported = false;
            for (CmdHandler handler : handlers) {
                // StringUtils.equals is null-safe, so a null cmd matches only a handler whose
                // getCmdName() returns null.
                if (StringUtils.equals(cmd, handler.getCmdName())) {
                    // For handlers built on BaseCmdHandler or BaseMessageCmdHandler this only
                    // queues work, so the loop does not wait for it.
                    handler.handleCmd(pushData);
                    isSupported = true;
                    // Stops at the first match, so each push goes to at most one handler.
                    break;
                }
            }
            // A payload whose cmd matches no handler is logged whole and dropped.
            if (!isSupported) {
                ImLogger.log("AllCmdObserver", "Unsupported message : " + payload);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls cancel on each registered handler; handlers on the base classes rebuild their
     * executors on the next push, so dispatching still works afterwards.
     */
    public void cancelAll() {
        for (CmdHandler handler : handlers) {
            handler.cancel();
        }
    }

    @Override
    public boolean isTopicSubscribed(String topic) {
        // Returning true for every topic makes the observer accept pushes on all topics; selection
        // happens only by cmd in onPushMessage.
        return true;
    }
}
