/*
 * Handles vivo push callbacks. A notification tap reads the "content" parameter, uses the vivo
 * message id (or an MD5 of the content when the id is empty) and opens the message through
 * PushRegistrar. A non-empty registration id is saved as the device token and also stored in
 * EmpAccountManager under "vivo_push_regid"; an empty one is only logged as an error.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.log.Logger;

import java.util.Map;

import org.json.JSONException;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        if (message == null) {
            return;
        }

        Map<String, String> map = message.getParams();
        // A missing "content" key gives null, which is still passed to parseMessage.
        String content = map.get("content");
        Logger.v(PushRegistrar.TAG, "vivo获取通知内容如下" + "msgid:" + message.getMsgId() + " | content：" + content);
        Logger.db("yzj-im", "VivoPushMessageReceiver onNotificationMessageClicked, vivoMsgId: " + message.getMsgId() + ", content：" + content);
        try {
            String msgId = String.valueOf(message.getMsgId());
            if (TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(content)) {
                msgId = Md5Utils.encryptMD5ToString(content);
            }
            // Only JSONException is caught, so any other exception from parsing or opening
            // propagates to the caller.
            PushMessage pushMessage = PushMessage.parseMessage(content, msgId);
            PushRegistrar.openMessageActivity(context, pushMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Logger.db("yzj-im", "VivoPushMessageReceiver onReceiveRegId, regId = " + regId);
        // An empty id leaves both stored copies unchanged.
        if (!StringUtils2.isEmpty(regId)) {
            PushRegistrar.saveDeviceToken(regId);
            EmpAccountManager.getInstance().putString("vivo_push_regid", regId);
            Logger.v(PushRegistrar.TAG, "vivo获取RegId成功，regid = " + regId);
        } else {
            Logger.e(PushRegistrar.TAG, "vivo获取RegId失败");
        }
    }
}
