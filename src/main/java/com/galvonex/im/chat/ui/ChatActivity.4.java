package com.galvonex.im.chat.ui;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.ReadMsgTaskManager;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.AppPrefs;
import com.melvenix.android.data.TeamPrefs;
import com.melvenix.android.data.UserPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.viewmodel.ChatSharePresenter;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.state.ChatState;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.galvonex.contact.status.StatusManager;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.update.ExtendUpdate;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.im.fetch.PreFetchReadManager;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.pconline.PcOnlineRequest;
import com.galvonex.publicaccounts.PublicAccountUnreadEvent;
import com.galvonex.publicaccounts.requests.PublicAccountUnreadRequest;
import com.galvonex.request.GetAtMeMsgOfGroupRequest;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.TimeFormatter;
import com.galvonex.utils.WaterMarkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 聊天详细界面
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView,
    PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {

    private EditText inputEditText;
    private View networkErrorView;
    private String chatKey;
    private String anchorMsgId;
    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;
    private String atMsgFirstTime;
    private String atMsgLastTime;
    private String cacheKey;
    private ViewGroup chatLayout;
    private String draft;
    private boolean fromNewMembers;
    private String atUserIds;
    private ChatViewModel chatViewModel;
    private FunctionPanel bottomPanel;
    private FrameLayout deleteButtonLayout;
    private FrameLayout mergeButtonLayout;
    private AnnouncementPopupWindow announcementPopup;
    private boolean announcementHandled;
    private ChatBannerBean announcementBanner;
    private ChatBannerBean bannerToShow;
    public FetchMsgManager messageSyncer;
    private boolean autoSend;
    public ChatAdapterWrapper messageAdapter;
    private Group group;
    private String groupId;
    private List<XtMenu> menu;
    private String msgId;
    private PersonDetail personDetail;
    private String personId;
    private String publicId;
    private String userId;
    private boolean finishWithResult = false;
    private boolean hasPendingForward = false;
    private EventBusReceiver clickHandler = new EventBusReceiver();
    private boolean isCreate = false;
    private int chatType = -1;
    private String extraSource = null;
    private Handler uiHandler = null;

    /**
     * Builds the whole chat screen from the fields set before this call. The adapter and
     * messageSyncer must exist before the DB-thread load, which uses both. finishWithResult
     * becomes true only after setup has run this far.
     */
    private void initChatSession() {
        ChatState.setCurrentGroupId(groupId);
        UserPrefs.saveCurrentGroupId(groupId);
        chatKey = TimeFormatter.normalizeTimestampString(chatKey);
        // Without a group, chatType stays -1, so the later chatType == 1 and chatType == 2
        // branches never run.
        if (group != null) {
            chatType = group.groupType;
        }
        setupTitleBar();
        // 初始化消息列表适配器
        messageAdapter = new ChatAdapterWrapper(this, groupId, publicId, userId, personDetail,
            group, isCreate, extraSource);
        // Enables delete and merge once the selection holds at least one message. A null or empty
        // selection leaves both buttons as they are.
        messageAdapter.setSelectionListener(new ChatAdapterWrapper.SelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<RecMessageItem> selectedMessages) {
                if (selectedMessages != null && !selectedMessages.isEmpty()) {
                    deleteButtonLayout.setEnabled(true);
                    mergeButtonLayout.setEnabled(true);
                }
            }
        });
        // Order matters: the presenter is created, attached, given context, group and chat target,
        // and only then resumed.
        chatViewModel = new ChatSharePresenter();
        chatViewModel.onCreate();
        chatViewModel.attachView(this);
        chatViewModel.setContext(this);
        chatViewModel.setGroup(group);
        chatViewModel.setChatTarget(groupId, userId);
        chatViewModel.onResume();
        // Created before the local load below, because that load calls fetchMessages on it from
        // the UI thread.
        messageSyncer = new FetchMsgManager(groupId, userId, publicId, new LoadCallback(this));
        if (group != null && group.groupType == 1) {
            messageSyncer.setSingleChat(true);
        }
        String publicAccountId = null;
        // A blank groupId means there is no group session yet. Only the else branch runs, setting
        // the title for a person who is not a public account.
        if (!StringUtils2.isBlank(groupId)) { //不为单聊
            // When the feature is always on and the group carries a lastReadMsgId, that id becomes
            // cacheKey unless one was already supplied, and it is persisted on the DB executor.
            if (TeamPrefs.isFeatureAlwaysOn() && group != null && !TextUtils
                .isEmpty(group.lastReadMsgId)) {
                if (cacheKey == null) {
                    cacheKey = group.lastReadMsgId;
                }

                IMExecutors.getDbExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ReadMsgTaskManager.saveLastReadMsgId(group.groupId, group.lastReadMsgId);
                    }
                });
            } else {
                // Otherwise read-state prefetch is queued one second (1 * 1000 ms) later on a
                // Handler bound to this thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreFetchReadManager.getInstance().addWork(groupId, true);
                    }
                }, 1 * 1000);

            }
            updateGroupUi(group);
            if (group != null && group.groupType == 2) {
                titleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
                setupAnnouncementButton();
            }
            if (group != null && (group.groupType == 1
                || group.groupType == 2)) {
                ActivityIntentTools.syncGroupParticipants(group);
            }
            if (group != null && group.isExtGroup()) {
                // Member briefs are read off the main thread. The adapter is updated and redrawn
                // only on the UI thread.
                IMExecutors.getDbExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        final HashMap briefMap = PersonCacheHelper.getInstance()
                            .getGroupMemberBriefs(group);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.setMemberBriefs(briefMap);
                                messageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            //群备注
            if (group != null) {
                IMExecutors.getDbExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        final HashMap remarkMap = GroupNicknameStore.getNicknamesByGroupId(groupId);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.setGroupNicknames(remarkMap);
                                messageAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
            // With no anchor, local messages are loaded and then a fetch is made. With an anchor,
            // the adapter jumps to that message instead.
            if (TextUtils.isEmpty(anchorMsgId)) {

                IMExecutors.getDbExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<RecMessageItem> items = messageAdapter
                            .loadLocalMessages(groupId, group == null ? null : group.lastMsgSendTime);
                        // A null result becomes an empty list, so the read-position search and
                        // setMessages never receive null.
                        if (null == items) {
                            items = new ArrayList<>();
                        }

                        // With both switches on, the first local message whose syncFlag is 1 is
                        // stored as both the new-read and last-read id. If no item matches or its
                        // msgId is empty, nothing is saved.
                        if (TeamPrefs.isFeatureAlwaysOn() && StartupSettings.isFeatureReady()) {
                            // 取第一条已同步的消息，记为已读位置
                            RecMessageItem item = ImageCaptureUtil
                                .findFirst(items, new ImageCaptureUtil.Predicate<RecMessageItem>() {
                                    @Override
                                    public boolean test(RecMessageItem it) {
                                        return it != null && it.syncFlag == 1;
                                    }
                                });
                            if (item != null && !TextUtils.isEmpty(item.msgId)) {
                                ReadMsgTaskManager.saveNewReadMsgId(groupId, item.msgId);

                                ReadMsgTaskManager.saveLastReadMsgId(groupId, item.msgId);
                            }
                        }
                        // items is reassigned above, so it is not effectively final. This final
                        // copy is what lets the UI runnable capture it.
                        final List<RecMessageItem> messageList = items;


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter.setMessages(messageList);
                                String latestId = messageAdapter.getLatestMsgId();
                                // An empty adapter fetches with an empty id and order "new" (101).
                                // Otherwise fetching resumes from the newest local msgId, using
                                // the order FetchMsgManager supplies (102).
                                if (TextUtils.isEmpty(latestId)) {
                                    messageSyncer
                                        .fetchMessages("", "new", 101);
                                } else {
                                    String fetchOrder = FetchMsgManager.getFetchOrder();
                                    messageSyncer.fetchMessages(latestId, fetchOrder, 102);
                                }
                                // Scrolling is posted only after setMessages, so it acts on the
                                // loaded list.
                                postScrollMessage();
                            }
                        });
                    }
                });
            } else {
                messageAdapter.locateMessage(anchorMsgId);
            }
        } else {
            if (personDetail != null && !personDetail.isPublicAccount()) {
                titleBar.setChatTopTitle(personDetail, avatarClickListener);
                updatePhoneButton(null);
            }
        }

        updateMenuVisibility();
        networkErrorView = findViewById(R.id.quick_network_failed);
        networkErrorView.setVisibility(
            NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE
        );

        loadPublicAccountUnread();
        applyPublicAccountHint();
        restoreDraft();

        traceSessionOpen();

        finishWithResult = true;

        if (personDetail != null) {
            // A new-member entry sends the "xiaoluo_hi" emotion once per setup. If the emotion is
            // not found, nothing is sent.
            if (fromNewMembers && bottomPanel != null) {
                EmotionItem emotionItem = EmotionDataManager.getInstance()
                    .findEmotionByName("xiaoluo_hi");
                if (emotionItem != null) {
                    sendEmojiMessage(emotionItem.getName(), emotionItem.getFileId(),
                        emotionItem.getInfo());
                }
            }
        }
        chatLayout = findViewById(R.id.chat_lay);
        // && binds tighter than ||, so this reads as (group present and safe mode, custom
        // watermark or public account) or (no group and a non-empty userId). Every other case gets
        // the plain chat background colour instead of a watermark.
        if (group != null && (group.isSafeMode() || TeamPrefs.isCustomWatermark() || group.isPublicAccount()) || group == null
            && !TextUtils.isEmpty(userId)) {
            WaterMarkUtil.setDefaultWatermark(this, chatLayout);
        } else {
            chatLayout.setBackgroundColor(
                ContextCompat.getColor(this, R.color.chat_bg));
        }

        // A pending forward runs only when atUserIds is non-empty.
        if (hasPendingForward && !StringUtils2.isNullOrEmpty(atUserIds)) {
            chatViewModel.handleForward(groupId, userId, atUserIds, this);
        }


        // && binds tighter than ||, so this runs for that exact userId on every open, or for
        // anyone while the "first_open_plus" flag is set. The flag is cleared below, so the flag
        // path runs only once. uiHandler and bottomPanel must already be assigned here, because
        // the uiHandler field starts as null.
        if (userId != null && userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")
            || AppPrefs
            .isFlagEnabled("first_open_plus"
            )) {

            //第一次打开
            showUnreadCount(3);
            hasRecentScreenshot();

            bottomPanel.show();

            AppPrefs.clearFlag("first_open_plus");
            // The intent is handed to the view model 500 ms later, after the panel has been shown.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = ChatActivity.this.getIntent();
                    chatViewModel.handleIntent(intent);
                }
            }, 500);
        }
        boolean isShowInput = getIntent().getBooleanExtra("extra_show_input", false);
        if(isShowInput ){

            showUnreadCount(0);
        }

        updateAtButtonState();
        if (chatType == 1 && !TextUtils.isEmpty(personId) && !personId
            .endsWith(AppConfig.extSuffix)) { // 外部人员不请求在线状态
            StatusManager.getInstance().requestStatusByPersonId(personId);

            // Only an entry for personId that is true adds the online icon. A missing or false
            // entry leaves the title unchanged, and a failed request is ignored.
            PcOnlineRequest request = new PcOnlineRequest(new Response.Callback<Map<String, Boolean>>() {
                @Override
                protected void onSuccess(Map<String, Boolean> booleanMap) {
                    applyOnlineStatus(booleanMap);
                }

                @Override
                protected void onFail(NetworkException e) {

                }

                protected void applyOnlineStatus(Map<String, Boolean> booleanMap) {
                    final Boolean isonline = booleanMap.get(personId);
                    if (null == isonline) {
                        return;
                    }
                    if (isonline) {
                        titleBar.setGroupNameRightDrawable(
                            R.drawable.icon_pc_online);
                    }
                }
            });
            final JSONArray arr = new JSONArray();
            arr.put(personId);
            request.setPersons(arr);
            NetworkManager.getInstance().enqueue(request);
        }

        // The query id comes first from personDetail.id, then from personId, then from userId. The
        // last two are used only when they start with "XT-". If none qualifies, no query is made.
        if (Group.isPublicAccount(chatType)) {
            if (personDetail != null && !TextUtils.isEmpty(personDetail.id)) {
                publicAccountId = personDetail.id;
            } else if (!TextUtils.isEmpty(personId) && personId.startsWith("XT-")) {
                publicAccountId = personId;
            } else if (!TextUtils.isEmpty(userId) && userId.startsWith("XT-")) {
                publicAccountId = userId;
            }

            if (!TextUtils.isEmpty(publicAccountId)) {
                final String personIdForCall = publicAccountId;
                // Runs on the general executor. personDetail, group and menu are changed off the
                // main thread, and only the view updates are posted back. A failed query or an
                // empty list leaves everything unchanged, and only the first returned person is
                // used.
                IMExecutors.getGeneralExecutor().execute(new Runnable() {

                    @Override
                    public void run() {
                        PersonQueryRequest request = new PersonQueryRequest();
                        JSONArray arr = new JSONArray();
                        arr.put(personIdForCall);
                        request.ids = arr.toString();
                        PersonQueryResponse result = new PersonQueryResponse();
                        NetRequestSender.send(request, result);
                        if (!result.isSuccess())
                            return;
                        if (result.persons != null && result.persons.size() > 0) {
                            PersonDetail p = result.persons.get(0);
                            if (p == null) {
                                return;
                            }
                            personDetail = p;
                            if (group != null) {
                                group.groupName = p.name;
                                group.headerUrl = p.photoUrl;
                            }
                            menu = p.menu;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (group != null) {
                                        updateTopTitle(group, null, null);
                                    }
                                    // Without a group, a placeholder Group with type 3 and status
                                    // 3 is passed so bottom visibility can still be computed.
                                    Group group1;
                                    if (group == null) {
                                        group1 = new Group();
                                        group1.groupType = 3;
                                        group1.status = 3;
                                    } else {
                                        group1 = group;
                                    }
                                    updateBottomVisibility(group1);
                                    updateMenuVisibility();
                                }
                            });
                            // The person is cached even when there is no group. The public group
                            // record is synced only when a group exists.
                            PersonCacheHelper.getInstance().save(p);
                            if (group != null) {
                                //更新公共号标志
                                GroupCacheItem.syncPublicGroup(group.groupId, p.name,p.photoUrl,p.fold);
                            }
                        }
                    }
                });
            }
        }

        GroupAppQuery appQuery = new GroupAppQuery();
        appQuery.setGroup(group);
        appQuery.setPublicId(publicId);
        appQuery.setUserId(userId);
        chatViewModel.getAppList(appQuery);

        BusProvider.register(clickHandler);
        loadChatBanners();

        // 自动发送带入的草稿
        if (autoSend && !TextUtils.isEmpty(draft)) {
            sendTextMessage();
        }
        updatePlaceholder();
        // Preloaded @-me messages are shown directly. Otherwise they are requested only when the
        // group reports a mention.
        if (TeamPrefs.isFeatureAlwaysOn() && chatType == 2) {
            if(atMeMessages != null && atMeMessages.size() > 0) {
                refreshAtTip();
            } else if(group != null && group.isHasMention()) {
                NetworkManager.getInstance().submit(true, new GetAtMeMsgOfGroupRequest(this.group.groupId, this.group.lastReadMsgId,
                    new Response.Callback<List<GetAtMeMsgOfGroupRequest.AtMeMessage>>() {
                        @Override
                        protected void onSuccess(List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages) {
                            Logger.info("yzj-im", "ChatActivity fetch at me msgs success, count = " + (atMeMessages == null ? 0 : atMeMessages.size()));
                            // A result that arrives after the activity is destroyed is dropped. A
                            // failed request is ignored.
                            if(isDestroyed()) {
                                return;
                            }
                            ChatActivity.this.atMeMessages = atMeMessages;
                            refreshAtTip();
                        }

                        @Override
                        protected void onFail(NetworkException e) {

                        }
                    }));
            }
        }

        if (group != null && group.groupType == 1 && group
            .isExtGroup()) {
            // For a single external chat, only the first participant id is checked. If the group
            // holds none, the ids are read from the database instead.
            if (group.paticipantIds != null && group.paticipantIds.size() > 0) {
                checkSpaceMainUser(group.paticipantIds.get(0));
            } else if (!TextUtils.isEmpty(group.groupId)) {
                IMExecutors.getDbExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<String> ids = XTMessageDataHelper
                                .getParticipantIds(group.groupId);
                        if(ids != null && ids.size() > 0) {
                            checkSpaceMainUser(ids.get(0));
                        }
                    }
                });
            }
        }

        if(group != null && (group.groupType == 1 || group.groupType == 2) && group.hasQuickExprReply()) {
            // getParamFields must return at least two entries. Index 0 is stored as the first time
            // and index 1 as the last time.
            String[] aboutAtParam = group.getParamFields();
            atMsgFirstTime = aboutAtParam[0];
            atMsgLastTime = aboutAtParam[1];
        }

    }


    /**
     * A missing personDetail or a manager (manager == 1) gets no hint. Only the person with id
     * "XT-10000" gets the special input hint and showUnreadCount(3).
     */
    private void applyPublicAccountHint() {
        if (group != null && group.isPublicAccount()) {
            if (personDetail == null || personDetail.manager == 1) {
                return;
            }
            if (!TextUtils.isEmpty(personDetail.id)) {
                if (personDetail.id.equals("XT-10000")) {
                    inputEditText.setHint(getString(R.string.public_account_xt_10000_input_tips));
                    showUnreadCount(3);
                }
            }
        }
    }

    /**
     * 获取当前管理员未读数
     */
    private void loadPublicAccountUnread() {
        boolean isManagerChat = getIntent()
            .getBooleanExtra("isManagerChat", false);

        // Runs only for a manager of a public account who did not enter through the manager chat.
        if (group != null && group.isPublicAccount()) {
            if (personDetail == null || personDetail.manager != 1 || isManagerChat) {
                return;
            }
            PublicAccountUnreadRequest request = new PublicAccountUnreadRequest();
            request.publicId = personDetail.id;
            NetworkManager.getInstance().toObservable(request)
                .d(AndroidSchedulers.mainThread())
                .a(new Consumer<Response<Boolean>>() {
                    @Override
                    public void accept(Response<Boolean> response) throws Exception {
                        // The badge is shown only when the response succeeds with a true result.
                        // Any other result, or an error, hides it and posts an event carrying
                        // false.
                        if (!response.isSuccess() || !response.getResult().booleanValue()) {
                            titleBar.hideTopRightBadge();
                            EventBus.getDefault().cd(new PublicAccountUnreadEvent(false));
                            return;
                        }
                        titleBar.setTopRightBadge();
                        EventBus.getDefault().cd(new PublicAccountUnreadEvent(response.getResult().booleanValue()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        titleBar.hideTopRightBadge();
                        EventBus.getDefault().cd(new PublicAccountUnreadEvent(false));
                    }
                });
        }
    }


    /**
     * Does nothing without a group. announcementHandled mirrors the group's announcement flag at
     * open.
     */
    private void loadChatBanners() {
        if (group == null) {
            return;
        }
        announcementHandled = group.isHasAnnouncement();
        BusProvider.postOnMain(new ExtendUpdate(group.extendUpdateTime));
        Observable.create(new ObservableOnSubscribe<ChatBannerBean>() {
            @Override
            public void subscribe(ObservableEmitter<ChatBannerBean> e) throws Exception {
                // Emits only for an enabled multi-person group (type 2). For any other group,
                // subscribe neither emits nor completes. Both banner fields are written on the
                // background scheduler and read on the main thread.
                if (group != null && group.isEnable() && group.groupType == 2) {
                    bannerToShow = ChatTopCacheItem.getChatBanners(group.groupId);
                    announcementBanner = ChatTopCacheItem.getAnnouncement(group.groupId);
                    if (bannerToShow != null) {
                        e.onNext(bannerToShow);
                    }
                    e.onComplete();
                }
            }
        }).e(Schedulers.bFM())
            .d(AndroidSchedulers.mainThread())
            .d(new Consumer<ChatBannerBean>() {
                @Override
                public void accept(ChatBannerBean chatBanner) throws Exception {
                    if (bannerToShow != null) {
                        showBanner(bannerToShow);
                    }
                }
            });

    }

    private void setupAnnouncementButton() {
        // A disabled group hides the button. A null group falls through and still shows it.
        if (group != null && !group.isEnable()) {
            titleBar.setAnnouncementVisibility(View.GONE);
            return;
        }
        // With group search on, the button opens group search. Otherwise it toggles the
        // announcement popup.
        if (TeamPrefs.isGroupSearchEnabled()) {
            titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
            titleBar.setAnnouncementVisibility(View.VISIBLE);
            titleBar.setAnnouncementListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     SearchRouter.openGroupSearch(ChatActivity.this, groupId, null, null,group.isGroupManagerIsMe(),false);
                                                     overridePendingTransition(R.anim.activity_in_from_right,R.anim.hold);
                                                     AnalyticsUtils.trackEventWithParams("session_group_search_click", null, null);

                                                 }
                                             }
            );

        } else {
            titleBar.setAnnouncementVisibility(View.VISIBLE);
            titleBar.setAnnouncementListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     AnalyticsUtils.trackEvent("session_groupnotice");
                                                     createAnnouncementPopup();
                                                     // Opening shows the popup under the title bar,
                                                     // dismisses any other popup, shows the announcement
                                                     // banner and switches to the pressed icon. Closing
                                                     // dismisses the popup, clears the field and restores
                                                     // the normal icon.
                                                     if (announcementPopup != null) {
                                                         if (!announcementPopup.isShowing()) {
                                                             announcementPopup.showAsDropDown(titleBar);
                                                             dismissPopupIfShowing();
                                                             showBannerWithState(announcementBanner, true);
                                                             titleBar.setAnnouncementBackgroup(
                                                                 R.drawable.selector_announcement_press_title);
                                                         } else {
                                                             announcementPopup.dismiss();
                                                             announcementPopup = null;
                                                             titleBar.setAnnouncementBackgroup(
                                                                 R.drawable.selector_announcement_title);
                                                         }
                                                     }
                                                 }
                                             }
            );

        }
    }

    /**
     * With no group, the announcementPopup field keeps its previous value.
     */
    private void createAnnouncementPopup() {
        if (group != null) {
            announcementPopup = new AnnouncementPopupWindow(ChatActivity.this);
        }
    }
}
