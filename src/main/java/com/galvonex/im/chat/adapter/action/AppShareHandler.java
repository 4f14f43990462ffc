package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.checkin.activity.ChatShowLocationActivity;
import com.galvonex.im.chat.entity.AppShareMsgEntity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.location.data.YZJLocation;

public class AppShareHandler {

    private final Activity activity;
    /**
     * Set only by the Activity-and-Group constructor. It is used for the menu item and for the
     * group name sent to SchemeRouter, and stays null when built from a ChatMsgClickHub.
     */
    private Group group;
    /**
     * Null when built from an Activity and Group; each branch of the listener tests it to choose
     * the hub-based path.
     */
    private ChatMsgClickHub chatContext;

    public AppShareHandler(Activity activity, Group group) {
        this.activity = activity;
        this.group = group;
    }

    /**
     * Takes the activity from the hub and leaves group null, so group data comes from the hub's
     * chatData instead.
     */
    public AppShareHandler(ChatMsgClickHub chatContext) {
        this.chatContext = chatContext;
        this.activity = chatContext.mActivity;
    }

    public interface AppShareActionListener {
        void onShare(AppShareMsgEntity kdPushMessage);
    }

    public AppShareActionListener listener = new AppShareActionListener() {
        @Override
        public void onShare(AppShareMsgEntity kdPushMessage) {
            // An empty link means there is nothing to open.
            if (StringUtils2.isEmpty(kdPushMessage.webpageUrl)) {
                return;
            }

            kdPushMessage.webpageUrl =
                    kdPushMessage.webpageUrl.replace("cloudhub://status?id=", "melvenix://status?statusId=");

            if (!StringUtils2.isEmpty(kdPushMessage.webpageUrl) && ImageUitls.isHttpUrl(kdPushMessage.webpageUrl)) {
                if (null != chatContext) {
                    // The display name falls back to appName when title is blank.
                    chatContext.openMenuItem(kdPushMessage.webpageUrl,
                            StringUtils2.isBlank(kdPushMessage.title) ? kdPushMessage.appName : kdPushMessage.title,
                            kdPushMessage.lightAppId, kdPushMessage, chatContext.chatData.group, 0);
                } else {
                    // Without a hub, an XtMenu is built from the message so the static
                    // ChatActivity opener can show the same page with the stored group.
                    XtMenu menu = new XtMenu();
                    menu.setUrl(kdPushMessage.webpageUrl);
                    menu.setName(StringUtils2.isBlank(kdPushMessage.title) ? kdPushMessage.appName : kdPushMessage.title);
                    menu.setAppid(kdPushMessage.lightAppId);
                    ChatActivity.openMenuItem(activity, menu, kdPushMessage, 0, group, null);
                }
            } else {
                // Non-http links are acted on only under the cloudhub scheme or as a rewritten
                // status link; anything else is silently dropped.
                if (kdPushMessage.webpageUrl.startsWith("cloudhub://")
                        || kdPushMessage.webpageUrl.startsWith("melvenix://status?statusId=")) {
                    if (isShareLocationUrl(kdPushMessage.webpageUrl)) {
                        Uri uri = Uri.parse(kdPushMessage.webpageUrl);
                        String latStr = uri.getQueryParameter("lat");
                        String lonStr = uri.getQueryParameter("lon");
                        YZJLocation location = new YZJLocation();
                        // lat and lon must be present and numeric, since Double.parseDouble throws
                        // on null or unparsable text.
                        location.setLatitude(Double.parseDouble(latStr));
                        location.setLongitude(Double.parseDouble(lonStr));
                        location.setFeatureName(uri.getQueryParameter("featurename"));
                        location.setAddress(uri.getQueryParameter("address"));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("show_location", location);
                        // The location reaches ChatShowLocationActivity as a Serializable under
                        // the key show_location.
                        ActivityIntentTools.openActivityWithFlags(activity, ChatShowLocationActivity.class, bundle);
                    } else {
                        SchemeRouter.UriCallback callback = new SchemeRouter.UriCallback() {
                            @Override
                            public void onCallBack(String url, String inputString, String resultString) {

                            }
                        };
                        // With a hub, the group name, user id and person detail come from its
                        // chatData, and an absent group gives an empty name. Without a hub, the
                        // stored group supplies the name and the last two arguments are null.
                        if (chatContext != null) {
                            SchemeRouter.handleUri(
                                activity,
                                kdPushMessage.webpageUrl,
                                kdPushMessage.lightAppId,
                                activity.getString(R.string.return_im),
                                chatContext.chatData.group != null ? chatContext.chatData.group.groupName : "",
                                kdPushMessage, callback,chatContext.chatData.userId,chatContext.chatData.personDetail);
                        } else {
                            SchemeRouter.handleUri(activity, kdPushMessage.webpageUrl, kdPushMessage.lightAppId,
                                    activity.getString(R.string.return_im), group != null ? group.groupName : "", kdPushMessage, callback,null,null);

                        }
                    }
                }

            }
        }
    };

    private boolean isShareLocationUrl(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        // The host is matched ignoring case, so SHARELOCATION also counts. The scheme is not
        // checked here because the caller has already limited it.
        if ("sharelocation".equalsIgnoreCase(host)) {
            return true;
        }
        return false;
    }
}
