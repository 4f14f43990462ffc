/*
 * Handles links in image-text messages. openUrl sends the link through the hub. When SchemeRouter
 * calls back with its send-event host, openUrl turns the URL's key and data query parameters into
 * an outgoing message sent through ChatActivity. openAppUrl sends http links to the hub's menu
 * handling and other links first to ActivityIntentTools, falling back to openUrl.
 */
package com.galvonex.im.chat.adapter.action;

import android.net.Uri;
import android.text.TextUtils;

import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.log.Logger;

public class UrlClickHandler {

    private ChatMsgClickHub hub;

    public UrlClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public ImageTextActionListener clickListener = new ImageTextActionListener() {

        @Override
        public void openUrl(String url, String urlText, RecMessageItem recMsgItem, int menuPosition) {
            hub.openLink(url, urlText, recMsgItem, new SchemeRouter.UriCallback() {
                @Override
                public void onCallBack(String url, String host, String messageId) {
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    // Callbacks for any other host are ignored.
                    if (!TextUtils.equals(SchemeRouter.sendEventHost, host)) {
                        return;
                    }

                    if (hub != null && hub.chatData != null) {
                        Uri uri = Uri.parse(url);
                        String eventKey = uri.getQueryParameter(SchemeRouter.keyParam);
                        String eventData = uri.getQueryParameter(SchemeRouter.dataKey);

                        SendMessageItem item = new SendMessageItem();
                        item.groupId = hub.chatData.groupId;
                        item.toUserId = hub.chatData.userId;
                        // Outgoing message type 9 with empty content; the event travels in param.
                        item.msgType = 9;
                        item.content = "";
                        // For example, key a and data b give {'eventKey':'a','eventData':'b'}; a
                        // missing query parameter appears as the text null.
                        item.param = String.format("{'eventKey':'%s','eventData':'%s'}", eventKey, eventData);

                        sendMessage(item);
                    }
                }
            }, menuPosition);
        }

        @Override
        public void openAppUrl(String url, String name, String appId, RecMessageItem item) {
            try {
                if (ImageUitls.isHttpUrl(url)) {
                    hub.openMenuItem(url, name, appId, item, hub.chatData.group, 0);
                } else {
                    //非网络链接，先尝试按Uri跳转，不成功再按openUrl处理
                    if (!ActivityIntentTools.openUrl(hub.mActivity, url)) {
                        // Falls back with appId in the link-text slot, so the hub's openLink
                        // receives it as the link text.
                        openUrl(url, appId, item, 0);
                    }
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed.
                Logger.e("MessageAdapter" + e.getMessage());
            }
        }

        @Override
        public void sendMessage(SendMessageItem item) {
            // Only ChatActivity can send; elsewhere the message is dropped.
            if (hub.mActivity instanceof ChatActivity) {
                ((ChatActivity) hub.mActivity).sendMessageWithPopup(item);
            }
        }
    };

    public interface ImageTextActionListener {
        void openUrl(String url, String urlText, RecMessageItem recMessageItem, int menuPosition);

        void openAppUrl(String url, String name, String appId, RecMessageItem item);

        void sendMessage(SendMessageItem item);
    }
}
