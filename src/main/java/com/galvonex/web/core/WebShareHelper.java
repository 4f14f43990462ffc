/*
 * Builds share content for a web page or a received message, then either forwards it as a chat
 * message or shows a share dialog. Both methods prefer shareTitle and use fallbackTitle when it is
 * empty, though shareMessage ignores both titles for received messages.
 */
package com.galvonex.web.core;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;

import org.json.JSONObject;

public class WebShareHelper {
    public static void shareMessage(Activity activity, RecMessageItem recMessageItem, int msgIndex, Group group, String shareUrl, String shareTitle, String fallbackTitle) {
        SendMessageItem sendMessageItem;
        // Without a received message, the share is built from the URL and title alone.
        if (recMessageItem == null) {
            sendMessageItem = SendMessageItem.fromWebForShare(shareUrl, TextUtils.isEmpty(shareTitle) ? fallbackTitle : shareTitle, null, null, null);
        } else {
            String title = "";
            if (group != null) {
                title = group.groupName;
            }
            // Type 6 messages are rebuilt with the group name as title (empty when group is null);
            // all other types keep their own content.
            if (recMessageItem.msgType == 6) {
                sendMessageItem = SendMessageItem.fromNewsForShare(title, recMessageItem, msgIndex, group);
            } else {
                sendMessageItem = SendMessageItem.fromRecMsgForShare(recMessageItem, msgIndex);
            }
            try {
                // The URL is written into the param JSON only when it is non-empty; a param that
                // is not valid JSON is left as it was.
                JSONObject jsonObject = new JSONObject(sendMessageItem.param);
                if (!StringUtils2.isEmpty(shareUrl)) {
                    jsonObject.put("webpageUrl", shareUrl);
                }
                sendMessageItem.param = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendMessageItem.msgType = 7;
            // A nanosecond timestamp gives the forwarded item a fresh id.
            sendMessageItem.msgId = "" + System.nanoTime();
        }
        ActivityIntentTools.forwardMessage(activity, sendMessageItem, true, false);
    }

    public static void showShareDialog(Activity activity, RecMessageItem recMessageItem, int msgIndex, Group group, String shareUrl, String shareTitle, String fallbackTitle) {
        ShareOtherDialog dialog = new ShareOtherDialog(activity);
        dialog.setShareListener((ShareOtherDialog.ShareDialogListener) null);

        ShareData shareData;
        String title;
        if (!TextUtils.isEmpty(shareTitle)) {
            title = shareTitle;
        } else {
            title = fallbackTitle;
        }
        if (recMessageItem == null) {
            shareData = ShareData.genMediaMsgFromWeb(shareUrl, title, null, null, null);
        } else {
            // For received messages, the given title and URL replace whatever the message
            // supplied, even when the URL is null.
            shareData = ShareData.getMediaMsgFromRecMsg(recMessageItem, msgIndex, group);
            shareData.shareTitle = title;
            shareData.shareUrl = shareUrl;
        }
        // If no share data could be built, the dialog is never shown.
        if (shareData != null)
            dialog.show(shareData);
    }
}
