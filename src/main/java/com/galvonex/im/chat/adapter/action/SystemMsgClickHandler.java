/*
 * Routes taps on system messages and relays red-packet thank-you events. Without an app id, the
 * web page URL picks the target: an http link opens in the web launcher, a chatdetail link asks
 * ChatActivity to open the save-to-important-group flow, a cloudhub link goes to SchemeRouter, and
 * anything else or a blank URL is ignored. With an app id, a cloudhub URL still goes to
 * SchemeRouter, and any other URL becomes a menu item through the hub.
 */
package com.galvonex.im.chat.adapter.action;

import com.melvenix.android.domain.RedPacketThanksEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.web.ui.WebLauncher;

public class SystemMsgClickHandler {

    private ChatMsgClickHub hub;

    public SystemMsgClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public SystemActionListener clickListener = new SystemActionListener() {
        @Override
        public void onSystemMsgClick(SystemMsgEntity entity) {
            if (StringUtils2.isBlank(entity.appId)) {
                if (StringUtils2.isBlank(entity.webpageUrl)) {
                    return;
                }
                // Any URL starting with http, https included, lands here.
                if (entity.webpageUrl.startsWith("http") || entity.webpageUrl.startsWith("https")) {
                    WebLauncher.openUrl(hub.mActivity, entity.webpageUrl);
                } else if (entity.webpageUrl.startsWith("chatdetail")) {
                    // Runs only inside ChatActivity; an absent group id is passed as an empty
                    // string.
                    if (hub.mActivity instanceof ChatActivity) {
                        ((ChatActivity) hub.mActivity)
                                .openSaveToImportantGroup(StringUtils2.isEmpty(hub.chatData.groupId) ? "" : hub.chatData.groupId
                                        , hub.chatData.userId
                                        , false
                                        , entity.msgId);
                    }
                } else {
                    if (entity.webpageUrl.startsWith("cloudhub://")) {
                        SchemeRouter.openCloudHubUrl(hub.mActivity, hub.chatData.userId, entity.webpageUrl, entity.appId, "", entity.appName, entity);
                    }
                }
            } else if (!StringUtils2.isBlank(entity.webpageUrl) && entity.webpageUrl.startsWith("cloudhub://")) {
                SchemeRouter.openCloudHubUrl(hub.mActivity, hub.chatData.userId, entity.webpageUrl, entity.appId, "", entity.appName, entity);
            } else {
                // Reached with an app id and a blank or non-cloudhub URL; no message item or group
                // is passed.
                hub.openMenuItem(entity.webpageUrl, "", entity.appId, null, null, 0);
            }
        }

        @Override
        public void postEvent(String redClass, String clickEventType) {
            // The event goes to the main thread only while a ChatActivity that is not finishing
            // hosts the hub, so taps after the screen starts closing post nothing.
            if (hub != null) {
                if (hub.mActivity != null && !hub.mActivity.isFinishing()) {
                    if (hub.mActivity instanceof ChatActivity) {
                        BusProvider.postOnMain(new RedPacketThanksEvent(redClass, clickEventType));
                    }
                }
            }
        }
    };



    public interface SystemActionListener {
        void onSystemMsgClick(SystemMsgEntity entity);
        void postEvent(String redClass, String clickEventType);
    }
}
