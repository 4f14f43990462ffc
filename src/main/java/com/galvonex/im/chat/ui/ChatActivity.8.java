package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ContactNumbers;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.TeamPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.ChatBannerListener;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.ecosystem.request.IsSpaceMainUserRequest;
import com.galvonex.logging.Logger;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.view.ChatBannerController;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddScheduleRequest;
import com.galvonex.ui.activity.SelectLocationActivityV2;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.miniapp.launch.MiniAppLauncher;
import com.galvonex.web.ui.WebLauncher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity
        implements ChatMenuView
        , PopupInsetsCallback
        , MentionMarkHelper.MarkBlockDataProvider
        , EmptyListener {

    public ChatAdapterWrapper messageAdapter;

    private EditText inputEditText;
    private FunctionPanel bottomPanel;
    private MenuPopup actionMenu;
    public PopupWindow popupWindow;
    private ArrayList<Object> chatItems;
    private String msgId, anchorMsgId;
    private String chatKey;

    private List<PersonDetail> memberDetails;
    private Map<String, String> extraMap;

    private String draft;

    private boolean autoSend;

    private String personHeadUrl;
    private SendMessageItem draftMessage = null;

    private String tag;
    private List<MarkBlock> markBlocks;

    private Group group;
    private String groupId;
    private Uri mUri;
    private String publicId;
    private String title;
    private String userId;
    private String eventId;
    private boolean isFromNewMembers;
    private boolean inputRestricted = false;
    public int unreadCount = 0;
    private boolean isFromEventCenter = false;
    private boolean isCreate = false;
    private int chatType = -1;
    private String publicUserAvatar = null;

    private void startReply(SendMessageItem item) {
        draftMessage = item;
        inputEditText.setText("");
        clearImportantMode();

        // When input is restricted, the extension menu is shown and input unlocked, so the reply
        // can be typed.
        if (inputRestricted) {
            showExtensionMenu();
            unlockInput();
        }
        // The hint is the reply prefix followed directly by the name of the person being replied
        // to.
        inputEditText.setHint(getString(R.string.ext_466) + item.replyPersonName);
        AnalyticsUtils.traceEvent("msg_reply");
    }


    private void sendLocation(YZJLocation loc) {
        startActivityForResult(SelectLocationActivityV2.createIntent(this, null, false), 30);
    }

    private void openPublicInfo(PersonDetail person) {
        // A negative hasOpened means the info page is not opened. A null person falls back to the
        // group's first participant id.
        if (person != null && person.hasOpened < 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(ChatActivity.this, PublicInfoActivity.class);
        if (person != null) {
            intent.putExtra("userId", person.id);
            intent.putExtra("header", person);
        } else if (group != null && group.paticipantIds != null && !group.paticipantIds.isEmpty()) {
            intent.putExtra("userId", group.paticipantIds.get(0));
        }
        intent.putExtra("isFromChat", true);
        if (group != null) {
            intent.putExtra("groupId", group.groupId);
        }
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    private void restoreArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the launching intent. The intent data is read only on a
        // fresh start.
        if (savedInstanceState != null) {
            isCreate = savedInstanceState.getBoolean("isCreate", false);
            groupId = savedInstanceState.getString("groupId");
            msgId = savedInstanceState.getString("msgId");
            anchorMsgId = savedInstanceState.getString("msgId");
            chatKey = savedInstanceState.getString("msgSendTime");

            // On restore, any sending still pending for this group is cancelled before the other
            // fields are read back.
            MessageDispatcher.cancelSending(groupId);
            publicId = savedInstanceState.getString("publicId");
            userId = savedInstanceState.getString("userId");
            chatType = savedInstanceState.getInt("extra_group_type", -1);
            publicUserAvatar = savedInstanceState.getString("publicUserAvatar");
            personDetail = (PersonDetail) savedInstanceState.getSerializable("personDetail");
            tag = savedInstanceState.getString("tag");
            title = savedInstanceState.getString("title");
            personHeadUrl = savedInstanceState.getString("personHeadUrl");
            chatItems = (ArrayList<Object>) savedInstanceState.getSerializable("shareObject");
            unreadCount = savedInstanceState.getInt("groupUnreadCount");
            draft = savedInstanceState.getString("draft");
            autoSend = savedInstanceState.getBoolean("auto", false);
            eventId = savedInstanceState.getString("intent_eventdata_from_customer_service");
            isFromEventCenter = savedInstanceState.getBoolean("intent_is_from_customer_service", false);
            isFromNewMembers = savedInstanceState.getBoolean("isFromNewMembers", false);
        } else if ((mUri = getIntent().getData()) != null) {
            SchemeRouter.handleIntent(this);
            userId = SchemeRouter.getQueryParam(getIntent().getData(), "userId");
            msgId = SchemeRouter.getQueryParam(getIntent().getData(), "msgId");
            anchorMsgId = SchemeRouter.getQueryParam(getIntent().getData(), "msgId");
            groupId = SchemeRouter.getQueryParam(getIntent().getData(), "groupId");
            chatKey = SchemeRouter.getQueryParam(getIntent().getData(),
                    "scheme_todomsg_sendtime");
            draft = SchemeRouter.getQueryParam(getIntent().getData(), "draft");
            autoSend = getIntent().getBooleanExtra("auto", false);
        } else {
            // With neither saved state nor intent data, the chat cannot be identified, so the
            // activity is closed.
            super.finish();
        }
    }

    private void showUnreadCount(final int unreadCount) {
        setInputMode(unreadCount, false);
    }

    private boolean isKeyboardShown;

    private Handler uiHandler = null;
    private Runnable dismissTask;

    private void toggleEmotionPanel(View view, final int index) {
        if (isSoftKeyboardShowing()) {
            // 键盘正在显示：先关闭键盘，面板稍后再显示
            boolean hideSucc = ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0,
                            new ResultReceiver(new Handler()) {
                                @Override
                                protected void onReceiveResult(int resultCode, Bundle resultData) {
                                    super.onReceiveResult(resultCode, resultData);
                                    Logger.db("Chat_SoftKB",
                                            "ChatActivity \u8868\u60c5/\u52a0\u53f7\u70b9\u51fb\uff0c\u5173\u95ed\u8f6f\u952e\u76d8\u6210\u529f resultCode="
                                            + resultCode);
                                    // 3 is InputMethodManager.RESULT_HIDDEN. After a 200 ms delay,
                                    // onSoftKeyboardHide is called one extra time for that result.
                                    if (resultCode == 3) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Logger.db("Chat_SoftKB",
                                                        "ChatActivity \u8868\u60c5/\u52a0\u53f7\u70b9\u51fb\uff0c\u5173\u95ed\u8f6f\u952e\u76d8\u6210\u529f\uff0c\u8865\u507f\u8c03\u7528\u4e00\u6b21onSoftKeyboardHide ");
                                                onSoftKeyboardHide();
                                            }
                                        }, 200L);
                                    }
                                }
                            });
            Logger.db("Chat_SoftKB",
                    "ChatActivity \u8868\u60c5/\u52a0\u53f7\u70b9\u51fb\uff0c\u8c03\u7528hideSoftInputFromWindow\u5b8c\u6bd5\uff0chideSucc="
                    + hideSucc);
            // While the keyboard is up, the panel is not shown at once. Showing it is kept in
            // dismissTask for later, after the keyboard has gone.
            dismissTask = new Runnable() {
                @Override
                public void run() {
                    bottomPanel.show(index);
                }
            };
            // A false return means no hide request took effect, so the hide handling is called
            // directly instead of waiting for the keyboard.
            if (!hideSucc) {
                onSoftKeyboardHide();
            }
        } else {
            ActivityUtils.hideKeyboard(ChatActivity.this);
            bottomPanel.show(index);
        }
    }

    private void openPhotoFilter(final Activity activity, String filePath) {
        ArrayList<Object> urls_obj = new ArrayList<Object>();
        int degree = ImageUtils.readPictureDegree(filePath);
        ImageUrl imgUrl = new ImageUrl(filePath);
        imgUrl.setThumbUrl(filePath);
        imgUrl.setRotateDegree(degree);
        urls_obj.add(imgUrl);
        Intent itNew = new Intent();
        itNew.setClass(ChatActivity.this, PhotoFilterActivity.class);
        itNew.putExtra("sl", urls_obj);
        activity.startActivityForResult(itNew, 5);
    }


    private void deleteMessage(final RecMessageItem item) {
        AnalyticsUtils.traceEvent("msg_del");

        RxThreads.subscribeAsync(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean result = true;
                try {
                    // A message with no msgId is not deleted from the store, but result stays
                    // true, so it is still removed from the list.
                    if (!StringUtils2.isEmptyString(item.msgId)) {
                        MsgCacheItem.delete(groupId, item);
                        createMessageDataHelper().refreshLastMsgIfMatches(groupId, item.msgId);
                    }
                } catch (Exception ex) {
                    Logger.e("ChatActivity", "deleteMsg: " + ex.getMessage());
                    result = false;
                }
                e.onNext(result);
                e.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) throws Exception {
                // The list changes only when the store delete threw no exception.
                if (result) {
                    messageAdapter.removeMessage(item);
                }
            }
        });
    }

    private PersonDetail personDetail;

    private void loadPersonDetail(final String personId) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                // The emitted object only signals that personDetail has been loaded. The title is
                // refreshed in the consumer after this assignment.
                personDetail = PersonCacheHelper.getInstance().getPersonDetail(personId);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }).e(io.reactivex.f.a_2.bFM())
                .d(io.reactivex.a.b.a_2.bEV())
                .d(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        updateTopTitle(group, personDetail, avatarClickListener);
                    }
                });
    }

    private void checkSpaceMainUser(String spaceMainUser) {
        // Only ids ending in "_ext" are checked. replace removes every occurrence, so "abc_ext"
        // becomes "abc".
        if (spaceMainUser == null || !spaceMainUser.endsWith("_ext")) {
            return;
        }
        String myMainUser = spaceMainUser.replace("_ext", "");
        NetworkManager.getInstance().execute(new IsSpaceMainUserRequest(myMainUser, new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean data) {
                handleSpaceMainUser(data);
            }

            @Override
            protected void onError(NetworkException e) {

            }

            protected void handleSpaceMainUser(Boolean data) {
                isKeyboardShown = data != null && data;
            }
        }));
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.getChatTitle().setVisibility(View.VISIBLE);
        titleBar.setTitlebarBackground(getResources().getColor(R.color.fc6));
        updateTopTitle(group, personDetail, avatarClickListener);


        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_details);

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The title bar back button closes the activity only when openShareSuccessIfNeeded
                // returns false.
                if (!openShareSuccessIfNeeded()) {
                    finish();
                }
            }
        });

        findViewById(R.id.v_fake_titlebar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private TextView bottomNewMsgView;

    /**
     * There are three states: a count badge when num is positive, an empty back-to-bottom button
     * when back is set, and hidden otherwise.
     */
    public void setNewMsgBadge(int num, boolean back) {
        if (num > 0) {
            bottomNewMsgView.setVisibility(View.VISIBLE);
            bottomNewMsgView.setBackgroundResource(R.drawable.selector_bottom_new_msg);
            bottomNewMsgView.setText(String.valueOf(num));
        } else {
            if (back) {
                bottomNewMsgView.setVisibility(View.VISIBLE);
                bottomNewMsgView.setBackgroundResource(R.drawable.selector_back_to_bottom);
                bottomNewMsgView.setText("");
            } else {
                bottomNewMsgView.setVisibility(View.GONE);
            }

        }
    }

    public void sendEmojiMessage(String gemotionKey, String emotionId, String emotionContent) {
        // Without an emotion id or key, nothing is sent.
        if (emotionId == null || gemotionKey == null)
            return;

        SendMessageItem item = new SendMessageItem();
        String str = "[" + gemotionKey + "]";
        // nextInt(5) returns 0 to 4, so the reported size is 20 to 24 KiB. For example, 2 gives
        // (20 + 2) * 1024 = 22528.
        String str2 = "" + (20 + (new Random().nextInt(5))) * 1024;
        // mtime and uploadDate both use whole seconds, not milliseconds.
        String str3 = "" + System.currentTimeMillis() / 1000;
        try {
            item.msgType = 8;
            JSONObject obj = new JSONObject();
            obj.put("name", str);
            obj.put("ext", "png");
            obj.put("size", str2);
            obj.put("file_id", emotionId);
            obj.put("mtime", str3);
            obj.put("emojiType", "original");
            obj.put("ftype", 2);
            obj.put("uploadDate", str3);
            item.groupId = groupId;
            item.toUserId = userId;
            // This is the length of the bracketed key. For example, "smile" becomes "[smile]",
            // which gives 7.
            item.msgLen = Integer.parseInt("" + str.length());
            item.content = "[" + emotionContent + "]";
            item.param = obj.toString();
            this.sendMessage(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        notifyDataSetChanged();
    }

    @Override
    public void clearInput() {
        DialogUtils.showConfirmDialog(ChatActivity.this, getString(R.string.ext_492), "", ResourceUtils.getString2(R.string.cancel), null, getString(R.string.ext_493), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View nId) {
                ActivityIntentTools.openActivity(ChatActivity.this, EmotionEditActivity.class);
            }
        });
    }


    @Override
    public String getDraftText() {
        // Returns "1" or "2". When group is set, personDetail is never consulted, even if it is
        // set.
        String flag = "1";

        if (group != null) {
            if (group.isExtGroup()) {
                flag = "2";
            }
        } else if (personDetail != null) {
            if (personDetail.isExtPerson()) {
                flag = "2";
            }
        }
        return flag;
    }

    @Override
    public void onPopupShown(PopupWindow window) {
        popupWindow = window;
    }

    public void handleMenuItem(XtMenu xtMenu, RecMessageItem item, int index, Group group) {
        openMenuItem(this, xtMenu, item, index, group, personDetail);
    }

    @Override
    public void showMenu(XtMenu xtMenu, String str) {
        Uri.Builder builder = new Uri.Builder().scheme("miniapp").authority(xtMenu.getAppid()).encodedQuery(str);
        String openUrl = builder.toString();
        boolean isMiniApp = MiniAppLauncher.INSTANCE.gotoMiniAppFromLightApp(this, xtMenu.getAppid(), openUrl);
        if (isMiniApp) {
            return;
        }
        WebLauncher.openAppPage(this, xtMenu.getAppid(), xtMenu.getName(), str);
    }

    private ChatBannerController bannerView;
    private ChatBannerBean bannerToShow;

    @Override
    public void showBanner(final ChatBannerBean banner) {
        // Returns before storing anything, so a banner arriving before the group is ready, or
        // while chat is not normal, is dropped.
        if (group == null || !group.isChatNormal()) {
            //未初始化、非正常聊天状态不展示
            return;
        }
        // The delayed task reads the latest stored banner. If a later call stores null within the
        // 300 ms, the pending task dismisses the banner instead of binding it.
        bannerToShow = banner;
        titleBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerToShow == null) {
                    if (bannerView != null) {
                        bannerView.dismiss();
                    }
                    return;
                }

                if (bannerView == null) {
                    bannerView = new ChatBannerController(ChatActivity.this);
                }
                bannerView.bind(banner, new ChatBannerListener() {
                    @Override
                    public void onBannerClick(ChatBannerBean banner, boolean isExpand, View view) {
                        if (isExpand) {
                            bannerView.expand();
                        } else {
                            SchemeRouter.openBannerLink(ChatActivity.this, banner.getWebpageUrl(), banner.getLightAppId(), "", banner.getTitle(), null);
                        }
                    }
                });

                // The banner stays collapsed while the announcement popup is on screen.
                if (announcementPopup != null && announcementPopup.isShowing()) {
                    bannerView.collapse();
                }

            }
        }, 300);
    }

    private AnnouncementPopupWindow announcementPopup;
    private boolean hasNewAnnouncement;
    private ChatBannerBean announcementBanner;

    private boolean announcementHandled;


    @Override
    public void showBannerWithState(ChatBannerBean banner, boolean checkNew) {
        // 仅在可用的群组中展示公告
        if (group != null && group.isEnable() && group.groupType == 2) {
            // With checkNew, the popup always shows. Otherwise the dialog takes priority over the
            // popup, and nothing shows if neither flag is set.
            if (!checkNew) {
                if (announcementHandled) {
                    showAnnouncementDialog(banner);
                } else if (hasNewAnnouncement) {
                    showAnnouncementPopup(banner);
                }
            } else {
                showAnnouncementPopup(banner);
            }

            // Both flags are cleared after every qualifying call, so each one triggers at most one
            // display.
            announcementHandled = false;
            hasNewAnnouncement = false;
        }

        // The banner is stored even when the group does not qualify for display.
        this.announcementBanner = banner;
    }

    @Override
    public void showLocation(YZJLocation location) {
        sendLocation(location);
    }

    public void showAddScheduleSuccess(final AddScheduleRequest.AddScheduleResult result) {
        showBottomTag(getString(R.string.add_schedule_success), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing appid or urlparam query parameter yields null for that value.
                Uri uri = Uri.parse(result.url);
                String appId = uri.getQueryParameter("appid");
                String urlParam = uri.getQueryParameter("urlparam");
                WebLauncher.openAppUrl(ChatActivity.this, appId, urlParam);
            }
        });
    }

    public void startChatWithHeader(String userId, HeaderController.Header header) {
        ActivityUtils.hideKeyboard(ChatActivity.this);
        // && binds tighter than ||, so this is true for a link-space group, or whenever
        // isKeyboardShown is set, even with a null group.
        openUserInfo(this, userId, header, chatType, group != null && group.isLinkSpaceGroup() || isKeyboardShown);
    }

    @Override
    public List<MarkBlock> getMarkBlocks() {
        return markBlocks;
    }

    @Override
    public List<PersonDetail> getAtContacts() {
        return memberDetails;
    }

    @Override
    public Resources getHostResources() {
        return getResources();
    }

    @Override
    public boolean isAtAllEnabled() {
        // @all is allowed only in groups of type 2, for the group manager or when it is not
        // limited to managers.
        return group != null && group.groupType == 2 && (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll());
    }

    @Override
    public Map<String, String> getNameToUserIdMap() {
        return extraMap;
    }

    /**
     * Returns true only when the action menu consumed the back press. Otherwise the keyboard and
     * panel are hidden, false is returned, and the caller continues.
     */
    public boolean dismissPanelsOnBack() {
        if (actionMenu != null && actionMenu.isShowing()) {
            actionMenu.dismiss();
            return true;
        }
        ActivityUtils.hideKeyboard(this);
        bottomPanel.hide();
        // The input mode is reset only when nothing has been typed, so a typed draft keeps the
        // current mode.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            resetInputMode();
        }
        return false;
    }

    public void postScrollMessage() {
        // uiHandler starts as null, so it must be assigned before this is called. Message 5 is
        // posted after 300 ms.
        uiHandler.sendEmptyMessageDelayed(5, 300);
    }

    public void refreshAnnouncementIcon() {
        if (isFinishing()) {
            return;
        }
        if (TeamPrefs.isGroupSearchEnabled()) {
            titleBar.setAnnouncementBackgroup(R.drawable.selector_nav_btn_search);
        } else {
            titleBar.setAnnouncementBackgroup(R.drawable.selector_announcement_title);
        }
    }

    public void setupTitleBar() {
        // Only a null title is replaced here. An empty title from the group then falls through to
        // the person's name.
        if (title == null) {
            title = (group != null ? group.groupName : "");
        }
        if (StringUtils2.isEmptyString(title) && personDetail != null) {
            title = personDetail.name;
        }
        updateTopTitle(group, personDetail, avatarClickListener);

        // For this user id the right button becomes a phone icon, and the click dials the first
        // entry of customerServicePhones.
        if (TextUtils.equals("XT-10000", userId)) {
            titleBar.setRightBtnIcon(R.drawable.selector_message_btn_phone);
            if (TextUtils.equals("XT-10000", publicId)) {
                titleBar.setRightBtnText("");
            }
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("XT-10000", userId)) {
                    PhoneDialer.dial(ChatActivity.this, ContactNumbers.customerServicePhones[0]);
                } else {
                    boolean isPublic = group != null && group.isPublicAccount();
                    if (isPublic) {
                        openPublicInfo(personDetail);
                    } else if (TextUtils.isEmpty(groupId) && chatType == 3 && IdCheckUtils.isBotId(userId)) {
                        PersonDetail personDetail = new PersonDetail();
                        personDetail.id = userId;
                        openPublicInfo(personDetail);
                    } else {
                        // 检查hasOpened第2位
                        boolean isOpen = false;
                        if (personDetail != null && personDetail.hasOpened > 0) {
                            // Bit 2 of hasOpened, counting from zero, decides this branch. For
                            // example, 5 (binary 101) shifted right by 2 gives 1, so the info page
                            // opens; 3 (binary 011) gives 0, so group settings open. Zero or
                            // negative values never open it.
                            int subOpen = personDetail.hasOpened >> 2;
                            isOpen = (subOpen & 1) == 1;
                        }
                        if (isOpen) {
                            openPublicInfo(personDetail);
                        } else {
                            // An empty string is passed instead of a null group id.
                            startGroupSettingActivity(StringUtils2.isEmptyString(groupId) ? "" : groupId, userId, false);
                        }
                    }
                }
            }
        });

        loadParticipantIds();
    }

    public void showCollectionSuccess() {
        showBottomTag(getString(R.string.collection_succ),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        WebLauncher.openAppTitled(ChatActivity.this, ChatMsgConstants.FILE_SERVICE_APP_ID, getString(R.string.my_zone));
                    }
                });
    }

    public void refreshMessageList() {
        this.onInitFetchDone();
    }

    /**
     * When the cached participant list is empty, it is reloaded from the store. paticipantIds must
     * not be null here, unlike the check in openPublicInfo.
     */
    public String getFirstParticipantId() {
        String id = null;
        if (group != null) {
            if (group.paticipantIds.isEmpty()) {
                group.paticipantIds = XTMessageDataHelper.getParticipantIds(group.groupId);
            }
            if (!group.paticipantIds.isEmpty()) {
                id = group.paticipantIds.get(0);
            }
        } else if (personDetail != null) {
            id = personDetail.id;
        } else {

            id = userId;
        }
        return id;
    }


}
