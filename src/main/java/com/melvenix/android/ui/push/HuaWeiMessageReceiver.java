/*
 * Receives events from the Huawei push agent: message payloads, new tokens and notification taps.
 * A payload is decoded as UTF-8 and handed to PushRegistrar.handlePushMessage with code 256 when
 * the app is not on top or 257 when it is, plus an id from the JSON "msgId" field or an MD5 of the
 * content. A new token is saved first and then reported through reportToken, where the static
 * sSending flag allows one registration request in flight across all instances. A tap parses the
 * "pushMsg" extra and either opens the message or parks it in ObjectHolder while
 * AppConfig.holdPushMessage is set.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ObjectHolder;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuaWeiMessageReceiver extends PushEventReceiver {
    private static final String TAG = "HuaWeiMessageReceiver";
    private Context mContext;
    private String token;

    /**
     * Set just before the registration request and cleared in its callback whatever the result;
     * while it is set, new tokens are dropped, not queued.
     */
    static AtomicBoolean sSending = new AtomicBoolean(false);
    public static String sChannelName = "HuaWei";

    /**
     * Skips the report when a request is already in flight, the token is null or no user is logged
     * in; a skipped token is not retried here, but onToken has already saved it.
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

    /**
     * Prefers the "msgId" field of msgData; if that field is empty or msgData is not a JSON
     * object, the id is the MD5 of rawData. For example, {"msgId":"a1"} gives "a1", while {} gives
     * the MD5 of rawData.
     */
    private static String extractMsgId(String msgData, String rawData) {
        try {
            JSONObject object = new JSONObject(msgData);
            String id = object.optString("msgId");
            if (TextUtils.isEmpty(id)) {
                id = Md5Utils.encryptMD5ToString(rawData);
            }
            return id;
        } catch (Exception e) {
        }
        return Md5Utils.encryptMD5ToString(rawData);
    }

    public static void handleNotificationClick(Context context, String message) {
        try {
            // The tap payload must be a JSON array whose first element is an object with a "data"
            // string; a non-object first element makes optJSONObject return null, and the
            // resulting exception is logged by the catch.
            JSONArray jsonArray = new JSONArray(message);

            if (jsonArray.length() > 0) {
                // optString yields an empty string when "data" is absent, and that empty string
                // goes on to parseMessage.
                String pushContent = jsonArray.optJSONObject(0).optString("data");
                if (pushContent != null) {
                    // The id comes from the "data" text, with the whole array text as the MD5
                    // fallback.
                    PushMessage pushMessage = PushMessage.parseMessage(pushContent, extractMsgId(pushContent, message));
                    // While the flag is set the message is kept for later instead of being opened now
                    if (AppConfig.holdPushMessage) {
                        ObjectHolder.getInstance().setObject(pushMessage);
                    } else {
                        PushRegistrar.openMessageActivity(context, pushMessage);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared after every tap, including failed parses, so one setting of the flag holds at
        // most one message.
        AppConfig.holdPushMessage = false;
    }

    /**
     * Codes 256 and 257 both hand the payload to handlePushMessage; 258 treats pushContent as a
     * token to report; any other code does nothing.
     */
    public void dispatchPushEvent(Context context, int msgType, String pushContent, String pushId) {
        switch (msgType) {
            case 256:
                PushRegistrar.handlePushMessage(context, pushId, pushContent);
                break;
            case 257:
                PushRegistrar.handlePushMessage(context, pushId, pushContent);
                break;
            case 258:
                reportToken(context, pushContent);
                break;
        }
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // Only opened notifications and button clicks are handled; other agent events are ignored.
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            handleNotificationClick(context, extras.getString("pushMsg"));
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Logger.d("HuaWeiMessageReceiver==onPushMsg");
        try {
            String content = new String(msg, "UTF-8");

            Logger.v(TAG, "onPushMsg is called. " + content);

            // Code 256 means the app is not in the foreground and 257 means it is; the id is
            // derived from the content alone.
            dispatchPushEvent(context, !ActivityIntentTools.isAppOnTop(context) ? 256 : 257, content, extractMsgId(content, content));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including decode or dispatch failures.
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        String msg = "获取token和belongId成功，token = " + token + "," + "belongId = " + bundle.getString("belongId");

        Logger.v(TAG, "onToken is called. " + msg);
        Logger.db("yzj-im", "HuaWeiMessageReceiver::onToken, " + msg);

        mContext = context;
        this.token = token;

        // The token is saved before reporting, so it is kept even when reportToken skips the
        // request.
        if (!StringUtils2.isEmpty(this.token)) {
            PushRegistrar.saveDeviceToken(this.token);
            dispatchPushEvent(context, 258, this.token, "");
        }
    }
}
