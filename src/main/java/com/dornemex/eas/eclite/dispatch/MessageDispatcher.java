/*
 * Static entry point that routes listeners and outgoing messages by type. Listeners of type 7 or
 * 10 go to GroupSyncManager and type 6 to a single SendThread, created and started on first use.
 * sendMessage wraps an item in a what-6 Message2 due at once on that thread, whose results reach
 * type-6 listeners. The stopped flag makes addListener and removeListener do nothing while destroy
 * runs.
 */
package com.dornemex.eas.eclite.dispatch;

import com.melvenix.android.service.GroupSyncManager;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.im.fetch.SendMsgManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class MessageDispatcher {

    private static SendThread sendThread;
    private static AtomicBoolean stopped = new AtomicBoolean(false);

    public static void init() {
	}

	/**
	 * For type 6 the list is cleared first, so only the most recently added type-6 listener
	 * receives send results; other types are ignored.
	 */
	public static void addListener(MessageListener listener) {
		if (isStopped()) {
			return;
		}
		switch (listener.getType()) {
		case 7:
		case 10:
			GroupSyncManager.getInstance().addListener(listener);
			break;
		case 6:
			getSendThread().clearListeners();
			((MessageThread) getSendThread()).addListener(listener);
			break;
		}
	}

    public static void removeListener(MessageListener listener) {
        if (isStopped()) {
            return;
        }
        switch (listener.getType()) {
        case 7:
        case 10:
            GroupSyncManager.getInstance().removeListener(listener);
            break;
        case 6:
            ((MessageThread) getSendThread()).removeListener(listener);
            break;
        default:
            break;
        }
    }

    public static void destroy() {
        if (stopped == null) {
            stopped = new AtomicBoolean(true);
        } else {
            stopped.set(true);
        }
        SendMsgManager.getInstance().cancelAllSending();
        GroupSyncManager.getInstance().clearListeners();
        ImClientManager.getInstance().clearTask();
        // stopped is true only while destroy runs; afterwards listeners are accepted again, and
        // the SendThread keeps running.
        stopped.set(false);
    }

    /**
     * Synchronized so that concurrent first calls create and start only one thread, since
     * construction starts it.
     */
    private static synchronized SendThread getSendThread() {
        // The first call starts the thread, because the MessageThread constructor calls start();
        // this check is synchronized.
        if (sendThread == null) {
            sendThread = new SendThread();
        }
        return sendThread;
    }

    private static boolean isStopped() {
        if (stopped == null) {
            stopped = new AtomicBoolean(false);
        }
        return stopped.get();
    }

    public static void sendMessage(SendMessageItem item) {
        Message2 msg = new Message2();
        msg.what = 6;
        msg.put("SendMsg", item);
        // A delay of 0 makes the message due at the current uptime; handleSendMessage runs on the
        // send thread, not the caller's.
        getSendThread().sendMessageDelayed(msg, 0);
    }

    public static void cancelSending(String msgId) {
        // Only passes the id to GroupSyncManager; messages already queued on the SendThread are
        // untouched.
        GroupSyncManager.getInstance().notifyMarsUserChanged(msgId);
    }
}
