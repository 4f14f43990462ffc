package com.galvonex.im.chat.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.ViewStateListener;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.MenuClickRecorder;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.widget.LoadingPopup;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.domain.AppItem;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.euterpelib.RecordListener;
import com.galvonex.log.Logger;
import com.galvonex.im.MultiForwardModeDialog;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.fetch.FetchMsgManager;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.view.ChatBannerController;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.mediapicker.SinglePictureLauncher;
import com.galvonex.request.GetAtMeMsgOfGroupRequest;
import com.galvonex.todonoticenew.TodoNoticeActivity;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.presenter.CallPhonePresenter;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.AppListManager;
import com.galvonex.utils.TimeFormatter;
import com.galvonex.utils.ExprUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.dialog.DialogUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat screen for one conversation. It also serves as the menu view, the popup insets callback,
 * the mention block provider and the empty-state listener for its parts.
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {
    private Button sendButton;
    private EditText inputEditText;
    private View networkErrorView;

    private ArrayList<Object> chatItems;
    private TextView fullScreenContent;
    private RelativeLayout fullScreenLayout;
    private ChatBannerController bannerView;

    private boolean isHistoryLoaded;

    private String chatKey;
    private String anchorMsgId;

    public String lastMsgId;

    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;

    private String atMsgFirstTime;

    private String atMsgLastTime;

    private PersonDetail personDetail;
    private String cacheKey;
    public List<RecMessageItem> historyMessages;
    private ViewGroup chatLayout;
    private String draft;
    private boolean fromNewMembers;
    private String atUserIds;

    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private FrameLayout bottomFrame;
    private RelativeLayout bottomTagLayout;
    private RelativeLayout bottomTagLayout2;
    public PopupWindow popupWindow;
    private TextView bottomNewMsgView;

    private int softKbHeightThreshold;
    private boolean isKeyboardShown;
    private int inputMode;
    private ImageButton addButton;
    private ImageButton picButton;
    private ImageButton moreButton;
    private ImageButton faceButton;
    private ImageButton atButton;
    private ImageButton bigInputButton;
    private RelativeLayout atBarLayout;
    private FrameLayout inputContainer;
    private ImageView bannerImage;
    private TextView bannerTitle;
    private LinearLayout menuLayout;
    private LinearLayout bottomLayout2;
    private TextView forwardTextView;
    private FunctionPanel bottomPanel;
    private TextView atTipView;
    private StringBuilder recognizedText;
    private FrameLayout deleteButtonLayout;
    private FrameLayout mergeButtonLayout;
    private FrameLayout forwardMsgLayout;
    private FrameLayout atPanelContainer;
    private ImageView deleteIcon;
    private ImageView mergeIcon;
    private ImageView collectionIcon;
    private TextView forwardMsgText;
    TextView hintView;
    private View goToTagView;

    private CallPhonePresenter announcementPresenter;
    private AnnouncementDialog announcementDialog;
    private DialogBottom bottomDialog;
    private AnnouncementPopupWindow announcementPopup;
    private boolean announcementHandled;
    private boolean hasNewAnnouncement;
    private ChatBannerBean announcementBanner;
    private ChatBannerBean bannerToShow;

    private ChatViewModel chatViewModel;
    public FetchMsgManager messageSyncer;

    private boolean autoSend;

    private GroupChangeEvent chatConfig;

    private List<PersonDetail> memberDetails;

    private String title, msgId;
    private Group group;

    private String publicId;
    private String personId;
    private String userId;
    private String groupId;
    private List<XtMenu> menu;
    private Map<String, String> extraMap;
    private Uri mUri;
    private List<MarkBlock> markBlocks;
    private String tag;

    private VoiceManager voiceManager;
    private RecordListener voiceCallback;
    public ChatAdapterWrapper messageAdapter;
    private SendMessageItem pendingSendItem;
    private String pendingContent;
    private boolean finishWithResult = false;
    private SendMessageItem draftMessage = null;

    private boolean inputRestricted = false;

    private boolean loadingFlag = false;
    public boolean isAutoScroll = true;

    private boolean important = false;

    private boolean hasPendingForward = false;

    public List<RecMessageItem> forwardMessages = null;
    public int messageCount = 0;

    private EventBusReceiver clickHandler = new EventBusReceiver();

    private MenuPopup actionMenu;

    private List<AppItem> appList = new ArrayList<>();
    public boolean initFetchDone = false;
    private LoadingPopup confirmDialog;
    private Runnable dismissTask;
    private boolean atTipShown;
    private ObjectAnimator hideAnimator;

    private boolean isFinishingFlag = false;
    public ArrayList<String> belowNewMsgsDividerIds = new ArrayList<>();

    public Map<String, PersonDetail> personDetailMap = new HashMap<>();

    private BroadcastReceiver uploadProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "type" extra selects the update. 0 starts compression at 0, 1 ends it at 100,
            // and 2 forwards the "progress" extra (default 0) for the file upload. A missing type
            // reads as -1 and is ignored, as is any broadcast that arrives before the adapter
            // exists.
            switch (intent.getIntExtra("type", -1)) {
                case 0:
                    if (messageAdapter != null) {
                        String msgId = intent.getStringExtra("msg_id");
                        messageAdapter.updateCompressProgress(0, true, msgId);
                    }
                    break;
                case 1:
                    if (messageAdapter != null) {
                        String msgId = intent.getStringExtra("msg_id");
                        messageAdapter.updateCompressProgress(100, false, msgId);

                    }
                    break;
                case 2:
                    if (messageAdapter != null) {
                        String msgId = intent.getStringExtra("msg_id");
                        int progress = intent.getIntExtra("progress", 0);
                        messageAdapter.updateFileProgress(progress, msgId);
                    }
                    break;
            }

        }
    };

    /**
     * Starts at -1, which the mode button treats like any value other than 2.
     */
    private int inputMode2 = -1;

    ViewStateListener keyboardListener = new ViewStateListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            // Only the face button icon follows the emotion panel visibility.
            faceButton.setImageResource(visible
                    ? R.drawable.message_btn_smile_select : R.drawable.message_btn_smile_normal);
        }

        @Override
        public void onExpandChanged(boolean visible) {
            if (visible) {
                moreButton.setImageResource(R.drawable.message_btn_more_select);
                // On expand the more button rotates from -45 to 0 degrees over 300 ms.
                ObjectAnimator.ofFloat(moreButton, "rotation", -45, 0).setDuration(300).start();
            } else {
                moreButton.setImageResource(R.drawable.message_btn_more_normal);
            }
        }
    };

    /**
     * One listener for the whole input bar and the multi-select bar, dispatched by view id.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_enter_big_input_draft:
                case R.id.iv_enter_big_input:
                    //大输入框
                    AnalyticsUtils.recordEvent("TextArea");
                    // Only when there is a group and inline text does the text move into the
                    // big-input draft. The text is read here on the UI thread, because the
                    // EditText must not be touched from the database executor.
                    if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(inputEditText.getText().toString())) {
                        final String normalContent = inputEditText.getText().toString();
                        IMExecutors.getDbExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                boolean needSaveClear = false;
                                // An existing big-input draft is never overwritten. In that case
                                // the inline text stays in the field and the full-screen input
                                // opens on the older draft.
                                if (TextUtils.isEmpty(XTMessageDataHelper.getBigInputDraft(groupId))) {
                                    needSaveClear = true;
                                    XTMessageDataHelper.saveBigInputDraft(groupId, normalContent, markBlocks);
                                }
                                final boolean finalNeedSaveClear = needSaveClear;
                                // The field is cleared and the full-screen input opened back on
                                // the UI thread, after the draft write, so the text is not lost if
                                // the write is slow.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalNeedSaveClear) {
                                            inputEditText.setText("");
                                        }
                                        openFullScreenInput();
                                    }
                                });
                            }
                        });
                    } else {
                        openFullScreenInput();
                    }
                    break;
                case R.id.chat_bottom_btn_more:
                    isVoiceToggleOn();
                    AnalyticsUtils.recordEvent("session_more");
                    // A second tap on the more button while its panel is showing only hides the
                    // panel.
                    if (bottomPanel.isFunctionShowing()) {
                        bottomPanel.hide();
                        break;
                    }

                    hasRecentScreenshot();
                    toggleEmotionPanel(view, 0);

                    // For this one fixed user id the panel still opens, but the app list is not
                    // refreshed.
                    if (TextUtils.equals(userId, "XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                        return;
                    }
                    // Groups whose type is neither 1 nor 2 skip the refresh. A null group still
                    // refreshes.
                    if (group != null && group.groupType != 1 && group.groupType != 2) {
                        return;
                    }
                    AppListManager.refreshAppList(false, true);

                    break;
                case R.id.chat_bottom_btn_aite:
                    isVoiceToggleOn();
                    bottomPanel.hide();
                    openAtMemberPicker(false);
                    break;
                case R.id.chat_bottom_btn_mode:
                    if (actionMenu != null && actionMenu.isShowing()) {
                        actionMenu.dismiss();
                    }
                    ActivityUtils.hideKeyboard(ChatActivity.this);
                    if (bottomPanel.isShow()) {
                        bottomPanel.hide();
                    }

                    // The mode button alternates. When inputMode2 is 2 it switches to 0, and any
                    // other value, including the initial -1, switches to 2.
                    if (2 == inputMode2) {
                        showUnreadCount(0);
                    } else {
                        showUnreadCount(2);
                    }
                    break;
                case R.id.chat_bottom_btn_face:
                    if (bottomPanel.isEmotionShowing()) {
                        bottomPanel.hide();
                        break;
                    }
                    isVoiceToggleOn();
                    toggleEmotionPanel(view, 1);
                    inputEditText.requestFocus();
                    AnalyticsUtils.traceEvent("msg_send", "发表情");
                    break;
                case R.id.chat_bottom_btn_voice:
                    Object flag = view.getTag();
                    // The tag must be a Boolean when set. A missing tag counts as true and selects
                    // 3, false selects 1.
                    boolean isVoice = flag != null ? (boolean) flag : true;
                    showUnreadCount(isVoice ? 3 : 1);
                    break;
                case R.id.chat_bottom_btn_pic:
                    isVoiceToggleOn();
                    bottomPanel.hide();
                    showInputTip();
                    break;
                case R.id.chat_bottom_btn_send:
                    sendTextMessage();
                    break;
                case R.id.merge_msg:
                    if (null == messageAdapter
                            || null == messageAdapter.getSelectedMessages()) {
                        return;
                    }
                    // The selection is copied at click time into an ArrayList. That list is
                    // Serializable, so the bundle cast holds, and later selection changes do not
                    // reach the dialog.
                    final List<RecMessageItem> recMessageItems = new ArrayList<>(messageAdapter.getSelectedMessages());
                    // A single message is relayed directly. Any other count, including zero, takes
                    // the multi-message path.
                    if (recMessageItems.size() == 1) {
                        relayMessages(recMessageItems);
                    } else {
                        MultiForwardModeDialog dialog = new MultiForwardModeDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("msgs", (Serializable) recMessageItems);
                        bundle.putSerializable("group", group);
                        dialog.setArguments(bundle);
                        dialog.show(getSupportFragmentManager(), "multi_forward_mode_df");
                    }
                    break;
                case R.id.forward_msg:
                    if (null == messageAdapter
                            || null == messageAdapter.getSelectedMessages()) {
                        return;
                    }
                    final List<RecMessageItem> recMessageItems2 = new ArrayList<>(messageAdapter.getSelectedMessages());
                    if (recMessageItems2.size() == 1) {
                        relayMessages(recMessageItems2);
                    } else {
                        mergeForwardSelected();
                    }
                    break;
                case R.id.delete_msg:
                    AnalyticsUtils.recordEvent("msg_more_delete");
                    AnalyticsUtils.recordEvent("more_merge_delete");
                    // Cancel does nothing. Only the confirm button removes the selected messages.
                    DialogUtils.showDialog2(ChatActivity.this,
                            null,
                            getString(R.string.ext_499),
                            getString(R.string.cancel),
                            new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View id) {
                                }
                            },
                            getString(R.string.sure),
                            new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View id) {
                                    // The selection is read twice: once to drop the rows from the
                                    // adapter and again to delete them through the view model.
                                    messageAdapter.removeAll(messageAdapter.getSelectedMessages());
                                    chatViewModel.deleteMessages(messageAdapter.getSelectedMessages(), groupId, ChatActivity.this, publicId);

                                }
                            },false,false);
                    break;
                case R.id.collection_msg:
                    AnalyticsUtils.recordEvent("msg_more_collect");
                    if (null == messageAdapter ||
                            null == messageAdapter.getSecondFilteredSelection()) {
                        return;
                    }
                    final boolean f = messageAdapter.isSecondFilterPartial();
                    // The list is copied before the dialog opens, so the confirm callback collects
                    // what was selected at click time.
                    final List<RecMessageItem> selections = new ArrayList<>();
                    selections.addAll(messageAdapter.getSecondFilteredSelection());
                    // When only part of the selection can be collected, the user confirms first.
                    // Otherwise collection starts at once.
                    if (f) {
                        DialogUtils.showConfirmDialog(ChatActivity.this,
                                "",
                                getString(R.string.part_of_merge_msg_cannot_collection),
                                ResourceUtils.getString2(R.string.cancel),
                                new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View id) {
                                    }
                                },
                                getString(R.string.ext_577),
                                new MyDialogBase.ButtonClickListener() {
                                    @Override
                                    public void onBtnClick(View id) {
                                        // The confirm can arrive after the screen started closing,
                                        // and nothing is collected then.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        collectMessages(selections);
                                    }
                                });
                    } else {
                        collectMessages(selections);
                    }
                    break;
                case R.id.go_to_tag:
                    Intent intent = new Intent(ChatActivity.this, TodoNoticeActivity.class);
                    // Opens the to-do list with type 3.
                    intent.putExtra("intent_key_todo_type", 3);
                    startActivity(intent);
                    break;
            }
        }
    };

    private long lastTimerTick = 0;
    private Timer timer = null;
    private TimerTask recordTimerTask = null;
    private AtomicBoolean recording = new AtomicBoolean(false);

    private boolean isCreate = false;
    private int chatType = -1;
    private String extraSource = null;

    private AtomicBoolean isLoadingHistory = new AtomicBoolean(false);

    private Map<String, MenuPopup> menuPopups = new HashMap<String, MenuPopup>();


    private String capturePhotoName = "";
    private int inputType = 1;

    private Handler uiHandler = null;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every menu view must carry its XtMenu as tag. Any type other than "menu" closes the
            // open sub-menu first.
            XtMenu xtMenu = (XtMenu) view.getTag();
            if (!"menu".equals(xtMenu.getType()) && actionMenu != null) {
                actionMenu.dismiss();
            }
            if ("menu".equals(xtMenu.getType())) {
                MenuPopup popup = menuPopups.get(xtMenu.getId());
                if (popup == null) {
                    return;
                }
                // a second click on the open sub menu closes it
                if (actionMenu != null && actionMenu == popup && actionMenu.isShowing()) {
                    actionMenu.dismiss();
                    return;
                }
                // Only one sub-menu is open at a time.
                if (actionMenu != null) {
                    actionMenu.dismiss();
                }
                actionMenu = popup;
                // The popup is centred under the clicked view and clamped to the left edge. For
                // example, a 300 px view and a 100 px popup give offsetX 100, while a 200 px view
                // and a 300 px popup give -50, which becomes 0.
                int offsetX = view.getWidth() / 2 - actionMenu.getMeasuredWidth() / 2;
                actionMenu.showAsDropDown(view, offsetX < 0 ? 0 : offsetX, 5);
                actionMenu.setOutsideTouchable(false);
                actionMenu.update();
            } else if ("app".equals(xtMenu.getType())) {
                openMenuApp(xtMenu);
            } else if ("view".equals(xtMenu.getType())) {
                openMenuView(xtMenu, null, 0, group);
                String menuUserId = userId;
                // The recorded user id falls back to the person's id, then to an empty string.
                if (TextUtils.isEmpty(menuUserId)) {
                    if (personDetail != null) {
                        menuUserId = personDetail.id;
                    } else {
                        menuUserId = "";
                    }
                }
                MenuClickRecorder.recordViewMenuClick(menuUserId, xtMenu.getId());
            } else if ("click".equals(xtMenu.getType())) {
                // While the loading popup is showing, further "click" items are dropped so the
                // same event is not sent twice.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    return;
                }
                showMenuClickLoading();
                SendMessageItem item = new SendMessageItem();
                item.groupId = groupId;
                item.toUserId = userId;
                // Type 9 marks the message as a menu event rather than user text.
                item.msgType = 9;
                item.content = xtMenu.getName();
                // The param carries the menu key and the client time in the default time format,
                // with single quotes as written.
                item.param = String.format("{'eventKey':'menu','eventData':{'menuItem':'%s','clientTime':'%s'}}",
                        xtMenu.getKey(), TimeFormatter.getDefaultFormat().format(new Date()));
                sendMessage(item);
            }
        }
    };

    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any pending message 3 is removed before a new one is queued, so at most one is
            // waiting. uiHandler must be set before a photo can be tapped.
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessage(3);
            String path = (String) view.getTag();
            // The result comes back under request code 104.
            SinglePictureLauncher.launch(ChatActivity.this, path, 104);
        }
    };

    private String locationAddress = "";
    private String locationCity = "";
    private double latitude = 0.0;
    private double longitude = 0.0;
    private Boolean speakerphoneOn = null;
    private AudioManager mAudioManager = null;

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two paths reach finish(): a close broadcast for this exact group, and a share
            // broadcast while the activity is not already finishing. The close broadcast must
            // carry extras with a "groupId" string.
            if (intent.getAction().equals("com.dornemex.xt.chatactivity_close")) {
                Bundle bundle = intent.getExtras();
                String groupId = bundle.getString("groupId");
                if (group == null) {
                    return;
                }
                if (!group.groupId.equals(groupId)) {
                    return;
                }
            } else if (intent.getAction().equals("light_app_share_chat") || intent.getAction().equals("light_app_share")) {
                if (isFinishing()) {
                    return;
                }
            } else if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                if (networkErrorView == null) {
                    return;
                }
                // Going offline shows the error view and also closes the announcement popup.
                // Coming back online only hides the view.
                if (!NetworkStateReceiver.isNetworkAvailable()) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    dismissAnnouncementPopup();
                } else {
                    networkErrorView.setVisibility(View.GONE);
                }
                return;
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                Logger.i("ChatActivity", "[ACTION_NETWORK_CONNECTED]网络连接成功");
                if (networkErrorView == null) {
                    return;
                }
                if (networkErrorView.getVisibility() == View.GONE) {
                    return;
                }
                networkErrorView.setVisibility(View.GONE);
                return;
            } else {
                // Any other action is ignored and never closes the screen.
                return;
            }
            finish();
        }
    };

    private BroadcastReceiver translationReceiver = new BroadcastReceiver() {
        // Applies a translation result to the message named in the broadcast and refreshes only
        // its row.
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgId = intent.getStringExtra("INTENT_KEY_MSG_ID");
            // The one-element array receives the matching item from findMessageIndex alongside the
            // returned index. A null entry means the id is not in the list, and the broadcast is
            // ignored.
            RecMessageItem item[] = new RecMessageItem[]{null};
            int index = messageAdapter.findMessageIndex(msgId, item);
            RecMessageItem recMessageItem = item[0];
            if (recMessageItem != null) {
                int state = intent.getIntExtra("INTENT_KEY_TRANSLATION_STATE", 0);
                String translation = intent.getStringExtra("INTENT_KEY_TRANSLATION");
                String extra = intent.getStringExtra("INTENT_KEY_TRANSLATION_EXTRA");
                // The state is always stored. An empty translation or extra keeps the value the
                // item already had.
                recMessageItem.translationState = state;
                if (!TextUtils.isEmpty(translation)) {
                    recMessageItem.translation = translation;
                }
                if (!TextUtils.isEmpty(extra)) {
                    recMessageItem.translationExtra = extra;
                }

                messageAdapter.notifyItemChanged(index);
                // State 3 means the translation failed and is reported with a toast.
                if (state == 3) {
                    ToastUtils2.showToast(context, R.string.chat_msg_translate_fail);
                }
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a single inserted character opens the member picker, so pasting text that
            // starts with "@" does not open it.
            if (count == 1 && s.toString().substring(start).startsWith("@")) {
                AnalyticsUtils.traceEvent("msg_at", "input");
                openAtMemberPicker(true);
            }
            // The send button follows the field: enabled for any non-empty text, disabled when the
            // text is empty.
            if (s.length() > 0) {
                sendButton.setEnabled(true);
                setInputEnabled(false);
            } else {
                sendButton.setEnabled(false);
                setInputEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Smileys are converted in place on every edit, after the text has changed.
            ExprUtils.addSmileys(ChatActivity.this, s, null);
        }
    };

    private boolean atPending = false;
    private boolean forwardMode = false;

}
