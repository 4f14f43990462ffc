/*
 * Turns taps on parts of a chat message (reply text, links, @-mentions, images, phone numbers)
 * into navigation inside the hosting activity. Callers use the public actionListener, and most of
 * its callbacks first check that the activity is still alive. Each callback then dispatches on the
 * concrete activity type, giving ChatActivity and SubjectRepliesActivity their own entry points.
 * The handler is built either from a ChatMsgClickHub, whose chatData supplies the current group,
 * or from a bare activity with a fixed group id and group; callbacks prefer the hub's values
 * whenever a hub is present. Mention lookups query local caches on the database executor and
 * return to the UI thread before opening any screen.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StrUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.log.Logger;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

public class MessageActionHandler {
    private final Activity activity;
    /**
     * Null when built with the activity-and-group constructor; every use checks it before reading
     * chatData.
     */
    private ChatMsgClickHub host;
    /**
     * Used only when host is null; the hub-based constructor leaves this and group unset.
     */
    private String groupId;
    private Group group;

    /**
     * For screens without a hub: host stays null, so this group and group id are used for mentions
     * and profile opening.
     */
    public MessageActionHandler(Activity activity, String groupId, Group group) {
        this.activity = activity;
        this.groupId = groupId;
        this.group = group;
    }

    /**
     * Takes the activity from the hub once, but group data is read from host.chatData inside each
     * callback.
     */
    public MessageActionHandler(ChatMsgClickHub host) {
        this.host = host;
        this.activity = host.mActivity;
    }

    /**
     * Callbacks raised by message content views; the handler's own implementation is
     * actionListener below.
     */
    public interface ContentActionListener {
        void onReplyText(String text, boolean isTitle);

        void showItemMenu(RecMessageItem item, View view);

        void onItemAction(RecMessageItem item, String action);

        void onOpenUrl(String url, String title);

        void onSpecialLink(String scheme, String id, boolean isLeftShow);

        void onTextMessage(String text);

        void onOpenApp(String id);

        void onShowConfirmDialog(String message);
    }

    public ContentActionListener actionListener = new ContentActionListener() {
        @Override
        public void onReplyText(String text, boolean isTitle) {
            if (!isActivityAlive()) return;
            // Only ChatActivity filters messages by the tapped text; in other activities only the
            // analytics event is recorded.
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).applyMessageFilter(text);
            }
            // The event label tells whether the title or the icon was tapped.
            AnalyticsUtils.traceEvent("reply_return_text", isTitle ? "title" : "icon");
        }

        @Override
        public void showItemMenu(RecMessageItem item, View view) {
            if (!isActivityAlive()) return;
            // The bubble menu needs the hub and its group; without a hub this callback does
            // nothing.
            if (host != null) {
                host.showBubbleMenu(item, host.chatData.group, true, false, 0, view);
            }
        }

        @Override
        public void onItemAction(RecMessageItem item, String action) {
            // Image previews go to whichever of the two activity types hosts the list; any other
            // activity ignores the tap.
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).previewImages(item, action);
            } else if (activity instanceof SubjectRepliesActivity) {
                ((SubjectRepliesActivity) activity).openImageViewer(item, action);
            }
        }

        @Override
        public void onOpenUrl(String url, String title) {
            if (!isActivityAlive()) return;
            openUrl(url, title);
        }

        @Override
        public void onSpecialLink(String scheme, String id, boolean isLeftShow) {
            if (!isActivityAlive()) return;
            // Dispatches on the link scheme; schemes other than the three cases below do nothing.
            switch (scheme) {
                case "at":
                    if (!isLeftShow && !TextUtils.isEmpty(id) && !id.equals("all")) { //非自己被@ 非@所有人 非空
                        // Cache lookups run on the database executor, and every screen is then
                        // opened through runOnUiThread so navigation happens on the main thread.
                        IMExecutors.getDbExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean findPerson = false;
                                // A bot id opens the robot's detail page when the group's robot
                                // cache knows it, and the robot's mini app otherwise.
                                if (IdCheckUtils.isBotId(id)) {
                                    // Starts from the constructor's group data and replaces it
                                    // with the hub's current chat data when a hub exists.
                                    Group tempGroup = group;
                                    String tempGroupId = groupId;
                                    if (null != host) {
                                        tempGroup = host.chatData.group;
                                        tempGroupId = host.chatData.groupId;
                                    }
                                    RobotCtoModel robot = GroupRobotCache.queryRobot(tempGroupId, id);
                                    if (robot != null) {
                                        // tempGroupId and tempGroup are reassigned above, so they
                                        // are not effectively final and cannot be captured by the
                                        // inner Runnable; these copies can.
                                        String groupIdCopy = tempGroupId;
                                        Group groupCopy = tempGroup;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ChatActivity.openRobotDetail(activity, robot, groupIdCopy, groupCopy);
                                            }
                                        });
                                    } else {
                                        String groupIdCopy = tempGroupId;
                                        Group groupCopy = tempGroup;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ChatActivity.openRobotMiniApp(activity, id, groupIdCopy, groupCopy);
                                            }
                                        });
                                    }
                                } else {
                                    // The person counts as found if either lookup (first with
                                    // false, then with true) returns a record; an unknown id opens
                                    // nothing.
                                    if (PersonCacheHelper.getInstance().findByWbUserId(id, false) != null
                                            || PersonCacheHelper.getInstance().findByWbUserId(id, true) != null) {
                                        findPerson = true;
                                    }
                                    if (findPerson) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity instanceof ChatActivity) {
                                                    ((ChatActivity) activity).startChatWithHeader(id, null);
                                                } else if (activity instanceof SubjectRepliesActivity) {
                                                    ((SubjectRepliesActivity) activity).openChat(id, null);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });

                    }
                    break;
                case "link":
                    // Here the id carries the link target itself.
                    SchemeRouter.openLink(activity, id, null);
                    break;
                // Same routing as the mention case, but it runs directly on the calling thread,
                // including the robot cache query, and has no self, all or empty checks.
                case "__android_local_reply":
                    if (IdCheckUtils.isBotId(id)) {
                        Group tempGroup = group;
                        String tempGroupId = groupId;
                        if (null != host) {
                            tempGroup = host.chatData.group;
                            tempGroupId = host.chatData.groupId;
                        }
                        RobotCtoModel robot = GroupRobotCache.queryRobot(tempGroupId, id);
                        if (robot != null) {
                            ChatActivity.openRobotDetail(activity, robot, tempGroupId, tempGroup);
                        } else {
                            ChatActivity.openRobotMiniApp(activity, id, tempGroupId, tempGroup);
                        }
                    } else {
                        // Non-bot ids open a chat directly, without the person-cache check that
                        // mentions use.
                        if (activity instanceof ChatActivity) {
                            ((ChatActivity) activity).startChatWithHeader(id, null);
                        } else if (activity instanceof SubjectRepliesActivity) {
                            ((SubjectRepliesActivity) activity).openChat(id, null);
                        }
                    }
                    break;
            }

        }

        @Override
        public void onTextMessage(String content) {
            if (!isActivityAlive()) return;
            if (activity instanceof ChatActivity) {
                ((ChatActivity) activity).showFullScreenText(content);
            }
        }

        @Override
        public void onOpenApp(String openid) {
            if (!isActivityAlive()) return;
            // The hub's current group takes precedence over the constructor's group.
            if (null != host) {
                GroupSyncManager.getInstance().openPersonInfo(activity, openid, host.chatData.group);
            } else {
                GroupSyncManager.getInstance().openPersonInfo(activity, openid, group);
            }
        }

        @Override
        public void onShowConfirmDialog(String message) {
            if (!isActivityAlive()) return;
            // The message text doubles as the number dialled on confirm; cancel has no listener,
            // so it only closes the dialog.
            DialogUtils.showConfirmDialog(activity,
                    "",
                    message,
                    ResourceUtils.getString2(R.string.cancel),
                    null,
                    ResourceUtils.getString2(R.string.ext_353),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            PhoneDialer.dial(activity, message);
                        }
                    });

        }
    };

    /**
     * Alive means present and not finishing; callbacks that check this return silently otherwise.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * StrUtils checks the url and reports through one of three callbacks. All three open the
     * result the same way, so a failed check still opens the returned url.
     */
    private void openUrl(final String url, final String title) {
        new StrUtils(activity,
                new StrUtils.UrlCheckCallback() {

                    @Override
                    public void onWebUrl(String smartUrl) {
                        Logger.d("asos", "checkUrl==>openWebUrl");
                        // Blank results are dropped. ChatActivity opens pages through its own
                        // method; every other activity uses WebLauncher with the title.
                        if (!StringUtils2.isBlank(smartUrl)) {
                            if (activity instanceof ChatActivity) {
                                ((ChatActivity) activity).openWebPage(smartUrl, title);
                            } else {
                                WebLauncher.openUrlTitled(activity, smartUrl, title);
                            }
                        }
                    }

                    @Override
                    public void onLoadUrl(String smartUrl) {
                        Logger.d("asos", "checkUrl==>loadUrl");
                        if (!StringUtils2.isBlank(smartUrl)) {
                            if (activity instanceof ChatActivity) {
                                ((ChatActivity) activity).openWebPage(smartUrl, title);
                            } else {
                                WebLauncher.openUrlTitled(activity, smartUrl, title);
                            }
                        }
                    }

                    @Override
                    public void onError(String smartUrl) {
                        Logger.d("asos", "checkUrl==>Error");
                        if (!StringUtils2.isBlank(smartUrl)) {
                            if (activity instanceof ChatActivity) {
                                ((ChatActivity) activity).openWebPage(smartUrl, title);
                            } else {
                                WebLauncher.openUrlTitled(activity, smartUrl, title);
                            }
                        }
                    }
                }).check(url);
    }
}
