package com.galvonex.im.chat.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.AppPrefs;
import com.melvenix.android.event.FetchFailedEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.GifPreviewActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.GifInfoConverter;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ScreenUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.widget.LoadingPopup;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.log.Logger;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.request.GetAtMeMsgOfGroupRequest;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity implements ChatMenuView,
        PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider,
        EmptyListener {
    public String lastMsgId;
    public List<RecMessageItem> historyMessages;
    private ChatViewModel chatViewModel;
    public ChatAdapterWrapper messageAdapter;
    // 是否需要回调数据
    private boolean finishWithResult = false;
    private String groupId;
    private String userId;
    private String personId;
    private String title;
    private Group group;
    private PersonDetail personDetail;
    private SendMessageItem draftMessage = null;
    private ChatBannerBean announcementBanner;
    private ChatBannerBean bannerToShow;
    private String atMsgFirstTime;
    private String atMsgLastTime;
    private FrameLayout atPanelContainer;
    private RelativeLayout bottomTagLayout;
    private boolean inputRestricted = false;
    private FrameLayout forwardMsgLayout;
    private FrameLayout deleteButtonLayout;
    private FrameLayout mergeButtonLayout;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    private FrameLayout bottomFrame;
    private boolean forwardDataLoaded = false;
    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;
    public int messageCount = 0;
    private TextView atTipView;
    private ImageButton moreButton;
    private ObjectAnimator hideAnimator;
    private boolean atTipShown;
    private List<MarkBlock> markBlocks;
    private List<PersonDetail> memberDetails;
    private String msgId;
    private List<AppItem> appList = new ArrayList<>();
    public boolean initFetchDone = false;
    private boolean forwardMode = false;
    private String publicId;
    private LoadingPopup confirmDialog;
    private EditText inputEditText;
    private int inputMode;

    public String resolvePersonId() {
        // With a group, an empty participant list is reloaded from the local store and the first
        // id becomes personId; a one-to-one chat returns its oid.
        if (group != null) {
            if (group.paticipantIds.isEmpty()) {
                group.paticipantIds = XTMessageDataHelper
                        .getParticipantIds(group.groupId);
            }
            if (!group.paticipantIds.isEmpty()) {
                personId = group.paticipantIds.get(0);
            }
        } else if (personDetail != null) {
            return personDetail.oid;
        }
        return null;
    }

    public String getReplyMsgId() {
        if (hasQuotedMessage()) {
            return draftMessage.replyMsgId;
        }
        return null;
    }

    public void mergeForwardSelected() {
        AnalyticsUtils.logEvent("msg_more_forward");
        AnalyticsUtils.logEvent("more_merge_forward");

        // A partial selection means some chosen messages cannot be merged; after confirming, only
        // the filtered list is relayed.
        boolean partial = messageAdapter.isFirstFilterPartial();
        // The selection is copied now, so the list sent after the dialog does not change if the
        // adapter's selection changes.
        List<RecMessageItem> list = new ArrayList<>();
        if(messageAdapter.getFirstFilteredSelection() != null) {
            list.addAll(messageAdapter.getFirstFilteredSelection());
        }

        if (partial) {
            DialogUtils.showConfirmDialog(this, "", getString(R.string.part_of_merge_msg_cannot_merge), ResourceUtils.getString2(R.string.cancel), new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View view) {
                    AnalyticsUtils.traceEvent("merge_forward_warn", "取消");
                }
            },  getString(R.string.ext_498), new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View view) {
                    // The dialog callback can run after the activity has started finishing, so
                    // relaying is skipped then.
                    if(isFinishing()) return;
                    relayMessages(list);
                }
            });
            return;
        }
        relayMessages(list);
    }


    public void showMessagePopup() {
        // A popup that is already showing is kept instead of stacking a second one.
        if (null != confirmDialog && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new LoadingPopup(this);
        // The popup sits above the bottom area: with a 16px margin and a 48px bar height the
        // offset is 16 + 2 * 48 = 112px.
        int forwardHeight = (int)(getResources().getDimension(R.dimen.common_margin_dz2) + 2 * getResources().getDimension(R.dimen.message_bottom_height));
        confirmDialog.showAtLocation(findViewById(R.id.chat_lay), Gravity.BOTTOM, 0, forwardHeight);
        confirmDialog.update();
    }

    public void refreshAtTip() {
        // The tip has a fixed priority: @ messages first, then unread quick replies, then the
        // unread count, and it slides away only when none applies.
        int atCount = countNewAtMessages();
        if (atCount > 0) {
            atTipShown = true;
            if (atTipView.getVisibility() != View.VISIBLE
                    || !atTipView.getText().toString().contains("@")) {
                showNewMessageTip();
            }
            atTipView.setText(getString(R.string.x_at_msgs, atCount));
            atTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A scroll state of 0 is the idle state; taps during a fling or drag are
                    // ignored so the jump does not fight the running scroll.
                    if (atMeMessages == null
                            || messageAdapter == null
                            || TextUtils.isEmpty(messageAdapter.timeAnchor)
                            || messageAdapter.recyclerView
                            .getScrollState() != 0) {
                        return;
                    }
                    // Picks the first @ message whose sendTime sorts before the adapter's time
                    // anchor; the string comparison assumes both times share one sortable format.
                    GetAtMeMsgOfGroupRequest.AtMeMessage result = ImageCaptureUtil.findMatching(atMeMessages, new ImageCaptureUtil.Predicate() {
                        @Override
                        public boolean test(Object obj) {
                            return isBeforeAnchor((GetAtMeMsgOfGroupRequest.AtMeMessage) obj);
                        }

                        public boolean isBeforeAnchor(GetAtMeMsgOfGroupRequest.AtMeMessage a) {
                            return null != a &&
                                    !TextUtils.isEmpty(a.sendTime) &&
                                    a.sendTime.compareTo(messageAdapter.timeAnchor) < 0;
                        }
                    });
                    if (result != null) {
                        applyMessageFilter(result.msgId);
                    }
                }
            });
        } else if (hasUnreadAtMessages()) {
            if (atTipView.getVisibility() != View.VISIBLE) {
                showNewMessageTip();
            }
            atTipView.setText(R.string.has_quick_expr_reply);
            atTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyMessageFilter(atMsgFirstTime);
                }
            });
        } else if (shouldLoadMoreHistory()) {
            if (atTipView.getVisibility() != View.VISIBLE) {
                showNewMessageTip();
            }
            atTipView.setText(getString(R.string.chat_tips_new_unread, messageCount));
            atTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击后dismissPopup,需要判断条件,滑动未结束时不执行dismiss
                    if (!TextUtils.isEmpty(lastMsgId) && messageCount > 0
                            && messageAdapter != null
                            && messageAdapter.recyclerView.getScrollState() == 0) {
                        if (null != historyMessages
                                && historyMessages.size() > 0) {
                            dismissPopupIfShowing();
                            messageAdapter.handleJumpData(historyMessages);
                        } else {
                            applyMessageFilter(lastMsgId);
                        }
                    }
                }
            });
        } else if (atTipView.getVisibility() != View.GONE) {
            // The hide animator is built once and reused; it slides the tip 100dp to the right
            // over 100 ms.
            if (hideAnimator == null) {
                hideAnimator = ObjectAnimator.ofFloat(atTipView, "translationX",
                        0, ScreenUtils.dip2px(this, 100));
                hideAnimator.setDuration(100);
                hideAnimator.setInterpolator(new AccelerateInterpolator());
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        atTipView.setVisibility(View.GONE);
                        // Resetting the offset after hiding lets the next show start from the
                        // normal position.
                        atTipView.setTranslationX(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
            }
            // Skipping start while running keeps a repeated refresh from restarting the slide
            // midway.
            if (!hideAnimator.isRunning()) {
                hideAnimator.start();
            }
        }
    }

    public void showNormalBottomBar() {
        // Leaving multi-select hides the bottom container again for groups that keep it hidden.
        if (shouldHideBottom(group)) {
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.GONE);
            findViewById(R.id.xt_chat_ll_bottom_shadow).setVisibility(
                    View.GONE);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        bottomTagLayout.setVisibility(View.GONE);
        findViewById(R.id.multi_sel_cancel_container).setVisibility(View.GONE);
    }

    /**
     * Shows the bottom bar of the multi select state.
     */
    public void showMultiSelectBar() {
        // The multi-select bar is inside the bottom container, so a group that normally hides the
        // bottom shows it again here.
        if (shouldHideBottom(group)) {
            findViewById(R.id.xt_chat_ll_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.xt_chat_ll_bottom_shadow).setVisibility(
                    View.VISIBLE);
        }
        bottomLayout.setVisibility(View.GONE);
        bottomTagLayout.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        deleteButtonLayout.setVisibility(View.VISIBLE);

        View cancelContainer = findViewById(R.id.multi_sel_cancel_container);
        cancelContainer.setVisibility(View.VISIBLE);
        ((TextView) cancelContainer.findViewById(R.id.tv_multi_sel_cancel))
                .setOnClickListener(v -> onLoadMoreClick(v));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialog_enter);
        bottomBar.startAnimation(anim);

    }

    public void showBottomTag() {
        // While multi-select is on, this call leaves it first, because the toggle flips
        // forwardDataLoaded back to false.
        if (forwardDataLoaded) {
            onMessageReceived(null);
        }
        bottomTagLayout.setVisibility(View.VISIBLE);
        dismissAnnouncementPopup();
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.chat_bottom_tag_show);
        bottomTagLayout.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomTagLayout.clearAnimation();
                bottomTagLayout.setVisibility(View.GONE);
            }
        });
    }

    public void onVisibleWindowChange() {
        Logger.debug("alder", "ChatActivity onMsgVisibleWindowChange start");
        if (initFetchDone && atMsgLastTime != null && messageAdapter != null && messageAdapter.lastTimeShown != null) {
            // The quick-reply hint is dropped once the last shown time is at or before the last
            // such message, meaning the user has scrolled back to it.
            if (messageAdapter.lastTimeShown.compareTo(atMsgLastTime) <= 0) {
                Logger.debug("alder", "ChatActivity onMsgVisibleWindowChange 消掉【有表情回复】的数据");
                atMsgFirstTime = atMsgLastTime = null;
            }
        }
        refreshAtTip();
    }

    @Override
    public void showAtList(List<AppItem> appItems) {
        appList = appItems;
        // Apps are always stored, but the menu opens only while input is not restricted.
        if (!inputRestricted) {
            showExtensionMenu();
        }
    }

    public void withdrawMessage(RecMessageItem item, boolean fixVoiceMode) {
        if (item == null) {
            return;
        }
        // Messages past the configured time limit cannot be withdrawn; the user only sees the
        // limit.
        if (!MessageUtils.ifMsgCanWithdraw(item, AppConfig
                .getTimeoutMinutes())) {
            String msgTimeout = getWithdrawTimeText();
            DialogUtils.showConfirmDialog(this, null, getResources().getString(
                    R.string.msg_withdraw_timeout, msgTimeout), ResourceUtils.getString2(R.string.sure), null);
            return;
        }
        // 纠错模式下撤回时不提示
        if (!fixVoiceMode
                && AppPrefs.isFlagEnabled("chat_withdraw_tips")) {
            AppPrefs.clearFlag("chat_withdraw_tips");
            String msgTimeout = getWithdrawTimeText();
            DialogUtils.showConfirmDialog(this, null, getResources().getString(
                    R.string.msg_withdraw_tips, msgTimeout), ResourceUtils.getString2(R.string.sure), null);
        }

        SendMessageItem sendItem = new SendMessageItem();
        sendItem.groupId = groupId;
        sendItem.toUserId = userId;
        // A withdrawal is sent as an ordinary message of type 9 whose param names the withdrawn
        // msgId.
        sendItem.msgType = 9;
        sendItem.content = getString(fixVoiceMode ? R.string.fix_voice_content : R.string.ext_496);
        JSONObject param = new JSONObject();

        try {
            param.put("type", "withdrawMsg");
            param.put("withdrawMsgId", item.msgId);
            // The withdrawMsgBy marker is added only for voice correction.
            if (fixVoiceMode) {
                param.put("withdrawMsgBy", "voice_fix");
            }
            sendItem.param = param.toString();
        } catch (JSONException e) {
        }

        sendMessage(sendItem);
        AnalyticsUtils.logEvent("msg_withdraw");
    }

    @Override
    public void onMessageSent(SendMessageItem item) {
        sendMessage(item);
    }

    public void openSaveToImportantGroup(String groupId, String groupName, boolean isLocalGroup, String msgId) {
        // A blank msgId opens nothing; the settings screen returns to request code 11.
        if (StringUtils2.isBlank(msgId))
            return;

        ActivityUtils.hideKeyboard(this);

        Intent intent = new Intent();
        intent.setClass(this, GroupSettingActivity.class);
        intent.putExtra("intent_is_from_saveto_importantgroup_by_message", true);
        intent.putExtra("intent_msgid", msgId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", groupName);
        intent.putExtra("IsSetName", isLocalGroup);
        startActivityForResult(intent, 11);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    public void setMultiSelectMode(RecMessageItem anchorMessage, boolean preventFrameReset) {
        if (messageAdapter == null) {
            return;
        }
        // Toggle multi select ability
        forwardDataLoaded = !forwardDataLoaded;
        messageAdapter.setSelectMode(forwardDataLoaded, anchorMessage);
        if (forwardDataLoaded) {
            // Show bottom with multi select frame
            showMultiSelectBar();
        } else {
            // Show bottom without multi select frame
            if (!preventFrameReset) {
                forwardMode = false;
            }
            showNormalBottomBar();
        }
    }

    public void openSubjectReplies(final String subjectId, final String subjectName) {
        if (TextUtils.isEmpty(subjectName) || TextUtils.isEmpty(subjectId)) {
            return;
        }
        // With the keyboard open, opening replies waits 100 ms after hiding it so the keyboard
        // closes before the new screen appears.
        if (isSoftKeyboardShowing()) {
            ActivityUtils.hideKeyboard(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = SubjectRepliesActivity.newIntent(ChatActivity.this, subjectId, subjectName);
                    startActivityForResult(i, 106);
                    overridePendingTransition(0, 0);
                }
            }, 100);
        } else {
            Intent i = SubjectRepliesActivity.newIntent(ChatActivity.this, subjectId, subjectName);
            startActivityForResult(i, 106);
            overridePendingTransition(0, 0);
        }
    }

    public void mentionUser(String name, String wbUserId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Mentions work only in groups of type 2, and in a banned group only for its manager.
        if (group != null && (group.groupType != 2 || group.isGroupBanned() && !group.isGroupManagerIsMe())) {
            return;
        }
        showTextInput();
        PersonDetail person = new PersonDetail();
        person.wbUserId = wbUserId;
        person.name = name;
        ArrayList<PersonDetail> persons = new ArrayList<PersonDetail>(1);
        persons.add(person);
        MentionMarkHelper.insertAtContacts(inputEditText, this, persons);
    }

    public void openWebPage(String url, String webName) {
        // For a public account without a loaded person, that person is looked up from the first
        // participant; the web menu is hidden only in pub-safe mode.
        if (group != null && group.isPublicAccount() && personDetail == null) {
            if (group.paticipantIds == null)
                group.paticipantIds = XTMessageDataHelper.getParticipantIds(group.groupId);
            if (group.paticipantIds != null)
                personDetail = PersonCacheHelper.getInstance().getPersonDetail(group.paticipantIds.get(0));
        }
        WebParams.WebParamsBuilder builder = new WebParams.WebParamsBuilder().setUrlParams(url).setTitle(webName);
        WebLauncher.open(this, builder.setShowMenu(personDetail == null || !personDetail.isPubSafeMode()));
    }

    @Override
    public void onMessageReceived(RecMessageItem item) {
        switchFrameMode(item, false);
    }

    public void previewImages(RecMessageItem msgInfo, final String msgfileId) {
        if (msgInfo != null) {
            // An original emoji file opens in the GIF preview rather than in the image gallery.
            if (msgInfo instanceof FileMsgEntity && msgInfo.isOriginalEmoji()) {
                GifPreviewActivity.start(this, GifInfoConverter.toGifInfo(msgInfo));
                return;
            }
            final RecMessageItem item = msgInfo;
            IMExecutors.getDbExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    List<RecMessageItem> altItems = new ArrayList<>();
                    List<RecMessageItem> smalls = null;
                    List<RecMessageItem> larges = null;
                    if (!TextUtils.isEmpty(item.groupId) && !TextUtils.isEmpty(item.sendTime)) {
                        // Up to 24 earlier and 25 later image messages are loaded, so with the
                        // tapped one the preview holds at most 50 items.
                        smalls = MsgCacheItem.queryImageMsgsBeforeTime(item.groupId, item.sendTime, 24);
                        larges = MsgCacheItem.queryImageMsgsAfterTime(item.groupId, item.sendTime, 25);
                    }
                    if (smalls != null) {
                        // The list is built as the reversed earlier batch, then the tapped item,
                        // then the later batch; both queries are skipped when groupId or sendTime
                        // is empty.
                        Collections.reverse(smalls);
                        altItems.addAll(smalls);
                    }
                    altItems.add(item);
                    if (larges != null)
                        altItems.addAll(larges);
                    final ArrayList images = new ArrayList<>();
                    final int position = ChatActivity.this.collectImages(item.msgId, msgfileId, altItems, images);
                    // collectImages returns -1 when the tapped image is not found, and then no
                    // preview opens.
                    if (position != -1) {
                        // The list is built on the database executor, but the activity must be
                        // launched from the main thread.
                        ChatActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean group2 = true;
                                // A missing group or an external group launches the preview in
                                // non-group mode.
                                if (ChatActivity.this.group == null || ChatActivity.this.group.isExtGroup()) {
                                    group2 = false;
                                }
                                MultiImagesFrameActivity.launchWithGroup(ChatActivity.this, ChatActivity.this.publicId, images, position, group2, ChatActivity.this.groupId);
                            }
                        });
                    }
                }
            });
        }
    }

    public void switchFrameMode(RecMessageItem item, boolean toSharing) {
        if (toSharing) {
            // Show share frame
            mergeButtonLayout.setVisibility(View.GONE);
            deleteButtonLayout.setVisibility(View.GONE);
            atPanelContainer.setVisibility(View.GONE);
            forwardMsgLayout.setVisibility(View.VISIBLE);
        } else {
            // Show multi frame
            mergeButtonLayout.setVisibility(View.VISIBLE);
            deleteButtonLayout.setVisibility(View.VISIBLE);
            atPanelContainer.setVisibility(View.VISIBLE);
            forwardMsgLayout.setVisibility(View.GONE);
        }
        // This always goes through the toggle, so callers use it both to enter and to leave
        // multi-select.
        setMultiSelectMode(item, false);
    }

    @Override
    public void setInputEnabled(boolean disabled) {
        // The badge is created lazily and cached in the button tag so repeated calls reuse one
        // badge.
        BadgeView badgeView = (BadgeView) moreButton.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(this, moreButton);
            badgeView.setBadgePosition(2);
            moreButton.setTag(badgeView);
        }
        // A red dot appears only when the flag is true and either the first-manager flag is set
        // for a group managed by me, or the view model reports apps.
        if ((disabled && AppPrefs.isFlagEnabled("first_manager_group_app")
                && group != null && group.isGroupManagerIsMe()) ||
                (disabled && chatViewModel != null
                        && chatViewModel.hasApps(appList))) {
            badgeView.setRedDot(9, 2, 2);
        } else {
            badgeView.hide();
        }
    }

    @Override
    public void setMarkBlocks(List<MarkBlock> markBlocks) {
        this.markBlocks = markBlocks;
    }

    @Override
    public void setAtContacts(List<PersonDetail> memberDetails) {
        this.memberDetails = memberDetails;
    }

    public void setUnreadMessages(List<RecMessageItem> unreadList) {
        if (unreadList != null && unreadList.size() > 0) {
            Collections.sort(unreadList, new Comparator<RecMessageItem>() {
                @Override
                public int compare(RecMessageItem t1, RecMessageItem t2) {
                    // Message times are compared as strings, so sendTime must sort lexically in
                    // time order; after sorting, index 0 is the oldest unread message and becomes
                    // lastMsgId.
                    return t1.sendTime.compareTo(t2.sendTime);
                }
            });
        }
        this.historyMessages = unreadList;
        if (unreadList != null && unreadList.size() > 0) {
            lastMsgId = unreadList.get(0).msgId;
        }
        refreshAtTip();
    }

    @com.j.b.h
    public void fetchMsgFailed(FetchFailedEvent event) {
        ToastUtils2.showToast(this, getString(R.string.toast_58));
    }

    @Override
    public void finish() {
        // Pending sends are cancelled on every finish, including the plain path.
        MessageDispatcher.cancelSending("");

        if (!finishWithResult) {
            super.finish();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", title);
        intent.putExtra("unreadCount", 0);

        // For an empty chat the last-message extras are left out and the caller gets only the
        // group fields.
        RecMessageItem lastMessage = messageAdapter.getLastMessage();
        if (lastMessage != null) {
            intent.putExtra("lastMessageId", lastMessage.msgId);
            intent.putExtra("lastMessageSendTime", lastMessage.sendTime);
        }

        setResult(Activity.RESULT_OK, intent);

        ActivityUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    public int getSystemWindowInsetTop() {
        return inputMode;
    }

    @Override
    public void onTitleChanged(String i) {
        ToastUtils2.showToast(this, i);
    }

    public void updateViewModel(RecMessageItem i) {
        chatViewModel.updateMessage(i);
    }

    public void sendMessageWithPopup(SendMessageItem item) {
        showMessagePopup();
        sendMessage(item);
    }

    @Override
    public void onDraftUpdated(String i) {
        ToastUtils2.showToast(this, i);
    }

    @Override
    public void onNoticeUpdated(String i) {
        // Only "NOTICE" and "WORKFLOW" clear a banner; other values change nothing.
        if (TextUtils.equals(i, "NOTICE")) {
            announcementBanner = null;
        } else if (TextUtils.equals(i, "WORKFLOW")) {
            bannerToShow = null;
        }
    }
}
