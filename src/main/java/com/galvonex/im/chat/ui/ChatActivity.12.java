package com.galvonex.im.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.data.AppPrefs;
import com.melvenix.android.data.prefs.GuidePrefs;
import com.melvenix.android.event.MsgUnreadChangedEvent;
import com.melvenix.android.event.SchemeAppClickEvent;
import com.melvenix.android.event.UnhandledSchemeEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.RedPacketHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.DeleteMessagesRequest;
import com.dornemex.eas.eclite.message.DeleteMsgRequest;
import com.dornemex.eas.eclite.message.NoBodyResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.camera.CameraPicker;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.domain.ChatAppItem;
import com.galvonex.filemanager.FilePicker;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.update.ExtendUpdate;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.redpacket.RedPacketLauncher;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.ExprUtils;
import com.galvonex.utils.WaterMarkUtil;
import java.io.File;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen. Handles message actions such as reply, withdraw, delete, resend and share, the
 * full-screen text view, bus events for group changes and unread counts, and clicks on apps in the
 * bottom panel.
 */
public class ChatActivity extends SwipeBackActivity
        implements ChatMenuView, PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {

    private ChatViewModel chatViewModel;

    public ChatAdapterWrapper messageAdapter;
    public FetchMsgManager messageSyncer;

    private Group group;
    private String publicId;
    private String userId;
    private String personId;
    private String groupId;
    private String msgId;
    private PersonDetail personDetail;
    private List<XtMenu> menu;

    public boolean initFetchDone = false;
    private boolean isFinishingFlag = false;
    private GroupChangeEvent lastGroupChangeEvent;

    private FunctionPanel bottomPanel;

    private RelativeLayout fullScreenLayout;
    private TextView fullScreenContent;
    private EditText inputEditText;

    private int inputMode2 = -1;
    private int chatType = -1;

    /**
     * A null item is ignored. If the input is already in mode 0, only focus and the soft keyboard
     * are requested. Otherwise the mode is switched to 0, so the reply is always typed in mode 0.
     */
    public void onMessageAdded(RecMessageItem item) {
        if (item == null) {
            return;
        }
        SendMessageItem messageItem = MessageItemFactory.createReplyItem(item,
                messageAdapter.getSelectedUsers());
        startReply(messageItem);
        if (inputMode2 == 0) {
            inputEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            setInputMode(0, true);
        }
    }

    public void withdrawMessage(final RecMessageItem item) {
        if (item == null) {
            return;
        }

        // Items with status 5 are removed locally with no server request. For all other statuses
        // the local delete runs only after the server reports success, and on failure the server
        // error is shown as a toast.
        if (item.status == 5) {
            deleteMessage(item);
        } else {
            DeleteMessagesRequest request = new DeleteMessagesRequest();
            request.setGroupId(groupId);
            request.setMsgId(item.msgId);
            request.setPublicId(publicId);

            NetClient.send(request, new NoBodyResponse(), new NetCallback() {
                @Override
                public void onResult(Object obj) {
                    NetResponse response = (NetResponse) obj;
                    if (response.isOk()) {
                        deleteMessage(item);
                    } else {
                        ToastUtils2.show(MelvenixApplication.getContext(), response.getError());
                    }
                }
            });
        }
    }

    public boolean canRelayOrShareContent(String content) {
        PersonDetail personDetail = this.personDetail;
        return MessageUtils.ifCanRelayOrShare(personDetail, content);
    }

    /**
     * Empty text does nothing. The stub is found only before its first inflate, because after that
     * the id no longer resolves, so inflate runs at most once.
     */
    public void showFullScreenText(String text) {
        if (TextUtils.isEmpty(text))
            return;
        ViewStub viewStub = findViewById(R.id.view_stub);
        if (null != viewStub) {
            viewStub.inflate();
        }
        // Views and listeners are wired only on the first call. Later calls reuse them and only
        // refresh the background, the watermark and the text.
        if (null == fullScreenContent) {
            fullScreenLayout = findViewById(R.id.full_screen_layout);
            fullScreenContent = findViewById(R.id.full_screen_content);
            fullScreenContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Copies the whole text, not just a selection. It returns false so the default
            // long-press handling, such as text selection, still runs.
            fullScreenContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ResourceUtils.copyToClipboard(ChatActivity.this,
                            fullScreenContent.getText().toString());
                    return false;
                }
            });
            fullScreenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullScreenLayout.setVisibility(View.GONE);
                }
            });
            // A press released within 300 ms closes the view and consumes the up event. Longer
            // presses return false so scrolling and selection still work.
            fullScreenContent.setOnTouchListener(new View.OnTouchListener() {
                long startTime = 0;
                long interval = 300;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        long duration = System.currentTimeMillis() - startTime;
                        if (duration < interval) {
                            // 快速点击时关闭全屏
                            fullScreenLayout.setVisibility(View.GONE);
                            return true;
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                    }
                    return false;
                }
            });
        }
        // A watermark is drawn for groups in safe mode, for public accounts, when watermarks are
        // enabled globally, or when there is no group but a user id is set. Every other case sets
        // a transparent watermark, so one shown earlier on the same reused layout does not
        // persist.
        if ((group != null
                && (group.isSafeMode() || AppPrefs.isWaterMarkEnabled() || group.isPublicAccount()))
                || (group == null && !TextUtils.isEmpty(userId))) {
            fullScreenLayout.setBackgroundColor(getResources().getColor(R.color.fc6));
            WaterMarkUtil.showWaterMark(this, fullScreenLayout);
        } else {
            fullScreenLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
            WaterMarkUtil.setWaterMark(ChatActivity.this, fullScreenLayout, "", "",
                    ContextCompat.getColor(this, R.color.transparent),
                    ContextCompat.getColor(this, R.color.transparent));
        }
        SpannableString spannableString = ExprUtils.toSpannable(MelvenixApplication
                .getContext(), text);
        fullScreenContent.setText(spannableString);
        fullScreenLayout.setVisibility(View.VISIBLE);
        fullScreenContent.setTextIsSelectable(true);
    }

    /**
     * Empty filters are ignored. The popup is dismissed before jumping so it does not cover the
     * target message.
     */
    public void applyMessageFilter(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return;
        }
        dismissPopupIfShowing();
        messageAdapter.jumpToMessage(filter);
    }

    /**
     * The row is removed from the adapter right away, without waiting for the background delete or
     * the server reply. A blank msgId skips the local cache delete, and local errors are only
     * logged.
     */
    public void deleteMessage2(final RecMessageItem item) {
        if (item == null) {
            return;
        }

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            public void deleteLocalMessage(String param) throws AbsException {
                try {
                    if (!StringUtils2.isBlank(item.msgId)) {
                        MsgCacheItem.delete(groupId, item);
                        // Deleting a message may change the group's last message, so the stored
                        // last message is refreshed only when it matches this msgId.
                        XTMessageDataHelper messageHelper = createMessageDataHelper();
                        messageHelper.refreshLastMsgIfMatches(groupId, item.msgId);
                    }
                } catch (Exception e) {
                    Logger.e("ChatActivity", "deleteMsg: " + e.getMessage());
                }
            }

            @Override
            public void run(String param) throws AbsException {
                deleteLocalMessage(param);
            }

            public void handleResult(String param) {
            }

            public void onFailure(String param, AbsException e) {
            }

            @Override
            public void onSuccess(String param) {
                handleResult(param);
            }

            @Override
            public void onFail(String param, AbsException e) {
                onFailure(param, e);
            }
        });

        messageAdapter.removeMessage(item);
        DeleteMsgRequest request = new DeleteMsgRequest();
        request.groupId = groupId;
        request.msgId = item.msgId;
        NetClient.send(request, new NoBodyResponse(),
                new NetCallback() {
                    @Override
                    public void onResult(Object obj) {
                        NetResponse response = (NetResponse) obj;
                        response.isOk();
                    }
                });
    }

    /**
     * Returns without action when the item cannot be converted.
     */
    public void resendMessage(final RecMessageItem item) {
        SendMessageItem messageItem = SendMessageItem.changeFromRecMessageItem(item);
        if (messageItem == null) {
            return;
        }

        // Type 4 counts as an image, and so does type 8 when its param JSON has ftype 1.
        // Unparsable JSON leaves ftype at -1, so the item is not treated as an image.
        boolean isImage = item.msgType == 4;
        if (!isImage && item.msgType == 8
                && !TextUtils.isEmpty(messageItem.param)) {
            int ftype = -1;
            try {
                ftype = new JSONObject(messageItem.param).optInt("ftype", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (ftype == 1) {
                isImage = true;
            }
        }

        String oriPath = "";
        boolean isOrignal = false;
        // The original path is read only when the image's local file is empty or gone. getBoolean
        // throws if sendOriginImg is absent. In that case oriPath may already be set while
        // isOrignal stays false. For example, {"oriPath":"/a.jpg"} resends /a.jpg as a
        // non-original image.
        if (isImage && (TextUtils.isEmpty(messageItem.localPath)
                || !new File(messageItem.localPath).exists())) {
            try {
                if (!TextUtils.isEmpty(messageItem.param)) {
                    JSONObject json = new JSONObject(messageItem.param);
                    oriPath = json.optString("oriPath");
                    isOrignal = json.getBoolean("sendOriginImg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A recovered path goes back through image sending under the old msgId. Everything else is
        // reinserted as a sending item addressed to the current group and user.
        if (!TextUtils.isEmpty(oriPath)) {
            sendImageAsync(oriPath, isOrignal, messageItem.msgId);
        } else {
            messageItem.groupId = groupId;
            messageItem.toUserId = userId;
            insertSendingMessage(messageItem, true);
        }
        AnalyticsUtils.trackEvent("msg_resend");
    }

    public boolean canRelayOrShareMessage(RecMessageItem item) {
        PersonDetail personDetail = this.personDetail;
        return MessageUtils.ifCanRelayOrShare(personDetail, item);
    }

    public void shareMessage(RecMessageItem item) {
        chatViewModel.shareMessage(item, this, groupId);
    }

    /**
     * Bus subscriber for this screen's group, app list, extension and unread events.
     */
    private class EventBusReceiver {

        @com.j.b.h
        public void doExtendUpdateEvent(ExtendUpdate updateEvent) {
            if (chatViewModel == null) {
                return;
            }
            if (group == null || TextUtils.isEmpty(group.groupId)) {
                return;
            }
            if (!group.isChatNormal()) {
                return;
            }
            chatViewModel.refreshExtendApps(group.groupId, updateEvent.getExtendUpdateTime());
        }

        @com.j.b.h
        public void getAppList(GroupAppQuery query) {
            query.setGroup(group);
            query.setPublicId(publicId);
            query.setUserId(userId);
            chatViewModel.getAppList(query);
        }

        @com.j.b.h
        public void onGroupChangeEvent(GroupChangeEvent event) {
            Logger.info("yzj-im",
                    "ChatActivity onGroupChangeEvent start, , isResume = " + isActivityResumed()
                            + ", initFetchDone = " + initFetchDone
                            + ", event.ignoreUpdateFlag = " + event.selected);
            // Events for another group are dropped. Events without a group, or arriving before
            // groupId is known, still go through the fetch logic below.
            if (event.group != null && !TextUtils.isEmpty(groupId)
                    && !groupId.equals(event.group.groupId)) {
                Logger.debug("yzj-im", String.format(Locale.US,
                        "event携带的group（%s）不匹配本ChatActivity实例的groupId（%s），do nothing return",
                        event.group.groupId, groupId));
                return;
            }

            // Starts as true so that any exception, for example a null event group or a null
            // current group, still leads to a fetch.
            boolean updated = true;
            try {
                updated = !TextUtils.equals(event.group.updateFlag, group.updateFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean isResumed = isActivityResumed();
            Activity activity = ((MelvenixApplication) getApplication()).getCurrentActivity();

            boolean isGroupTopActivity = activity instanceof SubjectRepliesActivity
                    || activity instanceof MultiImagesFrameActivity;
            // 界面不在前台时暂存事件
            if (!isResumed && !isGroupTopActivity) {
                lastGroupChangeEvent = event;
                if (updated) {
                    lastGroupChangeEvent.selected = true;
                }
                return;
            }

            // selected forces a fetch even when updateFlag is unchanged.
            if (updated || event.selected) {
                String lastSyncMsgId = messageAdapter.getLastSyncedMsgId();
                Logger.debug("yzj-im",
                        "ChatActivity onGroupChangeEvent, updateFlag changed, about to fetch new msg, "
                                + "lastSyncMsgId = " + lastSyncMsgId);
                if (!TextUtils.isEmpty(lastSyncMsgId)) {
                    // Before the first fetch completes, the incremental fetch is only deferred
                    // through isFinishingFlag. It is not sent.
                    if (initFetchDone) {
                        String order = FetchMsgManager.getFetchOrder();
                        messageSyncer.requestMsgList(lastSyncMsgId, order, 103);
                    } else {
                        Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent, ready to fetch "
                                + "BIZ_ON_NEW_MSG, but receiveNewMsg is false, delay");
                        isFinishingFlag = true;
                    }
                } else {
                    String lastSyncMsgId2 = "";
                    String order = "new";
                    messageSyncer.requestMsgList(lastSyncMsgId2, order, 400);
                }
            } else {
                Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent, updateFlag not change, skip fetch new msg");
            }

            // The group is reloaded from cache only for an event that carries this exact groupId.
            // An empty publicId means an ordinary chat, while a set publicId loads from the public
            // group cache.
            if (event.group == null || !TextUtils.equals(event.group.groupId, groupId)) {
                Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent end");
                return;
            }

            Group newGroup = null;
            if (TextUtils.isEmpty(publicId)) {
                newGroup = XTMessageDataHelper.c(event.group.groupId, null, false);
            } else {
                newGroup = PublicGroupCacheItem.loadGroup(event.group.groupId);
            }
            updateGroup(newGroup, true);
            Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent end");
        }

        @com.j.b.h
        public void onMsgUnreadChanged(MsgUnreadChangedEvent unreadEvent) {
            // An empty groupId refreshes on any unread event. Otherwise the group must appear in
            // groupIds, and a null list causes no refresh.
            if (TextUtils.isEmpty(groupId)
                    || (unreadEvent.groupIds != null && unreadEvent.groupIds.contains(groupId))) {
                if (messageAdapter != null) {
                    messageAdapter.refreshGroupState();
                }
            }
        }
    }

    @com.j.b.h
    public void schemeAppClick(SchemeAppClickEvent eventO) {
        final ChatAppItem item = eventO.getAppItem();
        if (item == null) {
            return;
        }

        // Clears the new-app badge, stores the change through the view model, and redraws the
        // panel before the app is opened.
        if (item.getIsNew() == 1) {
            item.setIsNew(0);
            if (chatViewModel != null) {
                chatViewModel.updateApp(item);
            }
            if (null != bottomPanel) {
                bottomPanel.refreshApps();
            }
        }
        Uri uri = Uri.parse(item.getAppUrl());
        if (uri == null) {
            return;
        }
        // Links with an appid are handled here and always return. Only links without one fall
        // through to host matching.
        String appid = uri.getQueryParameter("appid");
        if (!TextUtils.isEmpty(appid)) {
            if (TextUtils.equals(appid, "10137")) { //红包
                int participantCount = 0;
                XtMenu redPacketMenu;
                // In chat type 1 the red packet goes to the first participant, and nothing opens
                // when that id is empty. Otherwise the count is the participant list size plus
                // one, for example 3 ids give 4, or 0 when the list is unknown.
                if (chatType == 1) {
                    String personId = getFirstParticipantId();
                    if (TextUtils.isEmpty(personId)) {
                        return;
                    }
                    redPacketMenu = RedPacketHelper.createPersonalMenu(personId);
                } else {
                    if (group != null && group.paticipantIds != null) {
                        participantCount = group.paticipantIds.size() + 1;
                    }
                    redPacketMenu = RedPacketHelper.createGroupMenu(groupId, participantCount);
                }
                handleMenuClick(redPacketMenu, null, 0, null);
                return;
            } else if (TextUtils.equals(appid, "10541")) {
                // Passes the current draft along with the group type. The type defaults to "1"
                // when no group is loaded.
                String content = getDraftText();
                String groupType = "1";
                if (group != null) {
                    groupType = String.valueOf(group.groupType);
                }
                XtMenu managerMenu = AppListManager.createGroupManagerMenu(groupId, groupType, content);
                handleMenuClick(managerMenu, null, 0, null);
                GuidePrefs.markShown("first_manager_group_app");
                return;
            }

            // Without a groupId the app opens against a person with type 1 and count 0. In a group
            // it gets the group type and the participant count plus one.
            if (TextUtils.isEmpty(groupId)) {
                chatViewModel.openApp(item, null, resolvePersonId(), 1, 0);
            } else {
                int hpeopleCount = 0;
                if (group != null && group.paticipantIds != null) {
                    hpeopleCount = group.paticipantIds.size() + 1;
                }
                chatViewModel.openApp(item, groupId, null,
                        group != null ? group.groupType : 1, hpeopleCount);
            }
            return;
        }

        String host = uri.getHost();
        if (host == null) {
            return;
        }
        // The user id prefers personDetail.wbUserId, then userId, then personId.
        String chatUserId = personDetail != null && !TextUtils.isEmpty(personDetail.wbUserId)
                ? personDetail.wbUserId
                : TextUtils.isEmpty(userId) ? personId : userId;
        // Schemes handled by the delegate stop here, before the host switch.
        if (DelegateHelper.INSTANCE.parseChatScheme(this, uri, group, chatUserId)) {
            return;
        }
        switch (host) {
            case "photoapp": //本地图片
            {
                bottomPanel.hide();
                showInputTip();
                break;
            }
            case "takephotoapp": //拍照
            {
                if (!ImageCaptureUtil.isStorageAvailable()) {
                    ToastUtils2.show(this, ResourceUtils.getString(R.string.toast_57), 1);
                } else {
                    bottomPanel.hide();
                    openCamera();
                }
                break;
            }
            case "videoapp": //小视频
            {
                // Lacking either permission only sends a request with code 1005. Recording starts
                // on a later click once both are granted.
                if (!PermissionUtils.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
                    PermissionUtils.requestPermissions(ChatActivity.this, 1005, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                } else {
                    checkPermissions(new PermissionCallback() {
                        @Override
                        public void onGranted(int requestCode, List<String> list) {
                            CameraPicker.startVideo(ChatActivity.this, 13);
                        }

                        @Override
                        public void onDenied(int requestCode, List<String> list) {

                        }
                    });
                }
                break;
            }
            case "locationapp": //位置
            {
                // Lacking location permission only sends a request with code 1006.
                if (!PermissionUtils.hasPermissions(ChatActivity.this, PermissionConstants.LOCATION)) {
                    PermissionUtils.requestPermissions(ChatActivity.this, 1006, PermissionConstants.LOCATION);
                } else {
                    openLocationSelect();
                }
                break;
            }
            case "enterprisedisk": //我的文件
            case "myfileapp": //我的文件
            {
                bottomPanel.hide();
                openMyFile();
                break;
            }
            case "fileexplorer": //进入本地文件系统
            {
                // Opens the local file picker for up to 9 files, with results under request code
                // 105.
                FEConfig feConfigs = new FEConfig();
                feConfigs.setSelectOne(false); //true为单选文件
                feConfigs.setMaxSelectCount(9);
                feConfigs.setOpenPriorMode(OpenMode.YZJ_OWN.getValue()); //设置优先打开的方式
                FilePicker.open(this, 105, feConfigs);
                break;
            }
            case "jrmfRedpacket": {
                String toPeopleID = null;
                // This local chatType shadows the field. Group type 2 sends a group packet and
                // type 1 a personal one. Any other group type, a missing group, or a missing
                // personDetail does nothing.
                int chatType = 1;
                boolean canSendRedPacket = false;
                if (!TextUtils.isEmpty(groupId)) {
                    if (group == null) {
                        break;
                    }
                    chatType = group.groupType;
                    if (chatType == 2) {
                        canSendRedPacket = true;
                    } else if (chatType == 1) {
                        if (personDetail == null) {
                            break;
                        }
                        toPeopleID = personDetail.wbUserId;
                        canSendRedPacket = true;
                    }
                } else {
                    if (personDetail == null) {
                        break;
                    }
                    toPeopleID = personDetail.wbUserId;
                    canSendRedPacket = true;
                    chatType = 1;

                }
                if (!canSendRedPacket) {
                    break;
                }
                RedPacketLauncher rpHelper = new RedPacketLauncher();
                if (chatType == 2) {
                    // group is non-null here, because chatType 2 can only come from a loaded
                    // group.
                    rpHelper.sendGroupRedPacket(this, groupId
                            , group.paticipantIds.size()
                            , 102);
                } else {
                    rpHelper.sendPersonalRedPacket(this, toPeopleID,
                            102);
                }
                break;
            }
            case "tracelessapp": //阅后即焚
                showTracelessMenu();
                toggleTracelessMode();
                break;
            case "atapp": //@好友
                bottomPanel.hide();
                openAtMemberPicker(false);
                break;
            case "smsnotifyapp": //保存重要内容
                showTextInput();
                toggleImportantMode();
                break;
            default:
                // Unknown hosts are posted on the bus for other handlers.
                BusProvider.getInstance().post(new UnhandledSchemeEvent());
                break;
        }
    }
}
