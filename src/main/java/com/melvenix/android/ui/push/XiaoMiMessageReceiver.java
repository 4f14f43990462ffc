/*
 * Receives Xiaomi push callbacks. Pass-through messages go to PushRegistrar.handlePushMessage with
 * code 256 when the app is not on top or 257 when it is, and taps open the message. Each arriving
 * notification raises a stored push counter, refreshes the launcher badge and offers the message
 * to DelegateHelper. A successful "register" result saves the returned id as the device token and
 * reports it through reportToken, where the static sSending flag allows one request in flight
 * across instances; a failed result keeps its text in registerError.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.analytics.EventTracker;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.log.Logger;
import com.galvonex.utils.BadgeShortcutHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaoMiMessageReceiver";

    private Context mContext;
    private String token;
    private Intent intent = null;

    /**
     * Holds the text of the last failed register result; nothing in this class clears it.
     */
    public static String registerError = null;

    /**
     * Set before the registration request and cleared in its callback whatever the result; tokens
     * arriving meanwhile are dropped.
     */
    static AtomicBoolean sSending = new AtomicBoolean(false);
    public static String sChannelName = "XiaoMi";

    /**
     * Skips the report when a request is in flight, the token is null or no user is logged in; the
     * token was already saved by the caller.
     */
    private void reportToken(Context context, String token) {
        if (sSending.get()) {
            return;
        }
        if (null == token) {
            return;
        }
        if (!AccountCheck.isLoggedIn()) {
            return;
        }

        sSending.set(true);
        PushRegistrar.registerDeviceToken(context, token, sChannelName, new PushRegistrar.PushCallback() {
            @Override
            public void onResult(boolean success) {
                sSending.set(false);
            }
        });
    }

    public void dispatchPushEvent(Context context, int msgType, String pushContent, String pushId) {
        switch (msgType) {
            case 256:
                PushRegistrar.handlePushMessage(context, pushId, pushContent);
                break;
            case 257:
                PushRegistrar.handlePushMessage(context, pushId, pushContent);
                break;
            // Falls through into default, which only breaks; codes other than 256 to 258 do
            // nothing.
            case 258:
                reportToken(context, pushContent);
            default:
                break;
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        String userInfo = miPushMessage.getContent();
        String msgId = miPushMessage.getMessageId();
        try {
            // A parse failure skips the counter, badge and delegate steps, but the base-class call
            // below still runs.
            PushMessage message = PushMessage.parseMessage(userInfo, msgId);
            // The counter goes up by one through a separate read and write on PushRegistrar; for
            // example, a stored 4 becomes 5.
            PushRegistrar.setPushNumber(PushRegistrar.getPushNumber() + 1);
            EventTracker.sendTestPushEvent();

            XTMessageDataHelper dataHelper = new XTMessageDataHelper(context);
            // The badge shows the total unread count from the local message store, not a number
            // taken from the push.
            BadgeShortcutHelper.updateBadge(context, dataHelper.getTotalUnreadCount());

            // A true result only adds a log line; the notification still goes on to the base
            // class.
            if (DelegateHelper.INSTANCE.parsePush(message)) {
                Logger.d(TAG,"this is delegate push:" + message.mode);
            }
            Logger.d(TAG,message.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return;
        }

        String msg = "onNotificationMessageClicked is called. " + miPushMessage.toString();
        Logger.v(TAG, msg);

        String content = miPushMessage.getContent();
        Logger.f("push", "msgid:" + miPushMessage.getMessageId() + " | content：" + content);
        try {
            String msgId = miPushMessage.getMessageId();
            // If both the id and the content are empty, msgId stays empty.
            if (TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(content)) {
                msgId = Md5Utils.encryptMD5ToString(content);
            }
            PushMessage pushMessage = PushMessage.parseMessage(content, msgId);
            // Only JSONException is caught; other exceptions propagate.
            PushRegistrar.openMessageActivity(context, pushMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        if (miPushMessage == null) {
            return;
        }

        String msg = miPushMessage.getContent();
        if (msg == null) {
            return;
        }

        // 256 means the app is not in the foreground and 257 means it is; both reach the same
        // handler.
        int msgType = !ActivityIntentTools.isAppOnTop(context) ? 256 : 257;

        Logger.v(TAG, "onReceivePassThroughMessage is called. " + msg.toString());
        dispatchPushEvent(context, msgType, msg, miPushMessage.getMessageId());

        // The base class is called after dispatch, on every path past the null checks.
        super.onReceivePassThroughMessage(context, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String msg = "onReceiveRegisterResult is called. " + miPushCommandMessage.toString();
        Logger.v(TAG, msg);

        mContext = context;
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // Takes the first command argument, or null when there are none; for example, arguments
        // ["abc"] give "abc".
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        Logger.db("yzj-im", "XiaoMiMessageReceiver::onReceiveRegisterResult, regId=" + cmdArg1);

        if ("register".equals(command)) {

            // A result code of 0 is treated as success.
            if (miPushCommandMessage.getResultCode() == 0L) {
                token = cmdArg1;

                // An empty id is neither saved nor reported.
                if (!StringUtils2.isEmpty(token)) {
                    PushRegistrar.saveDeviceToken(token);
                    dispatchPushEvent(context, 258, token, "");
                }
            } else {
                // Failed registration stores the whole command text for later display or logging.
                registerError = miPushCommandMessage.toString();
            }
        }
    }
}
