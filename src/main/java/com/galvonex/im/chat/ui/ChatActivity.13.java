package com.galvonex.im.chat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.event.AnnouncementRefreshEvent;
import com.melvenix.android.event.PersonStatusChangeEvent;
import com.melvenix.android.event.WithdrawNotifyEvent;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.LoadingHeader;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.MentionMarkHelper.MarkBlockDataProvider;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.update.GroupUpdate;
import com.galvonex.im.chat.update.MessageWrapper;
import com.galvonex.im.chat.event.NewAnnouncementEvent;
import com.galvonex.im.chat.event.SyncNotActiveEvent;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.event.SystemMsgEvent;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.im.group.event.PersonChangedEvent;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.dialog.DialogUtils;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback, MarkBlockDataProvider, EmptyListener {

    // 消息列表
    public ChatAdapterWrapper messageAdapter;

    // 获取聊天信息
    public FetchMsgManager messageSyncer;

    private Group group;
    private String groupId;
    private String userId;
    private String msgId;
    private String title;
    private String personId;
    private String publicId;

    private Handler uiHandler = null;
    private Map<String, String> extraMap;
    public Map<String, PersonDetail> personDetailMap = new HashMap<>();

    public boolean initFetchDone = false;
    private ChatViewModel chatViewModel;

    private boolean hasNewAnnouncement;


    /**
     * 接收本会话相关的总线事件
     */
    private class EventBusReceiver {
        @com.j.b.h
        public void onSendMsgEvent(MessageWrapper messageWrapper) {
            String remark = "yzj-im";
            Logger.f(remark, "ChatActivity onSendMsgEvent start");
            if (messageWrapper == null || messageWrapper.getMessage() == null) {
                return;
            }

            SendAck resp = messageWrapper.getMessage();
            SendMessageItem sendItem = resp.getSendMessageItem();
            // Acks whose target user, group or public id do not match this chat are ignored.
            if (!isMatchingChat(sendItem.toUserId, sendItem.groupId, sendItem.publicId)) {
                return;
            }

            // A null group means a one-to-one chat that had no group yet, so the group is built
            // from the send ack. Its type is 1, or 3 when userId is a bot id. Only type 1 is saved
            // and gets the pre-fetch-read flag.
            if (group == null) {
                String remark1 = "yzj-im";
                Logger.f(remark1, "ChatActivity onSendMsgEvent, 未发起过聊天的单人会话, userId = " + userId + ", resp.getGroupId = " + resp.getGroupId());
                int groupType = 1;
                if (IdCheckUtils.isBotId(userId)) {
                    groupType = 3;
                }
                group = new Group();
                group.groupId = resp.getGroupId();
                group.groupName = title;
                group.groupType = groupType;
                group.paticipantIds.add(userId);
                // 存入
                if (groupType == 1) {
                    MessageItemFactory.saveGroup(group);
                }

                if (messageAdapter != null) {
                    messageAdapter.setGroup(group);
                }
                if (chatViewModel != null) {
                    chatViewModel.setGroup(group);
                }
                // 置预读标志
                if (groupType == 1) {
                    messageSyncer.setPreFetchRead(true);
                }

                // The newly built group is marked as already having finished its initial fetch.
                initFetchDone = true;
            }

            if (!ActivityUtils.isActivityGone(ChatActivity.this)) {
                if (!resp.isOk()) {
                    String error = resp.getError();
                    // 以下是错误提示框
                    if (ExceptionCodeMessage.CODE_EVENT_ERROR == resp.getErrorCode() || sendItem.msgType == 9) {
                        final String errorText = TextUtils.isEmpty(error) ? getString(R.string.ext_491) : error;
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showConfirmDialog(ChatActivity.this, null, errorText, ResourceUtils.getString2(R.string.sure), null);
                            }
                        });
                    }
                } else {
                    if (sendItem.msgType == 9) {
                        BusProvider.postOnMain(new GroupChangeEvent());
                    }
                }
            }

            // Type 9 messages never reach the list code below; they end after the dialog or
            // GroupChangeEvent handling above.
            if (9 == sendItem.msgType) {
                String remark1 = "yzj-im";
                Logger.f(remark1, "ChatActivity onSendMsgEvent, event msg, return ");
                return;
            }
            // findMessageIndex writes the matched item into arr[0], so this one-slot array acts as
            // an out parameter. arr[0] stays null when the msgId is not in the list.
            RecMessageItem[] arr = new RecMessageItem[1];
            int pos = messageAdapter.findMessageIndex(sendItem.msgId, arr);
            RecMessageItem oldItem = arr[0];

            if (!resp.isOk()) {
                if (oldItem != null) {
                    oldItem.status = 5;
                    // Status becomes 5 in every failure case. The server error text is kept for
                    // display only for codes in the system-message range.
                    if (ChatMsgConstants.isSystemMsgRange(resp.getErrorCode())) {
                        oldItem.sendFailErrorMsg = resp.getError();
                    }
                    String remark1 = "yzj-im";
                    Logger.f(remark1, "ChatActivity onSendMsgEvent, 发送失败，oldItem不空，更新状态");
                    messageAdapter.notifyItemChanged(pos);
                } else {
                    // If the failed message is not in the list, it is reloaded from storage by
                    // msgId and appended. Nothing is added when the lookup returns null.
                    RecMessageItem mst = MsgCacheItem.loadMsg(resp.getGroupId(), sendItem.msgId);
                    String remark1 = "yzj-im";
                    Logger.f(remark1, "ChatActivity onSendMsgEvent, 发送失败，oldItem为空，load msg from db by sendItem.msgId and append to ui list, loaded result is null ? " + (mst == null));
                    if (mst != null) {
                        messageAdapter.addMessage(mst, true);
                    }
                }
            } else {
                if (sendItem.msgType != 9) {
                    RecMessageItem itemNew = sendItem.changeToRec(resp);
                    // The item built from the ack gets syncFlag 0 before it replaces the pending
                    // item or is appended.
                    itemNew.syncFlag = 0;
                    String msgTip = null;
                    if (oldItem != null) {
                        messageAdapter.setGroupId(resp.getGroupId());
                        messageAdapter.replaceItem(oldItem, itemNew);
                        msgTip = "ChatActivity onSendMsgEvent, 发送成功，oldItem不空，mChatWrapper.updateItem";
                    } else {
                        messageAdapter.addMessage(itemNew, true);
                        msgTip = "ChatActivity onSendMsgEvent, 发送成功，oldItem空，mChatWrapper.appendWithNoNotify";
                    }
                    String remark1 = "yzj-im";
                    Logger.f(remark1, msgTip);

                }
            }

            // List updates above run even for a gone activity, but the group id and group reload
            // below happen only while it is alive.
            if (ActivityUtils.isActivityGone(ChatActivity.this)) {
                String remark1 = "yzj-im";
                Logger.f(remark1, "ChatActivity onSendMsgEvent end");
                return;
            }
            // The server's group id is adopted only when non-blank; a first message in a new chat
            // learns its id here. Pending sends for that group are then cancelled.
            if (!StringUtils2.isBlank(resp.getGroupId())) {
                groupId = resp.getGroupId();
                MessageDispatcher.cancelSending(groupId);
            }

            // Chats with a publicId reload from the public group cache, others from the general
            // cache. This replaces any group built above, possibly with null.
            if (StringUtils2.isBlank(publicId)) {
                group = Cache.loadGroup(groupId);
            } else {
                group = PublicGroupCacheItem.loadGroup(groupId);
            }

            if (chatViewModel != null) {
                chatViewModel.setGroup(group);
            }

            messageAdapter.setGroupId(groupId);
            // 列表停在底部附近时才刷新
            if (messageAdapter.getLastVisiblePosition() > messageAdapter.getCount() - 2) {
                refreshMessageList2();
            }
            String remark1 = "yzj-im";
            Logger.f(remark1, "ChatActivity onSendMsgEvent end");

        }

        @com.j.b.h
        public void onStatusChangeEvent(PersonStatusChangeEvent event) {
            // Status changes matter only in a one-to-one chat (type 1) whose personId equals the
            // event's personId.
            if (group == null || group.groupType != 1) {
                return;
            }
            if (TextUtils.isEmpty(personId)) {
                return;
            }

            if (!personId.equals(event.personId)) {
                return;
            }

            loadPersonDetail(personId);
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        }


        /**
         * 接收会话不活跃事件
         */
        @com.j.b.h
        public void onSyncNotAcitiveEvent(SyncNotActiveEvent event) {
            if (isFinishing()) {
                return;
            }
            titleBar.onSyncNotActive();
        }

        @com.j.b.h
        public void onSyncPersonEvent(PersonChangedEvent event) {
            if (isFinishing()) {
                return;
            }
            if (group != null && group.groupType == 1) {
                // 单聊
                updateBottomVisibility(group);
            }
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
            // Participants are loaded on a background executor. The mention map is rebuilt and the
            // list redrawn back on the UI thread for group types 1 and 2.
            if (group != null && (group.groupType == 2 || group.groupType == 1)) {
                IMExecutors.getGeneralExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List ids = XTMessageDataHelper.loadPaticipant(group.groupId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                extraMap = MentionMarkHelper.collectPersons(group.groupId, ids, personDetailMap);
                                if (messageAdapter != null) {
                                    messageAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }

        /**
         * 接收群应用变化事件
         */
        @com.j.b.h
        public void updateGroupApp(GroupUpdate event) {
            if (chatViewModel == null) {
                return;
            }
            // The current group, which may be null, is attached to the event before it is
            // forwarded.
            event.setGroup(group);
            chatViewModel.updateGroupApp(event);
        }

        /**
         * 接收撤回消息变化事件
         */
        @com.j.b.h
        public void onWithdrawMsgChanged(WithdrawNotifyEvent event) {
            RecMessageItem[] arr = new RecMessageItem[1];
            final int position = messageAdapter.findMessageIndex(event.withdrawMsgId, arr);
            RecMessageItem foundItem = arr[0];
            if (null == foundItem) {
                return;
            }

            //判断撤回的消息是否是正在播放着的语音，如果是，就停止播放
            if (foundItem.msgType == 3 && TextUtils.equals(messageAdapter.messageEventBus.getPlayingMsgId(), foundItem.msgId)) {
                if (!ChatActivity.this.isFinishing() && messageAdapter.messageEventBus.isPlaying()) {
                    messageAdapter.messageEventBus.onPause();// 暂停语音
                }
            }

            // "delete" removes the item. Any other operation rewrites it in place as a
            // SystemMsgEntity at the same position, but only when the position lies inside
            // mMessages.
            if(TextUtils.equals("delete", event.operation)){
                messageAdapter.removeMessage(foundItem);
            }else if (position >= 0 && position < messageAdapter.mMessages.size()) {
                // 重置消息类型
                foundItem.msgType = 0;
                foundItem.content = event.content;
                foundItem.paramJson = event.param;
                foundItem.isMiddle = true;
                SystemMsgEntity systemMsgEntity = new SystemMsgEntity(foundItem);
                messageAdapter.mMessages.set(position, systemMsgEntity);
                messageAdapter.notifyItemChanged(position);
                // 发布系统消息事件
                SystemMsgEvent msgEvent = new SystemMsgEvent(systemMsgEntity);
                EventBus.getDefault().post(msgEvent);
            }
        }

        
        @com.j.b.h
        public void refreshAnnouncement(AnnouncementRefreshEvent event) {
            if (event.needRefresh()) {
                dismissAnnouncementPopup();
            }
        }

        
        @com.j.b.h
        public void showNewAnnouncement(NewAnnouncementEvent event) {
            hasNewAnnouncement = true;
        }
    }

    /**
     * Holds the activity weakly so a pending fetch does not keep a closed chat alive. Each
     * callback returns early once the activity is collected or finishing.
     */
    private static class LoadCallback implements FetchMsgManager.FetchListener {

        WeakReference<ChatActivity> activityRef;

        public LoadCallback(ChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(List<RecMessageItem> newMsg, String emptyGroup, int getLastId, boolean isNearby, int total) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            final ChatActivity activity = activityRef.get();
            // For non-nearby loads, a pending message 5 (fetching mode 0) is cancelled. If the
            // fetching indicator is showing, message 6 switches it to mode 8 after 300 ms.
            if (!isNearby) {
                activity.uiHandler.removeMessages(5);
                if (activity.titleBar.isFetchingVisible()) {
                    activity.uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
            }
            activity.messageAdapter.onFetchSuccess(newMsg, emptyGroup, getLastId, isNearby, total);
        }

        @Override
        public void onError(int errCode, String error, int nearby) {
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            final ChatActivity activity = activityRef.get();
            // Error code 1401004 together with nearby value 102 deletes the stored slices for this
            // group and relaunches ChatActivity from a copy of its own intent.
            // FLAG_ACTIVITY_CLEAR_TOP clears anything above the existing ChatActivity so the chat
            // reloads from scratch. The restart path leaves loadingMore untouched.
            if (errCode == 1401004 && nearby == 102) {
                com.melvenix.android.dao.MsgSliceDao.deleteGroup(activity.groupId);
                Intent intent = new Intent(activity.getIntent());
                intent.setClass(activity, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // 去掉动画
                activity.overridePendingTransition(0, 0);
            } else {
                activity.uiHandler.removeMessages(5);
                if (activity.titleBar.isFetchingVisible()) {
                    activity.uiHandler.sendEmptyMessageDelayed(6, 300L);
                }
                // Failures with nearby 101 or 102 fall back to loadMoreHistory(false).
                if (nearby == 101 || nearby == 102) {
                    activity.loadMoreHistory(false);
                }
                // The local "no exist" error toasts only for nearby 301. Other non-empty errors
                // toast unless the code is 1401004.
                if ("_android_local_no_exist".equals(error)) {
                    if (nearby == 301) {
                        ToastUtils2.showToast(activity, R.string.message_does_not_exist);
                    }
                } else if (!TextUtils.isEmpty(error)) {
                    if (errCode != 1401004) {
                        ToastUtils2.showTextToast(activity, error);
                    }
                }
                // loadingMore is cleared on every error path except the restart above.
                activity.messageAdapter.loadingMore.set(false);
            }
        }

    }


    /**
     * 自定义ChatHandler
     */
    private static class ChatHandler extends Handler {
        /**
         * 弱引用ChatActivity
         */
        private final WeakReference<ChatActivity> activityRef;

        ChatHandler(ChatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            final ChatActivity activity = activityRef.get();
            switch (msg.what) {
                case 2:
                    AnalyticsUtils.traceEvent("msg_send", "快捷发图");
                    FileInputStream fis = null;
                    // The image is scaled into a file named "image" under the app's files
                    // directory and decoded from there. The view's tag keeps the original path for
                    // the click listener.
                    String filePath = msg.getData().getString("quick_send_img");
                    Uri uri = Uri.fromFile(new File(filePath));
                    File imageFile = null;
                    try {
                        imageFile = ResourceUtils.getContext().getFileStreamPath("image");
                        ImageUitls.saveScaledImage(activity, uri, imageFile, 100, 100,
                                60, false);
                        if (!imageFile.exists()) {
                            Logger.d("SHOW_QUICK_IMAGE", "file no exists");
                            return;
                        }
                        fis = new FileInputStream(imageFile);
                        Bitmap bmp = BitmapFactory.decodeStream(fis);
                        ImageView iv = (ImageView) activity.findViewById(R.id.quick_imageView);
                        iv.setImageBitmap(bmp);
                        iv.setTag(filePath);
                        iv.setOnClickListener(activity.mediaClickListener);
                        View v = activity.findViewById(R.id.quick_image_layout);
                        v.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.popwindow_in_from_buttom);
                        v.startAnimation(anim);
                    } catch (Exception e) {
                        Logger.d("SHOW_QUICK_IMAGE", e.getMessage(), e);
                    } finally {
                        // The stream is closed and the scaled file deleted in every outcome,
                        // including the early return when the file was not written.
                        IOUtils.closeQuietly(fis);
                        if (null != imageFile) {
                            imageFile.delete();
                        }
                    }
                    break;
                case 3:
                    View view = activity.findViewById(R.id.quick_image_layout);
                    Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.popwindow_out_to_buttom);
                    // The layout is hidden only when the slide-out animation ends, so the
                    // animation stays visible.
                    outAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            activity.findViewById(R.id.quick_image_layout).setVisibility(View.GONE);
                        }
                    });
                    view.startAnimation(outAnim);
                    break;
                case 19:
                    activity.messageAdapter.notifyDataSetChanged();
                    break;
                case 10001:
                    activity.messageAdapter.setHeaderState(LoadingHeader.State.Loading);
                    break;
                // Message 5 sets fetching mode 0 and message 6 sets mode 8. Both pass whether the
                // group is external, treating a null group as not external.
                case 5:
                    boolean isExtGroupFlag = activity.group != null && activity.group.isExtGroup();
                    activity.titleBar.setFetchingMode(0, isExtGroupFlag);
                    break;
                case 6:
                    isExtGroupFlag = activity.group != null && activity.group.isExtGroup();
                    activity.titleBar.setFetchingMode(8, isExtGroupFlag);
                    break;
                case 20:
                    activity.showErrorToast();
                    break;
                default:
                    break;
            }
        }
    }

}
