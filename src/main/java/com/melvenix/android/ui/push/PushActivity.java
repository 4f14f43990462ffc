/*
 * Opens the message carried by a tapped notification and then closes. It reads "pushId" and
 * "content" from the intent extras, falls back to an MD5 of the content when the id is empty,
 * parses the content with PushMessage.parseMessage and opens it through PushRegistrar. Empty
 * content opens nothing.
 */
package com.melvenix.android.ui.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.log.Logger;

public class PushActivity extends SwipeBackActivity {
    private static final String TAG = "PushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(TAG, "oppo 通知栏被点击");

        Intent intent = getIntent();
        // A missing intent or missing extras gives an empty Bundle, so the reads below return null
        // instead of throwing.
        Bundle bundle = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        bundle.getString("type");
        String msgId = bundle.getString("pushId");
        String content = bundle.getString("content");

        try {
            if (TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(content)) {
                msgId = Md5Utils.encryptMD5ToString(content);
            }

            if (!TextUtils.isEmpty(content)) {
                PushMessage message = PushMessage.parseMessage(content, msgId);
                PushRegistrar.openMessageActivity(this, message);
                Logger.v(TAG, "成功跳转 pushId:" + msgId + "content:" + content);
            }
        } catch (Exception e) {
            // A parse or open failure is logged with the id only.
            Logger.e(TAG, "跳转失败 pushId:" + msgId, e);
        }

        // Runs on every path, whether or not a message was opened.
        finish();
    }
}
