package com.galvonex.im.chat.ui;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.event.bus.EventSubscribe;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.data.UserPrefs;
import com.melvenix.android.domain.RedPacketThanksEvent;
import com.melvenix.android.event.GroupFileSchemeEvent;
import com.melvenix.android.event.JoinToForwardEvent;
import com.melvenix.android.event.UnknownEvent;
import com.melvenix.android.event.UserWorkStatusEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.push.PushHelper;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.widget.LoadingPopup;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.camera.CameraPicker;
import com.galvonex.chatfile.ui.FolderDetailActivity;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.common.util.DateUtils;
import com.galvonex.domain.AppItem;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.event.CompensateWholeMsgChgEvent;
import com.galvonex.im.event.ImEvent;
import com.galvonex.im.event.ReceiveQuickExprEvent;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.imsdk.entity.MessageChangeInfo;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.request.GetAtMeMsgOfGroupRequest;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.update.UpdateChecker;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.StatusBarHelper;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity
        implements MentionMarkHelper.MarkBlockDataProvider, ChatMenuView, EmptyListener,
        PopupInsetsCallback {

    /**
     * 上次未读消息的位置表示
     */
    public String lastMsgId;

    private boolean finishWithResult = false;

    private Group group;
    private String groupId;
    private String cacheKey;
    /**
     * 收到的消息中，有@我的消息的跳转
     */
    private String atMsgFirstTime;
    private String atMsgLastTime;
    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;
    /**
     * 群消息未读消息数量
     */
    // unread message count
    public int messageCount = 0;

    public ChatAdapterWrapper messageAdapter;
    private boolean forwardDataLoaded = false;
    public List<RecMessageItem> forwardMessages = null;

    private EventBusReceiver clickHandler = new EventBusReceiver();
    private GroupChangeEvent chatConfig;

    /**
     * 未读消息条目block的ID
     */
    public ArrayList<String> belowNewMsgsDividerIds = new ArrayList<>();

    private VoiceManager voiceManager;
    private List<MarkBlock> markBlocks;

    private MenuPopup actionMenu;
    private LoadingPopup confirmDialog;

    private EditText inputEditText;
    private ChatViewModel chatViewModel;
    private FrameLayout deleteButtonLayout;
    private int statusBarHeight;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernRuleChangeEvent(ImEvent event) { //不关注人的消息规则变更
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageChangeDirectPushEvent(ReceiveQuickExprEvent event) { //接收到消息本身属性变更回调
        // Handles single-message changes, either reactions or reply counts, and only for this
        // group.
        Logger.info("yzj-im", "ChatActivity onMessageChangeDirectPushEvent, event = " + event);
        if (event.quickExpr == null) return;
        MessageChangeInfo changeInfo = event.quickExpr;
        if (TextUtils.isEmpty(changeInfo.msgId)) return;
        if (changeInfo.groupId == null || !changeInfo.groupId.equals(groupId)) return;
        if (messageAdapter == null) return;
        if ("quickExpr".equals(changeInfo.dataKey) && changeInfo.msgSendTime > 0 && changeInfo.quickExpr != null && "add".equals(changeInfo.quickExpr.action)
                && !Me.get().isCurrentMe(changeInfo.quickExpr.personId) && Me.get().isCurrentMe(changeInfo.senderId)) {
            String sendTimeStr = DateUtils.formatShanghaiMillis(changeInfo.msgSendTime);
            // The formatted send time is compared as a string with messageAdapter.lastTimeShown,
            // so the order is lexicographic. The jump-up tip is repointed only when someone else
            // adds a reaction to a message sent by the current user and the message sorts before
            // that value.
            if ((sendTimeStr.compareTo(messageAdapter.lastTimeShown) < 0)) {
                Logger.info("yzj-im", "ChatActivity onMessageChangeDirectPushEvent, updateJumpUpButton due to quick expr notify");
                atMsgFirstTime = changeInfo.msgId;
                atMsgLastTime = sendTimeStr;
                refreshAtTip();
            }
        }
        // findMessageIndex returns the item through this one-element array. A null slot means the
        // message is not loaded in the adapter, and nothing is changed.
        RecMessageItem[] result = new RecMessageItem[1];
        int index = messageAdapter.findMessageIndex(changeInfo.msgId, result);
        RecMessageItem item = result[0];
        if (item == null) return;
        if ("quickExpr".equals(changeInfo.dataKey) && changeInfo.quickExpr != null) { //表态数据变更
            if (item.quickExprs == null) {
                item.quickExprs = new ArrayList<>();
            }
            MsgQuickExpr msgQuickExpr = new MsgQuickExpr(changeInfo.quickExpr.expr, changeInfo.quickExpr.personId);
            if ("add".equals(changeInfo.quickExpr.action)) {
                // An add already present is skipped, so a repeated push does not list the same
                // reaction twice. A delete of an absent entry does nothing.
                if (!item.quickExprs.contains(msgQuickExpr)) {
                    item.quickExprs.add(msgQuickExpr);
                }
            } else if ("del".equals(changeInfo.quickExpr.action)) {
                item.quickExprs.remove(msgQuickExpr);
            }
        } else if ("replyCount".equals(changeInfo.dataKey)) { //回复值变更
            item.replyCount = changeInfo.replyCount;
        }
        messageAdapter.notifyItemChanged(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompensateWholeMsgChgEvent(CompensateWholeMsgChgEvent event) { //非实时消息状态变更
        Logger.info("yzj-im", "ChatActivity onCompensateWholeMsgChgEvent, event = " + event);
        if (TextUtils.isEmpty(event.msgId)) return;
        boolean isCurGroup = event.groupId != null && event.groupId.equals(groupId);
        if (!isCurGroup) return;
        if (messageAdapter == null) return;
        RecMessageItem[] result = new RecMessageItem[1];
        int index = messageAdapter.findMessageIndex(event.msgId, result);
        RecMessageItem item = result[0];
        if (item == null) return;
        // A compensation event carries the full state, so the reaction list is replaced rather
        // than merged.
        if (item.quickExprs == null) {
            item.quickExprs = new ArrayList<>();
        }
        item.quickExprs.clear();
        item.quickExprs.addAll(event.msgQuickExprs);
        item.replyCount = event.replyCount;
        messageAdapter.notifyItemChanged(index);
    }

    /**
     * -1 is the default mode, before any input mode is chosen.
     */
    private int inputMode = -1;//default
    /**
     * Atomic, so the recording flag reads consistently wherever it is checked.
     */
    private AtomicBoolean recording = new AtomicBoolean(false);//是否正在语音录制中
    private int softKbHeightThreshold; // 检测软键盘高度改变的临界值(px)
    private Boolean isChatEnabled = null;
    private boolean forwardMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_xtchat_new);
        // 100dp in pixels, the smallest bottom-inset jump treated as a keyboard.
        softKbHeightThreshold = ImageCaptureUtil.dip2px(this, 100.0F);
        initChatState();
        Logger.info("yzj-im", "ChatActivity onCreate intent: " + (getIntent() != null ? getIntent().toUri(0) : "null"));
        StatusBarHelper statusBarHelper = new StatusBarHelper();
        statusBarHelper.setStatusBarMode(1);
        statusBarHelper.setStatusBarColor(Color.TRANSPARENT);
        statusBarHelper.setDarkIcon(true);
        statusBarHelper.apply(this);

        // 粗放型处理键盘与底部输入框间的间隙问题，同时处理输入框位置调整后，对于其他子View的影响。
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.chat_lay), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(final View view, WindowInsetsCompat insets) {
                // The system bottom inset is compared with the padding applied last time. When the
                // smaller of the two is 0, exactly one side is zero, so the keyboard has just
                // opened or just closed, and the larger value is taken as its height.
                final int bottomMargin = insets.getSystemWindowInsetBottom();
                final int curPaddingBottom = view.getPaddingBottom();
                final int minBottom = Math.min(curPaddingBottom, bottomMargin);
                final int maxBottom = Math.max(curPaddingBottom, bottomMargin);
                Logger.debug("Chat_SoftKB", "chatLay onApplyWindowInsets, curPaddingBottom=" + curPaddingBottom + ", min=" + minBottom + ", max=" + maxBottom);

                final boolean softKBOpening = (minBottom == 0);
                if (softKBOpening) {
                    final int guessSoftKBHeight = maxBottom;
                    // Bottom insets under 100dp, such as a navigation bar, are not treated as a
                    // keyboard. For example, padding 0 and inset 800px gives min 0 and max 800,
                    // which counts as an opening of 800px. Padding 800 and inset 0 counts as a
                    // closing.
                    if (guessSoftKBHeight > softKbHeightThreshold) {
                        Logger.debug("Chat_SoftKB", "chatLay onApplyWindowInsets, height changed more than 100dp, guessSoftKBHeight = " + guessSoftKBHeight);
                        MsgChgTimestamps.setGuessSoftKBHeight(guessSoftKBHeight);

                        // A current padding of 0 means the previous state had no keyboard, so this
                        // change is an opening. A nonzero padding means this change is a closing.
                        if (curPaddingBottom == 0) { // 本次为软键盘收起到弹起的状态变化
                            if (isInputVisible()) { // 仅在输入模式下有效
                                onSoftKeyboardShow();
                            }
                        } else { // 本次为软键盘弹起到收起的状态变化
                            onSoftKeyboardHide();
                        }
                    }
                }

                Logger.debug("Chat_SoftKB", "chatLay onApplyWindowInsets, 1");
                // The padding follows the inset only while the input bar is visible, or when old
                // padding still has to be removed, and only if the value actually changes.
                if ((isInputVisible() || curPaddingBottom != 0) && curPaddingBottom != bottomMargin) {
                    Logger.debug("Chat_SoftKB", "chatLay onApplyWindowInsets, 2, sysBottom=" + bottomMargin);
                    view.setPadding(0, view.getPaddingTop(), 0, bottomMargin);
                    view.requestLayout();
                    view.invalidate();

                    // Right after a hide the layout may not settle, so one more layout and redraw
                    // is requested 100ms later.
                    if (bottomMargin == 0) { // 软键盘隐藏之后，延迟再次请求绘制
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("Chat_SoftKB", "chatLay onApplyWindowInsets, 3");
                                view.requestLayout();
                                view.invalidate();
                            }
                        }, 100);
                    }
                }
                return insets;
            }
        });
        ViewCompat.setOnApplyWindowInsetsListener((FrameLayout) findViewById(R.id.titlebar_container), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                // The top inset is kept in statusBarHeight and also applied as padding, so the
                // title bar sits below the status bar.
                statusBarHeight = insets.getSystemWindowInsetTop();
                view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });
        ViewGroup statusBarPlaceholder = (ViewGroup) findViewById(R.id.titlebar_fake_container);
        final FrameLayout statusBarColorView = (FrameLayout) statusBarPlaceholder.findViewById(R.id.fl_status_bar_color);
        ViewCompat.setOnApplyWindowInsetsListener(statusBarPlaceholder, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                statusBarColorView.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                return insets;
            }
        });
        // Sets top padding (including statusBar) for recyclerView.
        int actionBarSize = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // If the theme has no actionBarSize, no top-padding listener is installed.
        if (actionBarSize > 0) {
            final int finalActionBarSize = actionBarSize;
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.recyclerView), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                    // The list's top padding equals the action bar height plus the status bar
                    // inset, for example 168px + 72px = 240px. The bottom padding is left
                    // unchanged for the chat_lay listener.
                    view.setPadding(0, finalActionBarSize + insets.getSystemWindowInsetTop(), 0, view.getPaddingBottom());
                    return insets;
                }
            });
        }
        setupWindow(this);

        PushHelper.clearNotifications(this);

        finishWithResult = false;
        IntentFilter filterReceiver = new IntentFilter();
        filterReceiver.addAction("com.dornemex.xt.chatactivity_close");
        filterReceiver.addAction("light_app_share_chat");
        filterReceiver.addAction("com.dornemex.xt.net_state");
        filterReceiver.addAction("com.dornemex.network.connect.success");
        filterReceiver.addAction("light_app_share");
        registerReceiver(eventReceiver, filterReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(translationReceiver, new IntentFilter("MSG_TRANSLATION_CHANGE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadProgressReceiver, new IntentFilter("com.galvonex.im.msg.SendMsgManager.UPLOAD_PROGRESS_ACTION"));
        Bundle bundle = getIntent().getExtras();
        restoreArguments(bundle);// 取得 传入的信息

        initView();
        loadChatData();

        List<AppItem> appItems = AppListManager.getAppsByType("2", "1");
        if (appItems == null || appItems.size() == 0) {
            AppListManager.loadAppsAsync(true);
        }

        // Saved values are read after loadChatData and overwrite what restoreArguments set. The
        // keys must match those in onSaveInstanceState.
        if (savedInstanceState != null) {//recovery from instance saved
            messageCount = savedInstanceState.getInt("groupUnreadCount");
            lastMsgId = savedInstanceState.getString("unreadMsgId");
            cacheKey = savedInstanceState.getString("groupLastReadMsgId");
            atMeMessages = savedInstanceState.getParcelableArrayList("atMeMsgs");
            belowNewMsgsDividerIds = savedInstanceState.getStringArrayList("belowAreNewMsgsDividerBackingIds");
            // getStringArrayList can return null, and the code elsewhere expects a non-null list.
            if (belowNewMsgsDividerIds == null) belowNewMsgsDividerIds = new ArrayList<>();
        }

        // Registration happens last, after the views and the adapter setup have been started.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops subscriber methods from running while the teardown below is in
        // progress.
        EventBus.getDefault().unregister(this);
        if (voiceManager != null) {
            voiceManager.stopRecording(false);//stop recording
        }

        if (messageAdapter != null) {
            messageAdapter.onDestroy();
        }
        if (this.forwardMessages != null) {
            this.forwardMessages.clear();
            this.forwardMessages = null;
        }
        dismissAnnouncementDialog();
        dismissBottomDialog();
        dismissAnnouncementPopup();
        super.onDestroy();
        // The cleanup below runs only when finishWithResult is true. onCreate sets it to false.
        if (!finishWithResult) {
            return;
        }

        if (actionMenu != null) {
            actionMenu.dismiss();
            actionMenu = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (messageAdapter != null) {
            messageAdapter.messageEventBus.release();
        }

        unregisterReceiver(eventReceiver);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(translationReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadProgressReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ImageUitls.clearBitmapCache();
        ((MelvenixApplication) getApplication()).releaseWakeLock();
        chatViewModel.onDestroy();
        BusProvider.unregister(clickHandler);
    }

    @EventSubscribe
    public void onFillInMsgEvent(RedPacketThanksEvent event) {
        if (StringUtils2.isEmpty(event.mReply))
            return;
        JSONObject replyJo = null;
        JSONArray replyDescJa = null;
        String replyMsgId = null;
        // param is optional JSON. A parse failure leaves replyJo null, so no reply draft is built,
        // but the reply text is still put in the input.
        if (!TextUtils.isEmpty(event.param)) {
            try {
                replyJo = new JSONObject(event.param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != replyJo) {
                replyMsgId = replyJo.optString("replyMsgId");
                replyDescJa = replyJo.optJSONArray("desc");
            }
        }
        // optString returns "" for a missing key, so each field is copied only when it is present
        // and not empty.
        if (null != replyJo && !TextUtils.isEmpty(replyMsgId)) {
            SendMessageItem draftItem = new SendMessageItem();
            draftItem.msgType = 2;
            draftItem.replyMsgId = replyMsgId;
            String replyRootMsgId = replyJo.optString("replyRootMsgId");
            if (!TextUtils.isEmpty(replyRootMsgId)) {
                draftItem.replyRootMsgId = replyRootMsgId;
            }
            String replyPersonName = replyJo.optString("replyPersonName");
            if (!TextUtils.isEmpty(replyPersonName)) {
                draftItem.replyPersonName = replyPersonName;
            }
            String replyPersonId = replyJo.optString("replyPersonId");
            if (!TextUtils.isEmpty(replyPersonId)) {
                draftItem.replyPersonId = replyPersonId;
            }
            String replySummary = replyJo.optString("replySummary");
            if (!TextUtils.isEmpty(replySummary)) {
                draftItem.replySummary = replySummary;
            }

            String replyTitle = replyJo.optString("replyTitle");
            if (!TextUtils.isEmpty(replyTitle)) {
                draftItem.replyTitle = replyTitle;
            }
            String imgUrl = replyJo.optString("replyImgUrl");
            if (!TextUtils.isEmpty(imgUrl)) {
                draftItem.replyImgUrl = imgUrl;
            }
            String replyURI = replyJo.optString("replyURI");
            if (!TextUtils.isEmpty(replyURI)) {
                draftItem.replyURI = replyURI;
            }

            // -1 marks a missing replyType, and the draft keeps its own default.
            int replyType = replyJo.optInt("replyType", -1);
            if (replyType != -1) {
                draftItem.replyType = replyType;
            }
            startReply(draftItem);
        }

        setInputText(inputEditText, event.mReply);
        // Mention blocks from "desc" are colored after the text is set, because they apply to the
        // EditText's current content.
        if (replyJo != null && replyDescJa != null) {
            markBlocks = MentionMarkHelper.parseMarkBlocks(replyDescJa);
            MentionMarkHelper.applyMarkColors(getResources(), inputEditText.getText(), markBlocks);
        }
        // inputMode is set back to -1, its starting value, before input mode 0 is applied.
        inputMode = -1;
        setInputMode(0, true);
    }


    @EventSubscribe
    public void onGroupFileSchemeEvent(GroupFileSchemeEvent event) {
        AnalyticsUtils.traceEvent(null, "groupfile_file_fromwhich");
        // A group that is no longer enabled gets a notice and never opens the file screens.
        if (null != this.group && !this.group.isEnable()) {
            DialogUtils.showConfirmDialog(this, "", getResources().getString(R.string.not_in_group_tips), getResources().getString(R.string.confirm), null);
            return;
        }

        Uri uri = event.getUri();
        String folderId = uri.getQueryParameter("folderId");
        String title = uri.getQueryParameter("folderName");
        // With no folderId the group file root opens. Otherwise that folder opens, titled with
        // folderName.
        if (StringUtils2.isBlank(folderId)) {
            GroupFileMainActivity.startForResult(this, this.group.groupId, this.group.isGroupManagerIsMe(), 1, -1);
        } else {
            FolderDetailActivity.start(this, folderId, this.group.isGroupManagerIsMe(), title, groupId, -1);
        }
    }


    /**
     * 进入多选模式
     */
    @EventSubscribe
    public void onJoinToForwardEvent(JoinToForwardEvent event) {
        forwardMode = true;
        // switchFrameMode runs only when forward data has not been loaded yet. The delete button
        // is hidden in every case.
        if (!forwardDataLoaded) {
            switchFrameMode(null, true);
        }
        deleteButtonLayout.setVisibility(View.GONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // An open keyboard at pause time sets isChatEnabled to false.
        if (isSoftKeyboardShowing()) {
            isChatEnabled = false;
        }
        // Like onDestroy, the draft and input type are saved only when finishWithResult is true.
        if (!finishWithResult) {
            return;
        }
        if (recording.get())
            stopVoiceRecord(false);

        BusProvider.unregister(this);
        // Playback is paused only if something is playing.
        if (messageAdapter.messageEventBus.isPlaying()) {
            messageAdapter.messageEventBus.onPause();
        }
        saveDraft();
        saveGroupInputType();
        messageAdapter.stopViewHelper();
        chatViewModel.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Request 101 counts as granted only when exactly one result comes back and it is
            // granted. Anything else shows the toast.
            boolean showSetting = !(grantResults.length == 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED));
            if (showSetting) {
                ToastUtils2.show(this, getString(R.string.toast_59));
            }
        }
        // 返回码权限申请成功，做对应的事情
        PermissionUtils.handleResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionGranted(int req, List<String> permissions) {
                // Request 1005 needs a second grant, the camera permission, before CameraPicker is
                // started with request code 13.
                if (req == 1005) {
                    requestCameraPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int req, List<String> permissions) {
                            CameraPicker.start(ChatActivity.this, 13);
                        }

                        @Override
                        public void onPermissionDenied(int req, List<String> permissions) {
                        }
                    });
                } else if (req == 1006) {
                    openLocationSelect();
                } else if (req == 2003) {
                    stopVoiceRecord(true);
                }
            }

            @Override
            public void onPermissionDenied(int req, List<String> permissions) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
        EContactApplication.activityResumed();
        if (null != chatViewModel) {
            chatViewModel.onResume();
        }
        MessageDispatcher.cancelSending(this.groupId);

        // The current group id is set here and cleared with "" in onStop, so it is set only
        // between resume and stop.
        UserPrefs.saveCurrentGroupId(this.groupId);
        // A group change stored in chatConfig while the activity was not resumed is replayed once
        // here and then cleared.
        if (null != chatConfig) {
            clickHandler.onGroupChangeEvent(chatConfig);
            chatConfig = null;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle oldInstanceState) {
        super.onSaveInstanceState(oldInstanceState);
        oldInstanceState.putString("unreadMsgId", lastMsgId);
        oldInstanceState.putString("groupLastReadMsgId", cacheKey);
        oldInstanceState.putInt("groupUnreadCount", messageCount);
        // @-me messages are saved only while new ones remain. Otherwise null is stored, and the
        // restore sets atMeMessages to null.
        oldInstanceState.putParcelableArrayList("atMeMsgs", countNewAtMessages() > 0 ? (ArrayList<GetAtMeMsgOfGroupRequest.AtMeMessage>) atMeMessages : null);
        oldInstanceState.putStringArrayList("belowAreNewMsgsDividerBackingIds", belowNewMsgsDividerIds);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserPrefs.saveCurrentGroupId("");
    }

    @EventSubscribe
    public void onUnKnownEvent(UnknownEvent onUnKnownEvent) {
        DialogUtils.showConfirmDialog(this, "", getString(R.string.tip_low_version), ResourceUtils.getString2(R.string.cancel), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
            }
        }, ResourceUtils.getString2(R.string.sure), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
                new UpdateChecker(ChatActivity.this).checkUpdate(false);
            }
        });
    }

    @EventSubscribe
    @Deprecated
    public void onUserWorkStatusEvent(UserWorkStatusEvent event) {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }
}
