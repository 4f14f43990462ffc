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
import com.melvenix.android.dao.GroupRobotCache;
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
import android.app.Activity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.miniapp.MiniAppParams;
import com.galvonex.web.miniapp.launch.MiniAppLauncher;
import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;
import java.io.File;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;
import ru.truba.touchgallery.bean.ImageInfo;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupDetailResult;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.checkin.activity.ChatSelectLocationActivity;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.chat.message.LocationDialogUtils;
import com.galvonex.im.fetch.SendMsgManager;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.permission.PermissionCallback;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import androidx.core.content.ContextCompat;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.ReadMsgTaskManager;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.ui.viewmodel.ChatSharePresenter;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryResponse;
import com.melvenix.android.service.GroupSyncManager;
import com.galvonex.contact.status.StatusManager;
import com.galvonex.im.chat.update.ExtendUpdate;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.fetch.PreFetchReadManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.pconline.PcOnlineRequest;
import com.galvonex.publicaccounts.PublicAccountUnreadEvent;
import com.galvonex.publicaccounts.requests.PublicAccountUnreadRequest;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.utils.WaterMarkUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.view.WindowManager;
import androidx.core.view.WindowCompat;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import androidx.core.util.Pair;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.ui.DialogShareSuccessActivity;
import com.galvonex.camera.CameraPicker;
import com.galvonex.common.util.TextCodec;
import com.galvonex.domain.ShareImageBean;
import com.galvonex.permission.PermissionUtils;
import java.util.LinkedHashMap;
import android.database.Cursor;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import com.melvenix.android.util.DensityUtils;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.ui.activity.FullScreenInputActivity;
import com.galvonex.utils.PermissionHelper;
import java.util.Calendar;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageUtils;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.ui.activity.NetworkDiagnosisActivity;
import com.galvonex.ui.activity.announcement.AnnouncementParams;
import com.galvonex.utils.ChatIdUtils;
import java.util.LinkedList;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import android.content.res.Resources;
import android.os.ResultReceiver;
import com.melvenix.android.config.ContactNumbers;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.activity.EmotionEditActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.view.ChatBannerListener;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.dispatch.MessageDispatcher;
import com.galvonex.ecosystem.request.IsSpaceMainUserRequest;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.request.AddScheduleRequest;
import com.galvonex.ui.activity.SelectLocationActivityV2;
import com.galvonex.utils.RxThreads;
import java.util.Random;
import android.animation.Animator;
import android.view.animation.AccelerateInterpolator;
import com.melvenix.android.event.FetchFailedEvent;
import com.melvenix.android.ui.activity.GifPreviewActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.GifInfoConverter;
import com.melvenix.android.util.ScreenUtils;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.ui.activity.SubjectRepliesActivity;
import java.util.Collections;
import java.util.Comparator;
import android.app.Dialog;
import android.content.DialogInterface;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.util.CastUtils;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.im.msgslice.MsgSlice;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.redpacket.RedPacketInfo;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.TypedValue;
import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.melvenix.android.domain.RedPacketThanksEvent;
import com.melvenix.android.event.GroupFileSchemeEvent;
import com.melvenix.android.event.JoinToForwardEvent;
import com.melvenix.android.event.UnknownEvent;
import com.melvenix.android.event.UserWorkStatusEvent;
import com.melvenix.android.ui.push.PushRegistrar;
import com.dornemex.eas.eclite.model.MsgQuickExpr;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.galvonex.chatfile.ui.FolderDetailActivity;
import com.galvonex.chatfile.ui.GroupFileMainActivity;
import com.galvonex.im.event.CompensateWholeMsgChgEvent;
import com.galvonex.im.event.ImEvent;
import com.galvonex.im.event.ReceiveQuickExprEvent;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.imsdk.entity.MessageChangeInfo;
import com.galvonex.update.UpdateChecker;
import com.galvonex.utils.StatusBarHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import com.melvenix.android.data.prefs.GuidePrefs;
import com.melvenix.android.event.MsgUnreadChangedEvent;
import com.melvenix.android.event.OpenAppUrlEvent;
import com.melvenix.android.event.UnhandledSchemeEvent;
import com.melvenix.android.util.RedPacketHelper;
import com.dornemex.eas.eclite.message.DeleteMessagesRequest;
import com.dornemex.eas.eclite.message.DeleteMsgRequest;
import com.dornemex.eas.eclite.message.NoBodyResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.delegate.DelegateHelper;

import com.galvonex.filemanager.FilePicker;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.redpacket.RedPacketLauncher;
import android.graphics.BitmapFactory;
import com.melvenix.android.event.AnnouncementRefreshEvent;
import com.melvenix.android.event.PersonStatusChangeEvent;
import com.melvenix.android.event.WithdrawNotifyEvent;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.ui.view.LoadingHeader;
import com.dornemex.eas.eclite.message.SendAck;
import com.galvonex.im.MentionMarkHelper.MarkBlockDataProvider;
import com.galvonex.im.chat.entity.SystemMsgEntity;
import com.galvonex.im.chat.update.GroupUpdate;
import com.galvonex.im.chat.update.MessageWrapper;
import com.galvonex.im.chat.event.NewAnnouncementEvent;
import com.galvonex.im.chat.event.SyncNotActiveEvent;
import com.galvonex.im.event.SystemMsgEvent;
import com.galvonex.im.group.event.PersonChangedEvent;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import org.apache.commons.io.IOUtils;

/**
 * Chat screen for one conversation. It also serves as the menu view, the popup insets callback,
 * the mention block provider and the empty-state listener for its parts.
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {
    /**
     * 文本输入框发送按钮
     */
    private Button sendButton;
    /**
     * 文本输入框
     */
    private EditText inputEditText;
    private View networkErrorView;
    /**
     * It may be null. Items are consumed and cleared by sendPendingShareItems.
     */
    private ArrayList<Object> chatItems;
    private TextView fullScreenContent;
    private RelativeLayout fullScreenLayout;
    private ChatBannerController bannerView;

    private boolean isHistoryLoaded;

    private String chatKey;
    private String anchorMsgId;
    /**
     * 上次未读消息的位置表示
     */
    public String lastMsgId;

    private List<GetAtMeMsgOfGroupRequest.AtMeMessage> atMeMessages;
    /**
     * 收到的消息中，有@我的消息的跳转
     */
    private String atMsgFirstTime;

    private String atMsgLastTime;

    private PersonDetail personDetail;
//默认是-1,1单人，3机器人等特殊账号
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
    private RelativeLayout collectionBanner;
    public PopupWindow popupWindow;
    private TextView bottomNewMsgView;
//是否正在语音录制中
    private int softKbHeightThreshold;
    private boolean isKeyboardShown;
    /**
     * -1 is the default mode, before any input mode is chosen.
     */
    private int inputMode = -1;//default
    /**
     * 文本输入框旁边的加号按钮
     */
    private ImageButton addButton;
    /**
     * 语音输入切换按钮
     */
    private ImageButton picButton;
    private ImageButton moreButton;
    private ImageButton faceButton;
    private ImageButton atButton;
    private ImageButton bigInputButton;
    private RelativeLayout atBarLayout;
    /**
     * 输入框布局，包含文本输入框和发送按钮
     */
    private FrameLayout inputContainer;
    private ImageView bannerImage;
    private TextView bannerTitle;
    /**
     * 底部菜单
     */
    private LinearLayout menuLayout;
    private LinearLayout inputBarLayout;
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
    /**
     * 新的组公告弹出窗
     */
    private AnnouncementDialog announcementDialog;
    /**
     * 底部拉起弹窗
     */
    private DialogBottom bottomDialog;
    private AnnouncementPopupWindow announcementPopup;
    private boolean announcementHandled;
    private boolean hasNewAnnouncement;
    private ChatBannerBean announcementBanner;
    private ChatBannerBean bannerToShow;

    private ChatViewModel chatViewModel;
    // 获取聊天信息
    public FetchMsgManager messageSyncer;

    private boolean autoSend;

    private GroupChangeEvent chatConfig;

    private List<PersonDetail> memberDetails;

    private String title, msgId;
    private Group group;
    /**
     * 公共号ID
     */
    private String publicId;
    private String personId;
    private String userId;
    /**
     * 群组ID
     */
    private String groupId;
 // 自定义菜单区域
    private List<XtMenu> menu;
    private Map<String, String> extraMap;
    private Uri mUri;
    private List<MarkBlock> markBlocks;
    private String tag;

    private VoiceManager voiceManager;
    private RecordListener voiceCallback;
    // 消息列表
    public ChatAdapterWrapper messageAdapter;
    private SendMessageItem pendingSendItem;
    private String pendingContent;
    // 是否需要回调数据
    private boolean finishWithResult = false;
    private SendMessageItem draftMessage = null;
//草稿中的@
    private boolean inputRestricted = false;

    private boolean loadingFlag = false;
    public boolean isAutoScroll = true;

    private boolean important = false;

    private boolean hasPendingForward = false;

    public List<RecMessageItem> forwardMessages = null;
    /**
     * 群消息未读消息数量
     */
    // unread message count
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
    /**
     * 未读消息条目block的ID
     */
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
    private int currentInputMode = -1;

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
                    if (group != null && group.groupType != Group.SINGLE_GROUP && group.groupType != Group.MULTI_GROUP) {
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

                    // The mode button alternates. When currentInputMode is 2 it switches to 0, and any
                    // other value, including the initial -1, switches to 2.
                    if (2 == currentInputMode) {
                        setInputMode(0);
                    } else {
                        setInputMode(2);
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
                    setInputMode(isVoice ? 3 : 1);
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
                    final List<RecMessageItem> selectedItems = new ArrayList<>(messageAdapter.getSelectedMessages());
                    if (selectedItems.size() == 1) {
                        relayMessages(selectedItems);
                    } else {
                        mergeForwardSelected();
                    }
                    break;
                case R.id.delete_msg:
                    AnalyticsUtils.recordEvent("msg_more_delete");
                    AnalyticsUtils.recordEvent("more_merge_delete");
                    // Cancel does nothing. Only the confirm button removes the selected messages.
                    DialogUtils.showTwoButtonDialog(ChatActivity.this,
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
    //录音相关
    private long lastTimerTick = 0;
    private Timer timer = null;
    private TimerTask recordTimerTask = null;
    /**
     * 是否正在录制；
     */
    private AtomicBoolean recording = new AtomicBoolean(false);

    private boolean isCreate = false;
    /**
     * 群组类型
     */
    private int chatType = -1;
    private String extraSource = null;

    private AtomicBoolean isLoadingHistory = new AtomicBoolean(false);
 // 菜单

    private Map<String, MenuPopup> menuPopups = new HashMap<String, MenuPopup>();
    /**
     * 拍照图片文件名
     */
    private String capturePhotoName = "";
    /**
     * Set to 0 in modes 0 and 3 and to 2 in mode 1.
     */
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
                openMenuItem(xtMenu);
            } else if ("view".equals(xtMenu.getType())) {
                handleMenuItem(xtMenu, null, 0, group);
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
                showMessagePopup();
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

    private SendMessageItem pendingVoiceItem;

    private View.OnClickListener  avatarClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = null;
            // In a single chat the target is the sole participant id. Otherwise it comes from
            // personDetail.
            if(group != null && group.groupType == Group.SINGLE_GROUP) {
                if(group.paticipantIds != null && group.paticipantIds.size() == 1) {
                    userId = group.paticipantIds.get(0);
                }
            }else{
                if(personDetail != null) {
                    userId = personDetail.id;
                }
            }
            if(TextUtils.isEmpty(userId)){
                return ;
            }
            // Tapping one's own avatar does nothing.
            if(Me.get().isCurrentMe(userId)) {
                return ;
            }
            ActivityIntentTools.openUserInfoNoOpen(ChatActivity.this, userId);
        }
    };
    // 软键盘可能处于显示状态
    private Boolean isChatEnabled = null;
    private SendMessageItem quote = null;

    private RelativeLayout inputBoxLayout;

    private String personHeadUrl;
    private String eventId;
    private boolean isFromNewMembers;
    public int unreadCount = 0;
    private boolean isFromEventCenter = false;
    private String publicUserAvatar = null;
    private boolean forwardDataLoaded = false;
    private String draftTitle = "";
    private String draftSubtitle = "";
    private int statusBarHeight;
    private GroupChangeEvent lastGroupChangeEvent;


    /**
     * 是否应该隐藏底部输入区域
     *
     * @param group
     * @return
     */
    private boolean shouldHideBottom(Group group) {
        // A missing group hides the input area.
        if (group == null) {
            return true;
        }

        if(group.isUnableChatBottom()) {
            return true;
        }
        if (group.groupType == Group.SINGLE_GROUP) {// 单聊
            // This assigns the personDetail field as a side effect. For group types 3 and 7 the
            // check below reads whatever personDetail was set earlier.
            personDetail = GroupCursorHelper.getSinglePerson(group);
            if (!isExtGroup()) { // 外部群 不隐藏
                // A single chat with a named, inactive person hides the input area, except in an
                // external group.
                if (personDetail != null && !TextUtils.isEmpty(personDetail.name) && !personDetail.isAcitived()) {
                    return true;
                }
            }
        } else if (group.groupType == Group.PUBLIC_GROUP
                || group.groupType == Group.NO_INTERACTION_GROUP) {
            if (personDetail != null) {
                if (personDetail.reply == 0) {// 该联系人只读
                    return true;
                }
            } else {
                // When no contact detail is loaded, the first participant's reply flag decides
                // read-only.
                if (group.paticipant != null && !group.paticipant.isEmpty() && group.paticipant.get(0).reply == 0) {// 该联系人只读
                    return true;
                }
            }
        }
        return false;
    }


    // true 底部输入区域显示，false 底部输入区域隐藏
    private boolean updateBottomVisibility(Group group) {
        // This returns true when the input area is shown, so the decoration refresh below runs
        // only when the bottom area has been hidden.
        boolean hide = shouldHideBottom(group);
        findViewById(R.id.xt_chat_ll_bottom).setVisibility(hide ? View.GONE : View.VISIBLE);
        findViewById(R.id.xt_chat_ll_bottom_shadow).setVisibility(hide ? View.GONE : View.VISIBLE);
        return hide ? false : true;
    }


    private boolean isBottomUnavailable(Group group) {
        // True when there is no group, when isUnableChatBottom is false, or when isChatNormal is
        // false. The right button and the phone icon are shown only in that case.
        return group == null || !group.isUnableChatBottom() || !group.isChatNormal();
    }


    /**
     * 根据群组信息更新UI
     */
    private void updateGroupUi(Group group) {
        if(group != null) {
            chatType = group.groupType;
            boolean isChanged = updateBottomVisibility(group);
            if (!isChanged && messageAdapter != null) {
                messageAdapter.refreshItemDecoration();
            }
            if (isBottomUnavailable(group)) {
                titleBar.setRightBtnStatus(View.VISIBLE);
                titleBar.setRightBtnIcon(group.groupType == Group.MULTI_GROUP
                        ? R.drawable.selector_common_btn_duoren
                        : R.drawable.selector_common_btn_details);
            } else {
                titleBar.setRightBtnStatus(View.INVISIBLE);
            }
            if (group.groupType == Group.SINGLE_GROUP) {  //如果是单聊显示电话呼出。
                updatePhoneButton(group);
            }
            updateGroupBanState();
        }
    }


    /**
     * 更新顶部的电话按键显示状态
     * @param group
     */
    private void updatePhoneButton(Group group) {
        if (personDetail == null) { //没有用户信息数据
            return;
        }
        int rightIconVisibility =
                isBottomUnavailable(group)&& !TextUtils.isEmpty(personDetail.defaultPhone)? View.VISIBLE : View.INVISIBLE;
        if (rightIconVisibility == View.VISIBLE) {
            titleBar.setRightBtnIconTwo(R.drawable.selector_message_btn_phone);
            titleBar.getRightBtnIconTwo().setVisibility(View.VISIBLE);
            titleBar.setTopRightTwoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPersonPresenter();
                }
            });
        } else {
            titleBar.getRightBtnIconTwo().setVisibility(View.INVISIBLE);

        }
    }


    /**
     * 录音计时
     */
    private void onTimerTick() {
        if (!recording.get()) {
            return;
        }
        // Each tick counts one tenth of the "sec" unit. For example, 725 ticks give sec 72 and ms
        // 5, then min 1 and sec 12, which formats as "01:12:5".
        lastTimerTick++;
        int sec = (int) (lastTimerTick / 10);
        int ms = (int) (lastTimerTick % 10);
        int min = sec / 60;
        sec %= 60;
        try {
            String timeSpan = String.format(Locale.US, "%1$02d:%2$02d:%3$d", min, sec, ms);
            updateRecordingVolume(timeSpan, sec);
            // msgLen is whole seconds, truncated: 725 ticks give 72.
            pendingVoiceItem.msgLen = (int) (lastTimerTick / 10.0);
            // sec is already reduced modulo 60, so this fires at second 59 of any minute; the
            // first time is tick 590, so a clip never runs past 59 seconds.
            if (sec > 58) {
                stopVoiceRecord(true);
            }
        } catch (Exception e) {
            stopVoiceRecord(true);
            e.printStackTrace();
            Logger.e("MyTimer onCreate", "Format string error.");
        }
    }


    /**
     * 设置是否显示输入法或键盘
     *
     * @param mode 0为普通模式 1为录音模式 2为菜单模式,显示按钮 3为普通模式,不弹出键盘
     */
    private void setInputMode(int mode, boolean focus) {
        // Setting the current mode again is a no-op, so the views are only re-laid out on a real
        // change.
        if(this.currentInputMode == mode) {
            return ;
        }
        this.currentInputMode = mode;
        switch (mode) {
            case 0:// 普通模式
                inputType = 0;
                menuLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                forwardTextView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                addButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                picButton.setVisibility(View.VISIBLE);
                picButton.setImageResource(R.drawable.message_btn_voice_normal);
                // The tag records voice mode: true only in mode 1.
                picButton.setTag(Boolean.valueOf(false));
                if (focus) {
                    inputEditText.requestFocus();
                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, !isSoftKeyboardShowing() ? 100 : 0);
                }

                break;
            case 1:// 语音模式
                inputType = 2;
                ActivityUtils.hideKeyboard(ChatActivity.this);
                bottomPanel.hide();
                menuLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);
                inputContainer.setVisibility(View.GONE);
                forwardTextView.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                picButton.setVisibility(View.VISIBLE);
                picButton.setImageResource(R.drawable.message_btn_voice_select);
                picButton.setTag(Boolean.valueOf(true));
                break;
            // Mode 2 leaves inputType unchanged, and it is the only mode that touches atButton.
            // The other modes do not restore its visibility.
            case 2:// 菜单模式
                ActivityUtils.hideKeyboard(ChatActivity.this);
                menuLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.GONE);
                inputContainer.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.selector_message_btn_menu_up);
                atButton.setVisibility(View.GONE);
                break;
            case 3:// 普通模式，不弹出键盘
                inputType = 0;
                menuLayout.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.VISIBLE);
                forwardTextView.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                addButton.setImageResource(R.drawable.selector_message_btn_menu_down);
                picButton.setVisibility(View.VISIBLE);
                picButton.setImageResource(R.drawable.message_btn_voice_normal);
                picButton.setTag(Boolean.valueOf(false));
                break;
        }
    }


    /**
     * 处理图片返回
     */
    private void handleImageResult(Intent data) {
        Uri uri = data.getParcelableExtra("IMAGE_URI");
        if(uri != null && !TextUtils.isEmpty(uri.getPath()) &&
                data.hasExtra("IMAGE_SAVE_PATH") && !TextUtils.isEmpty(data.getStringExtra("IMAGE_SAVE_PATH"))) {
            String cameraPath = data.getStringExtra("IMAGE_SAVE_PATH");
            capturePhotoName = Cache.getLastCameraImgFileName();
            String localPath = PathUtils.getMsgImageDir() + capturePhotoName;
            if (!TextUtils.isEmpty(cameraPath)) {
                try {
                    // The file named by the last camera capture is removed unless it is the very
                    // file about to be sent.
                    if(!TextUtils.equals(cameraPath, localPath)) {
                        FileUtils2.deleteFile(localPath);
                    }
                    // Registers the photo with the media scanner so it appears in the gallery.
                    MediaFileUtils.scanMediaFile(cameraPath);
                    if(uiHandler != null) {
                        // Drops any queued what 2 message before the image is sent.
                        uiHandler.removeMessages(2);
                    }
                    this.sendImageByPath(cameraPath, false);
                } catch (Exception e) {
                    // On any exception the image is only logged, not sent.
                    Logger.e(e.getMessage());
                }
            }
        }
    }


    /**
     * 发送文件消息
     *
     * @param filePath
     */
    private void sendFileMessage(String filePath, final boolean hideToast) {
        final SendMessageItem item = new SendMessageItem();
        item.groupId = groupId;
        item.toUserId = userId;
        item.msgType = 8;
        item.content = ChatMsgConstants.FILE_NORMAL_CONTENT;
        item.localPath = filePath;
        File file = new File(item.localPath);
        String fileName = file.getName();
        // This replaces the placeholder content set just above with the formatted file name.
        item.content = String.format(getResources().getString(R.string.file_name), fileName);
        // The extension is the text after the last dot of the full path, taken only when the file
        // name itself has a dot. For example, "/sdcard/report.final.pdf" gives "pdf".
        if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
            String[] strArray = item.localPath.split("\\.");
            String ext = strArray[strArray.length - 1];
            item.ext = ext;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isEncrypted", false);
            jsonObject.put("name", fileName);
            // If no extension was found, item.ext is null and org.json drops the "ext" key.
            jsonObject.put("ext", item.ext);
            // File.length() gives 0 for a missing file.
            jsonObject.put("size", file.length());
            //0代表非安全
            jsonObject.put("ftype", 0);
            item.param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to the UI thread so this can be called from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insertSendingMessage(item, hideToast);
            }
        });
    }


    /**
     * 发送文件通过图片路径
     */
    private void sendImageByPath(final String path, final boolean hideToast) {
        // A null path is ignored. The path goes through a file Uri and back to a path before
        // reaching sendImageAsync.
        if (path != null) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            sendUri(uri, hideToast);
        }
    }


    /**
     * 发送文件
     */
    private void sendFileByPath(final String path, final boolean hideToast) {
        sendImageAsync(path, hideToast, null);
    }


    /**
     * 判断消息是否属于当前Chat
     */
    private boolean isMatchingChat(String from, String groupId, String publicId) {
        //如果群id不为空，按照群id进行判断
        if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(this.groupId)) {
            // With both group ids present, the group id alone decides, so a matching sender or
            // public id cannot override a different group.
            return groupId.equals(this.groupId);
        }

        //单聊消息和公众号消息，优先判断群id是否是接收消息的群组id。
        if (!TextUtils.isEmpty(this.groupId) && TextUtils.equals(groupId, this.groupId)) {
            return true;
        }

        if (!TextUtils.isEmpty(this.userId) && TextUtils.equals(from, this.userId)) {
            return true;
        }

        if (!TextUtils.isEmpty(this.publicId) && TextUtils.equals(publicId, this.publicId)) {
            return true;
        }

        return false;
    }


    /**
     * 将messageList里出现的图片，全部拿出来，存到imageList中
     * @param msgId
     * @param dataId
     * @param messageList
     * @param imageList
     * @return
     */
    private int collectImages(String msgId,String dataId,List<RecMessageItem> messageList, List<ImageInfo> imageList) {
        int index = -1;
        RecMessageItem item;
        FileMsgEntity fileMsg;
        TextMsgEntity textMsg;
        for (int i = 0; i < messageList.size(); i++) {
            item = messageList.get(i);
            ImageInfo imageInfo;
            if (item.msgType == 4
                    || item.msgType == 10
                    || item.msgType == 8
                    || item.msgType == 15) {
                fileMsg = new FileMsgEntity(item);
                imageInfo = new ImageInfo();
                imageInfo.idOnServer = fileMsg.msgId;
                // The non-image filter below runs only when paramJson is present. A type 8 or 15
                // message without params is still collected.
                if (fileMsg.paramJson != null) {
                    fileMsg.parseParam();
                    try {
                        // A size that fails to parse leaves mSize at its default.
                        imageInfo.mSize = Long.valueOf(fileMsg.size);
                    } catch (NumberFormatException e) {

                    }
                    // 非图片过滤，原表情过滤
                    if (fileMsg.msgType == 8 || fileMsg.msgType == 15) {
                        // File messages (8 and 15) count only if their extension is an image and
                        // they are not an original emoji. Their server id is the fileId rather
                        // than the msgId.
                        if (!ImageUitls.isImageFileName(fileMsg.ext) || fileMsg.isOriginalEmoji()) {
                            continue;
                        } else {
                            //使用fileId
                            imageInfo.idOnServer = fileMsg.fileId;
                        }
                    }

                }
                imageInfo.setMsgId(fileMsg.msgId);
                imageInfo.setGroupId(ChatActivity.this.groupId);
                imageInfo.isGifType = fileMsg.isGif;
                if (TextUtils.equals(fileMsg.ext,"gif")){
                    imageInfo.isGifType = 1;
                }
                imageInfo.fromServer = (fileMsg.msgType != 4) ? 1 : 0;
                imageInfo.isSecFile = (fileMsg.msgType == 15);
                // Items in status 3 or 5 are shown only from a local file. Without a localPath
                // they are left out of the gallery.
                if (item.status == 3
                        || item.status == 5) {
                    if(!TextUtils.isEmpty(item.localPath)) {
                        imageInfo.localPath = item.localPath;
                    }else{
                        continue;
                    }
                }
                try {
                    if(!TextUtils.isEmpty(item.localPath)) {
                        File file = new File(item.localPath);
                        if(file.isFile()) {
                            imageInfo.localPath = item.localPath;
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }

                imageList.add(imageInfo);
                if (TextUtils.equals(msgId, fileMsg.msgId)) {
                    index = imageList.size() - 1;
                }
            } else if (item.msgType == 23) {
                textMsg = new TextMsgEntity(item);
                if (textMsg.markBlocks != null) {
                    for (MarkBlock markBlock : textMsg.markBlocks) {
                        if (markBlock != null && "image".equals(markBlock.getType())) {
                            String fileId = markBlock.getData();
                            imageInfo = new ImageInfo();
                            imageInfo.idOnServer = fileId;
                            imageInfo.fileId = fileId;
                            imageInfo.ext = "jpg";
                            imageInfo.setGroupId(ChatActivity.this.groupId);
                            imageInfo.fromServer = 1;
                            imageList.add(imageInfo);

                            // One rich-text message can hold several images, so the clicked one is
                            // matched by both msgId and the block's data id.
                            if(TextUtils.equals(msgId, textMsg.msgId)
                                    && TextUtils.equals(dataId, fileId)) {
                                index = imageList.size() - 1;
                            }
                        }
                    }
                }
            }
        }

        return index;
    }


    /**
     * 点击Web菜单
     *
     * @param attach
     */
    public static void openMenuItem(Activity activity, XtMenu attach, RecMessageItem msgItem, int index, Group group, PersonDetail personDetail) {
        if (!StringUtils2.isBlank(attach.getAppid())) {
            // 如果是URL小程序
            MiniAppLauncher miniAppLauncher = MiniAppLauncher.INSTANCE;
            // A URL that resolves to a mini app is opened as one, and the web page is skipped.
            if (miniAppLauncher.gotoMiniAppFromHttpUrl(activity, attach.getAppid(), attach.getUrl())) {
                return;
            }

            WebLauncher.open(activity, new WebParams.WebParamsBuilder()
                    .setAppId(attach.getAppid())
                    .setUrlParams(attach.getUrl())
                    .setTitle(attach.getName())
                    .setRecMsg(msgItem)
                    .setRecMsgAttachIndex(index)
                    .setGroup(group)
                    .setStartReqCode(TextUtils.equals("10541", attach.getAppid()) ? 15 : -1));
        } else {
            // Only this branch checks for a finished activity. Without an app id, nothing opens
            // when the URL is empty.
            if(ActivityUtils.isActivityGone(activity)) {
                return ;
            }
            if (!StringUtils2.isEmpty(attach.getUrl())) {
                WebActivity.start(activity, new WebParams.WebParamsBuilder()
                        .setUrlParams(attach.getUrl())
                        .setTitle(attach.getName())
                        .setRecMsg(msgItem)
                        .setRecMsgAttachIndex(index)
                        .setShowMenu(MessageUtils.ifCanRelayOrShare(personDetail, attach.getUrl()))
                        .setGroup(group));
            }
        }
    }


    /**
     * 打开个人用户
     *
     * @param activity
     */
    public static void openUserInfo(Activity activity, String userId, HeaderController.Header header, int chatType, boolean isLinkMyspaceGroup) {
        // Empty ids and "XT-10000" never open a profile.
        if (StringUtils2.isEmpty(userId) || userId.equals("XT-10000")) {
            return;
        }
        if ((header != null) && (header instanceof PersonDetail)) {
            PersonDetail p = (PersonDetail) header;
            // A PersonDetail with hasOpened below 0 is never opened.
            if (p.hasOpened < 0) {
                return;
            }
        }
        boolean readOnly = header == null;

        Intent i = new Intent();
        // Ids starting with "XT-" or "EXT_" open the public account page. All others open the user
        // profile and record analytics.
        if (userId.startsWith("XT-") || userId.startsWith("EXT_")) {
            i.setClass(activity, PublicInfoActivity.class);
        } else {
            i.setClass(activity, XTUserInfoFragmentNewActivity.class);
            i.putExtra("extra_group_type", chatType);
            i.putExtra("ParentActivityName", "ChatActivity");
            i.putExtra("isLinkSpaceGroup", isLinkMyspaceGroup);
            AnalyticsUtils.traceEvent("contact_personinfo");
            AnalyticsUtils.traceEvent("contact_total");
        }
        i.putExtra("userId", userId);
        i.putExtra("header", header);
        i.putExtra("isFromChat", true);
        i.putExtra("readOnly", readOnly);
        // Request code 3 returns the result to the calling activity.
        activity.startActivityForResult(i, 3);
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }


    public static void openRobotMiniApp(Activity activity, String botId, String chatGroupId, Group group) {
        if(TextUtils.isEmpty(botId)) {
            return ;
        }
        String groupName = "";
        boolean admin = false;
        if (group != null) {
            if (!TextUtils.isEmpty(group.groupName)) {
                groupName = group.groupName;
            }
            admin = group.isGroupManagerIsMe();
        }
        String adminStr = String.valueOf(admin);
        // Uri.Builder encodes every query value, so group names with spaces or symbols pass
        // through intact. A missing group gives an empty name and admin "false".
        String url = Uri.parse("miniapp://imbu/group/robot.html").buildUpon()
                .appendQueryParameter("groupId", chatGroupId)
                .appendQueryParameter("groupName", groupName)
                .appendQueryParameter("groupAdmin", adminStr)
                .appendQueryParameter("redirectToDetail", "true")
                .appendQueryParameter("robotId", botId)
                .build().toString();

        Logger.debug("quinn", url);
        MiniAppActivity.start(activity, new MiniAppParams.Builder().setAppId("imbu").setUrl(url));
    }


    /**
     * Opens the robot detail for a robot known only by id, looked up among the group's robots.
     */
    public static void openRobotDetailById(Activity activity, String robotId, String chatGroupId, Group group) {
        openRobotDetail(activity, GroupRobotCache.queryRobot(chatGroupId, robotId), chatGroupId, group);
    }


    public static void openRobotDetail(Activity activity, RobotCtoModel robotCtoModel, String chatGroupId, Group group) {
        if(robotCtoModel == null || TextUtils.isEmpty(robotCtoModel.robotId)) {
            return ;
        }

        // Only a robot with softDel 0 opens. Otherwise the user is told it has been removed.
        if (robotCtoModel.softDel == 0) {
            String groupName = "";
            boolean admin = false;
            if (group != null) {
                if (!TextUtils.isEmpty(group.groupName)) {
                    groupName = group.groupName;
                }
                admin = group.isGroupManagerIsMe();
            }
            String adminStr = String.valueOf(admin);
            String url = Uri.parse("miniapp://imbu/group/robot.html").buildUpon()
                    .appendQueryParameter("groupId", chatGroupId)
                    .appendQueryParameter("groupName", groupName)
                    .appendQueryParameter("groupAdmin", adminStr)
                    .appendQueryParameter("redirectToDetail", "true")
                    .appendQueryParameter("robotId", robotCtoModel.robotId)
                    .build().toString();

            Logger.debug("quinn", url);
            MiniAppActivity.start(activity, new MiniAppParams.Builder().setAppId("imbu").setUrl(url));
        }else{
            Toast.makeText(activity, R.string.group_robot_robot_is_removed, Toast.LENGTH_SHORT).show();
        }
    }


    private void sendUri(Uri uri, boolean hideToast) {
        if (uri == null) {
            return;
        }
        String path = uri.getPath();
        sendFileByPath(path, hideToast);
    }


    private void updateWorkStatus(Group group, PersonDetail personDetail) {
        // Does nothing unless the new status setting is on and the person has status JSON.
        if(!AppDataConfig.isNewStatusSetting()) {
            return ;
        }
        if(personDetail == null) {
            return;
        }
        if(TextUtils.isEmpty(personDetail.workStatusJson)) {
            return;
        }
        StatusInfo statusInfo = new StatusInfo(personDetail.workStatusJson);
        Integer emojiId = 0;
        if (!TextUtils.isEmpty(statusInfo.getEmoji())) {
            // A missing or unknown emoji code maps to 0.
            emojiId = ExprUtils.compactEmojiCodeMap.get(statusInfo.getEmoji());
            if (emojiId == null) {
                emojiId = 0;
            }
        }
        titleBar.setGroupStatus(group, personDetail, statusInfo, emojiId);
    }

    private void updateTopTitle(Group group, PersonDetail personDetail, View.OnClickListener rightListener) {
        if (group != null) {
            titleBar.setChatTopTitle(group);
        } else if (!TextUtils.isEmpty(userId)) {
            // 没有群组信息时，用单聊信息设置title
            Group singleChat = new Group();
            singleChat.groupType = Group.SINGLE_GROUP;
            singleChat.groupId = userId;
            singleChat.groupName = title;
            titleBar.setChatTopTitle(singleChat);
        }
        // Runs even when group is null, as long as personDetail has status data.
        updateWorkStatus(group, personDetail);
    }


    private void insertSendingMessage(SendMessageItem sendMessageItem, boolean isBatchSend) {
        //this is send message
        Logger.db("yzj-im", "ChatActivity sendMessage start，这个方法拼装发送中状态的内存msg插入list");
        sendMessageItem.publicId = publicId;
        sendMessageItem.groupId = groupId;
        sendMessageItem.toUserId = personId;
        sendMessageItem = SendMessageItem.buildSendMessageItemParam(sendMessageItem, isBatchSend, true);
        RecMessageItem item = sendMessageItem.changeToRec(null);
        item.groupId = groupId;
        item.syncFlag = 0;

        // Without an adapter the message is neither inserted nor sent.
        if (messageAdapter == null) {
            return;
        }

        // Type 9 messages skip the list entirely but are still handed to SendMsgManager.
        if (item.msgType != 9) {
            final RecMessageItem[] msgs = new RecMessageItem[1];
            // findMessageIndex fills msgs[0] with a message that already has this msgId, so the
            // one-element array works as an out parameter.
            int position = messageAdapter.findMessageIndex(item.msgId, msgs);
            if (msgs[0] == null) {
                if (StringUtils2.isBlank(item.sendTime)) {
                    // A new message with no send time takes the adapter's next send time, which
                    // fixes its place at the tail.
                    item.sendTime = DateUtils.formatTime(messageAdapter
                            .getNextSendTime().getTime());
                    sendMessageItem.sendTime = item.sendTime;
                }
                Logger.db("yzj-im", "ChatActivity sendMessage，mChatWrapper.appendToTail");
                messageAdapter.addMessage(item, false);
            } else {
                // A resent message keeps the send time of its existing copy, so it stays in the
                // same place in the list.
                item.sendTime = msgs[0].sendTime;
                sendMessageItem.sendTime = msgs[0].sendTime;

                Logger.db("yzj-im", "ChatActivity sendMessage，mChatWrapper updateItem 0");
                // The existing entry is overwritten in place only when the index is inside the
                // list; otherwise nothing is updated, but the message is still sent.
                if (position >= 0 && position < messageAdapter.mMessages.size()) {
                    Logger.db("yzj-im", "ChatActivity sendMessage，mChatWrapper updateItem 1");
                    messageAdapter.mMessages.get(position).copy(item);
                    messageAdapter.notifyItemChanged(position);
                }
            }
            // Batch sends skip the per-message refresh.
            if (!isBatchSend) {
                scrollMessagesToBottom();
            }
        }
        SendMsgManager.getInstance().sendMessage(sendMessageItem);
        EventTracker.traceSendMessage(userId, sendMessageItem);//信令说，发送了一条消息
    }


    //跳转至Activity或者页面
    private void openMenuItem(final XtMenu xtMenu) {
        String url = xtMenu.getAndroid();
        String title = xtMenu.getName();
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            Map<String, String> params = null;
            // A null url also takes this branch; any exception from it lands in the catch, which
            // returns silently when the menu url is blank.
            if (url == null || url.contains("?")) {
                params = CacheCleaner.parseQueryParams(url);
                // Local urls are handled here and never start an activity; a func other than
                // camera or gallery does nothing.
                if (url != null && url.startsWith("cloudhub://local")) {
                    String func = params.get("func");
                    if (func == null) {
                        return;
                    }
                    if (func.equals("camera")) {
                        openCamera();
                    } else if (func.equals("gallery")) {
                        Intent openAlbumIntent = ImageCaptureUtil.createPickImageIntent(this);
                        startActivityForResult(openAlbumIntent, 1);
                    }
                    return;
                }
                for (String key : params.keySet()) {
                    intent.putExtra(key, params.get(key));
                }
                intent.setData(Uri.parse(url));
            } else {
                // Urls without a query are routed only when they carry a scheme that is not http;
                // anything else is ignored.
                if (SchemeRouter.hasUriScheme(url) && !StringUtils2.isHttpUrl(url)) {
                    SchemeRouter.openUri(this, url, null);
                }
                return;
            }
            startActivity(intent);//打开
        } catch (Exception ex) {
            try {
                if (StringUtils2.isBlank(xtMenu.getAndroid())) {
                    return;
                }
                intent.setComponent(new ComponentName(url.split("://")[0], url.replace("://", "")));
                startActivity(intent);
            } catch (Exception ex1) {
                // Last resort after both launch attempts fail: the confirm button opens the menu's
                // web url instead.
                DialogUtils.showConfirmDialog(this,
                        ResourceUtils.getString2(R.string.warm_tips_im),
                        String.format(
                                getString(R.string.ext_488),
                                title),
                        ResourceUtils.getString2(R.string.cancel),
                        null,
                        ResourceUtils.getString2(R.string.sure),
                        new MyDialogBase.ButtonClickListener() {

                            @Override
                            public void onBtnClick(View view) {
                                ResourceUtils.openUrl(ChatActivity.this, xtMenu.getUrl());
                            }
                        });
            }
        }
    }


    private void sendVideoFile(VideoFile videoFile) {
        Runnable sendVideo;
        // An empty result means no stored thumbnail exists, so one is made from the video's first
        // frame.
        String localPath = ru.truba.touchgallery.util.VideoThumbUtils.getThumbnailPath(this, videoFile.getVideoThumbId());
        if (TextUtils.isEmpty(localPath)) {
            String videoThumbPath = null;
            try {
                // 获取视频缩略图
                Bitmap bitmap = com.bumptech.glide.Glide.with(this)
                        .load(Uri.fromFile(new File(videoFile.getPath())))
                        .asBitmap()
                        .into(300, 300)
                        .get();

                // 保存到本地
                File file = new File(PathUtils.getUserMsgImageDir(), "video_thumb_" + System.currentTimeMillis() + ".jpg");
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                } finally {
                    outputStream.close();
                }
                bitmap.recycle();
                videoThumbPath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Path 路径为空 设置黑色像素点
            if (TextUtils.isEmpty(videoThumbPath)) {
                File file = new File(PathUtils.getUserMsgImageDir(), "one_px_pure_black.png");
                if (!file.exists()) {
                    InputStream inputStream = getResources().openRawResource(R.raw.one_px_pure_black);
                    try {
                        FileUtils.copyInputStreamToFile(inputStream, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                videoThumbPath = file.getAbsolutePath();
            }

            final String finalVideoThumbPath = videoThumbPath;

            // The duration is in milliseconds and is counted in whole seconds, so 95000 ms gives
            // 95 seconds.
            final int videoLength = (int) (videoFile.getDuration() / 1000);
            final Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoFile);
            sendVideo = () ->
                    sendVideoMessage(videoFile.getPath(), finalVideoThumbPath, videoFile.getSize(), videoLength, bundle);
        } else {
            final int videoLength = (int) (videoFile.getDuration() / 1000);

            final Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoFile);

            sendVideo = () ->
                    sendVideoMessage(videoFile.getPath(), localPath, videoFile.getSize(), videoLength, bundle);
        }
        // Both branches end by posting the send to the UI thread.
        runOnUiThread(sendVideo);
    }


    private void showCollectionBanner(String text, View.OnClickListener v) {
        dismissAnnouncementPopup();

        collectionBanner.setVisibility(View.VISIBLE);
        ((TextView) collectionBanner.findViewById(R.id.tv_left)).setText(text);
        collectionBanner.setOnClickListener(v);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.chat_bottom_tag_show);
        collectionBanner.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                collectionBanner.clearAnimation();
                collectionBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    private void sendVideoMessage(String localPath, String thumbPath, long fileSize, int duration, Bundle extras) {
        SendMessageItem msgItem = new SendMessageItem();
        msgItem.groupId = groupId;
        msgItem.publicId = publicId;
        msgItem.toUserId = userId;

        List<String> filePath = new ArrayList<>();
        // Index 0 is the thumbnail and index 1 the video file; the filePath array in param copies
        // this order.
        filePath.add(thumbPath);
        filePath.add(localPath); //第一个选择显示的第一帧封面 地址

        msgItem.filePath = filePath;
        // localPath holds the thumbnail path, not the video path.
        msgItem.localPath = thumbPath;
        msgItem.msgType = 8;
        msgItem.isVideo = true;
        msgItem.msgLen = duration;
        msgItem.size = String.valueOf(fileSize);
        msgItem.content = getString(R.string.small_video_content);
        msgItem.getBundle().putAll(extras);

        int[] dimension = ImageCaptureUtil.getImageSize(thumbPath);
        try {
            JSONObject jo = new JSONObject();
            jo.put("isEncrypted", false);
            org.json.JSONArray filePaths = new org.json.JSONArray();
            for (int i = 0; i < filePath.size(); i++) {
                filePaths.put(i, filePath.get(i));
            }
            jo.put("filePath", filePaths);
            String ext = "";
            // The extension is the text after the last dot, so "clip.final.mp4" gives "mp4"; with
            // no dot, "ext" is left out.
            if (!TextUtils.isEmpty(localPath) && localPath.contains(".")) {
                String[] split = localPath.split("\\.");
                ext = split[split.length - 1];
                jo.put("ext", ext);
            }
            jo.put("size", fileSize);
            jo.put("ftype", 3);
            jo.put("isVideo", true);
            // Width and height are sent only when both exceed 1, so the one-pixel fallback
            // thumbnail goes out without picture dimensions.
            if (dimension[0] > 1 && dimension[1] > 1) {
                jo.put("picWidth", dimension[0]);
                jo.put("picHeight", dimension[1]);
            }
            msgItem.param = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendMessage(msgItem);
    }


    private void onLoadMoreClick(View v) {
        onMessageReceived(null);
    }


    private void openCamera() {
        requestCameraPermission(new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> permissions) {
                capturePhotoName = MediaFileUtils.buildImageName(null);
                Cache.setLastCameraImgFileName(capturePhotoName);
                String path = PathUtils.getMsgImageDir() + capturePhotoName;
                File f = new File(path);
                ImageCaptureUtil.checkCameraAndTakePhoto(ChatActivity.this, 2, f, true, 0);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {

            }
        });
    }


    /**
     * Runs the callback at once when the camera may be used, else asks for it first.
     */
    private void requestCameraPermission(PermissionCallback callback) {
        requestPermissionsOrRun(1002, callback, Manifest.permission.CAMERA);
    }


    private void onSoftKeyboardShow() {
        Logger.db("Chat_SoftKB", "onSoftKeyboardShow");
        isChatEnabled = true;

        // While the keyboard is up, the function panel is hidden and resized.
        if (bottomPanel != null) {
            bottomPanel.hide();
            bottomPanel.adjustHeight();
        }
        if (messageAdapter != null) {
            messageAdapter.hideTitleBar();
        }
    }


    private boolean isSoftKeyboardShowing() {
        // isChatEnabled is null until the keyboard state is first known; null counts as not
        // showing.
        boolean showing = isChatEnabled != null && isChatEnabled;
        Logger.db("Chat_SoftKB", "isSoftKeyboardMaybeShowing = " + showing);
        return showing;
    }


    /**
     * True while the text input is shown, that is in input modes 0 and 3.
     */
    private boolean isInputVisible() {
        return inputEditText != null && inputEditText.getVisibility() == View.VISIBLE;
    }


    private void openLocationSelect() {
        // The location notice is shown only once; the preference is cleared right after showing,
        // whichever button is pressed.
        if (AppDataConfig.AppPrefs.isShowChatLocationDialog()) {
            LocationDialogUtils.showLocationDialog(this, new MyDialogBase.ButtonClickListener() {
                @Override
                public void onBtnClick(View view) {
                    startLocationSelect();
                }
            });
            AppDataConfig.AppPrefs.clearShowChatLocationDialog();
        } else {
            startLocationSelect();
        }
    }


    private void startLocationSelect() {
        Intent intent = new Intent();
        intent.putExtra("fromwhere", "fromchat");
        intent.setClass(ChatActivity.this, ChatSelectLocationActivity.class);
        startActivityWithAnim(intent, 19, R.anim.activity_in_from_right, R.anim.hold);
    }


    public static void startChatActivity(Activity activity) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing ChatActivity is reused and the activities
        // above it are closed, instead of a second chat screen being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }


    private void loadMoreMessages() {
        if (messageAdapter != null) {
            // At most 20 messages are requested per load.
            messageAdapter.fetchJumpTarget(cacheKey, Math.min(messageCount, 20), 1);
        }

    }


    private void loadChatData() {
        // 在后台取出PersonDetail和Group，完成后回到主线程初始化
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (null == personDetail && null != userId) {
                    personDetail = PersonCacheHelper.getInstance().getPersonDetail(userId);
                    if (null == personDetail) {
                        // Second lookup by the other id form; on success userId is replaced by the
                        // person's own id.
                        personDetail = PersonCacheHelper.getInstance().getXtByWbUserId(userId);
                        if (null != personDetail) {
                            userId = personDetail.id;
                        }
                    }
                }

                if (personDetail != null) {
                    menu = personDetail.menu;
                }
                // Blank ids are normalized to "" so the checks below never see null.
                if (StringUtils2.isBlank(publicId)) {
                    publicId = "";
                }

                if (StringUtils2.isBlank(userId)) {
                    userId = "";
                }

                try {
                    //check group from cache.
                    if (StringUtils2.isBlank(publicId)) {
                        if (StringUtils2.isBlank(groupId)) {
                            // chatType is set only when groupId had to be derived from userId.
                            groupId = Cache.loadSingleGroupId(userId);
                            if (!TextUtils.isEmpty(userId)) {
                                if (IdCheckUtils.isXtId(userId) || IdCheckUtils.isBotId(userId)) {
                                    chatType = 3;
                                } else {
                                    chatType = 1;
                                }
                            } else {
                                chatType = 1;
                            }
                        }
                        if (null == group && !StringUtils2.isBlank(groupId)) {
                            group = XTMessageDataHelper.findGroup(groupId, null, false);
                            if (null == group) {
                                // This call is synchronous and does network and database work on
                                // this executor thread. If it throws, the catch below finishes the
                                // activity when group is still null and groupId is set.
                                fetchGroupFromServer();
                            }
                        }
                    } else {
                        if (null == group) {
                            group = PublicGroupCacheItem.loadGroup(groupId);
                        }
                    }
                    if (chatViewModel != null) {
                        chatViewModel.setGroup(group);
                    }
                } catch (Exception e) {
                    Logger.e("ChatActivity", "取Group抱错", e);
                    if (null == group) {
                        if (null != groupId) {
                            finish();
                            return;
                        }
                    }
                }

                if (group != null) {
                    // Mention data is collected only for group types 1 and 2; for any other type,
                    // extraMap keeps its earlier value.
                    if (group.groupType == Group.MULTI_GROUP || group.groupType == Group.SINGLE_GROUP) {
                        List<PersonDetail> participants = XTMessageDataHelper.loadPaticipant(group.groupId);
                        extraMap = MentionMarkHelper.collectPersons(group.groupId, participants, personDetailMap);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initChatSession();
                    }
                });
            }
        });
    }


    /**
     * 通过接口强索取Group
     */
    private void fetchGroupFromServer() {
        GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
        groupInfoRequest.setGroupId(groupId);
        GroupDetailResult resultObj = new GroupDetailResult();
        // A blocking request; it must not run on the main thread.
        NetRequestSender.send(groupInfoRequest, resultObj);
        group = resultObj.getGroup();//通过接口拿一个Group
        group.paticipantIds = resultObj.getGroup().paticipantIds;
        XTMessageDataHelper xtMessageDataHelper = new XTMessageDataHelper(ChatActivity.this);
        xtMessageDataHelper.upsertGroup(group);
        List<Group> tempgroup = new ArrayList<>();
        tempgroup.add(group);
        // The fetched group is written locally so the next cache lookup finds it.
        xtMessageDataHelper.bulkSaveGroups(tempgroup, true);//拿到这个Group在更新到本地
    }


    /**
     * Builds the whole chat screen from the fields set before this call. The adapter and
     * messageSyncer must exist before the DB-thread load, which uses both. finishWithResult
     * becomes true only after setup has run this far.
     */
    private void initChatSession() {
        GroupSyncManager.getInstance().setCurrentGroupId(groupId);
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
        if (group != null && group.groupType == Group.SINGLE_GROUP) {
            messageSyncer.setPreFetchRead(true);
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
            if (group != null && group.groupType == Group.MULTI_GROUP) {
                titleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
                setupAnnouncementButton();
            }
            if (group != null && (group.groupType == Group.SINGLE_GROUP
                || group.groupType == Group.MULTI_GROUP)) {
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
                                        .requestMsgList("", "new", FetchMsgManager.BIZ_INIT_LATEST_PAGE);
                                } else {
                                    String fetchOrder = FetchMsgManager.getFetchOrder();
                                    messageSyncer.requestMsgList(latestId, fetchOrder, FetchMsgManager.BIZ_INIT_LOOP_GET_ALL);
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

        // Resolves personId, the receiver every send takes (insertSendingMessage), before the
        // greeting below is sent.
        updateAtButtonState();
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
            setInputMode(3);
            hasRecentScreenshot();

            bottomPanel.show();

            AppPrefs.clearFlag("first_open_plus");
            // The intent is handed to the view model 500 ms later, after the panel has been shown.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = ChatActivity.this.getIntent();
                    chatViewModel.handleResult(intent);
                }
            }, 500);
        }
        boolean isShowInput = getIntent().getBooleanExtra("extra_show_input", false);
        if(isShowInput ){

            setInputMode(0);
        }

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
                                    Group bottomGroup;
                                    if (group == null) {
                                        bottomGroup = new Group();
                                        bottomGroup.groupType = Group.PUBLIC_GROUP;
                                        bottomGroup.status = 3;
                                    } else {
                                        bottomGroup = group;
                                    }
                                    updateBottomVisibility(bottomGroup);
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

        if (group != null && group.groupType == Group.SINGLE_GROUP && group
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

        if(group != null && (group.groupType == Group.SINGLE_GROUP || group.groupType == Group.MULTI_GROUP) && group.hasQuickExprReply()) {
            // getParamFields must return at least two entries. Index 0 is stored as the first time
            // and index 1 as the last time.
            String[] aboutAtParam = group.getParamFields();
            atMsgFirstTime = aboutAtParam[0];
            atMsgLastTime = aboutAtParam[1];
        }

    }



    /**
     * A missing personDetail or a manager (manager == 1) gets no hint. Only the person with id
     * "XT-10000" gets the special input hint and setInputMode(3).
     */
    private void applyPublicAccountHint() {
        if (group != null && group.isPublicAccount()) {
            if (personDetail == null || personDetail.manager == 1) {
                return;
            }
            if (!TextUtils.isEmpty(personDetail.id)) {
                if (personDetail.id.equals("XT-10000")) {
                    inputEditText.setHint(getString(R.string.public_account_xt_10000_input_tips));
                    setInputMode(3);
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
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<Boolean>>() {
                    @Override
                    public void accept(Response<Boolean> response) throws Exception {
                        // The badge is shown only when the response succeeds with a true result.
                        // Any other result, or an error, hides it and posts an event carrying
                        // false.
                        if (!response.isSuccess() || !response.getResult().booleanValue()) {
                            titleBar.hideTopRightBadge();
                            EventBus.getDefault().postSticky(new PublicAccountUnreadEvent(false));
                            return;
                        }
                        titleBar.setTopRightBadge();
                        EventBus.getDefault().postSticky(new PublicAccountUnreadEvent(response.getResult().booleanValue()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        titleBar.hideTopRightBadge();
                        EventBus.getDefault().postSticky(new PublicAccountUnreadEvent(false));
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
                if (group != null && group.isEnable() && group.groupType == Group.MULTI_GROUP) {
                    bannerToShow = ChatTopCacheItem.getChatBanners(group.groupId);
                    announcementBanner = ChatTopCacheItem.getAnnouncement(group.groupId);
                    if (bannerToShow != null) {
                        e.onNext(bannerToShow);
                    }
                    e.onComplete();
                }
            }
        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<ChatBannerBean>() {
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


    /**
     * This acts only while the popup is showing. A created but hidden popup keeps its reference.
     * The title button goes back to the search icon when group search is enabled, otherwise to the
     * announcement icon.
     */
    private void dismissAnnouncementPopup() {
        if (announcementPopup != null && announcementPopup.isShowing()) {
            announcementPopup.dismiss();
            announcementPopup = null;
            titleBar.setAnnouncementBackgroup(AppDataConfig.TeamPrefs.isGroupSearchEnabled() ? R.drawable.selector_nav_btn_search : R.drawable.selector_announcement_title);
        }
    }


    private void dismissAnnouncementDialog() {
        if (announcementDialog != null && announcementDialog.isShowing()) {
            announcementDialog.dismiss();
            // The reference is dropped after dismissing, so the next show creates a new dialog.
            announcementDialog = null;
        }
    }


    private void dismissBottomDialog() {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }


    /**
     * 变更@按钮状态
     */
    private void updateAtButtonState() {
        // The person is resolved in this order: personId, then userId, then the first participant
        // of a groupType 1 group who is not me. When personId is already set, this returns before
        // the @ button visibility is touched.
        if (!TextUtils.isEmpty(personId)) {
            loadPersonDetail(personId);
            return;
        }

        if (!TextUtils.isEmpty(userId)) {
            loadPersonDetail(userId);
            personId = userId;
        } else {
            // If every participant id equals mine, personId stays empty and no detail is loaded.
            if (group != null && group.groupType == Group.SINGLE_GROUP && group.paticipantIds != null) {
                // 取第一个不是自己的参与人
                for (int i = 0; i < group.paticipantIds.size(); i++) {
                    if (!TextUtils.equals(Me.get().id, group.paticipantIds.get(i))) {
                        personId = group.paticipantIds.get(i);
                        loadPersonDetail(personId);
                        break;
                    }
                }
            }
        }

        // The @ button shows only when the group has more than one participant. A null group or a
        // null list hides it.
        if (group != null && group.paticipantIds != null && group.paticipantIds.size() > 1) {
            atButton.setVisibility(View.VISIBLE);
        } else {
            atButton.setVisibility(View.GONE);
        }
    }


    // 更新群参与人
    private void loadParticipantIds() {

        if (group != null) {
            // The participant ids are read in the background task and applied in onSuccess. The
            // task result string is never used.
            BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback() {
                private List<String> paticipantIds = null;

                @Override
                public void onSuccess(Object result) {
                    handleResult((String) result);
                }

                @Override
                public void onFail(Object result, AbsException e) {
                    onError((String) result, e);
                }

                @Override
                public void run(Object params) throws AbsException {
                    loadParticipants((String) params);
                }

                // Failures are dropped, and the participant list and @ button stay as they were.
                public void onError(String requestType, AbsException e) {

                }

                public void handleResult(String result) {
                    // A null or empty read leaves group.paticipantIds unchanged, so a failed
                    // lookup never clears the known participants.
                    if (paticipantIds != null && !paticipantIds.isEmpty()) {
                        // 强制更新到会话组参与人中去
                        group.paticipantIds = paticipantIds;
                        // The top title is refreshed only for groupType 2. The @ button state is
                        // refreshed for every group type.
                        if (group.groupType == Group.MULTI_GROUP) {
                            updateTopTitle(group, personDetail, avatarClickListener);
                        }
                        updateAtButtonState();
                    }
                }

                public void loadParticipants(String result) throws AbsException {
                    paticipantIds = XTMessageDataHelper.getParticipantIds(group.groupId);
                }

            });
        }
    }


    /**
     * 控制输入框区域的状态
     * 如：我是群主、集团管理员，则可以发消息，其他角色和人员不可以
     */
    private void updateGroupBanState() {
        if (group.isGroupBanned() && !group.isGroupManagerIsMe()) {
            setInputMode(0);
            if (currentInputMode == 0) {
                // Focus and keyboard hiding run 200 ms later on uiHandler, which must be non-null
                // whenever currentInputMode is 0 here.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i("CheckFocus", String.valueOf(inputEditText.requestFocus()));
                        ActivityUtils.hideKeyboard(ChatActivity.this);
                    }
                }, 200);
            }
            if (bottomPanel.isShow()) {
                bottomPanel.hide();
            }

            //聊天对象被禁言了，清除草稿
            inputEditText.setText("");
            saveDraft();
            // setFocusable(false) also clears focusable-in-touch-mode, so the unbanned branch
            // below must turn touch-mode focus back on itself.
            inputEditText.setFocusable(false);
            findViewById(R.id.bottom_mask).setVisibility(View.VISIBLE);
            inputEditText.setEnabled(false);
            atButton.setEnabled(false);
            picButton.setEnabled(false);
            faceButton.setEnabled(false);
            bigInputButton.setEnabled(false);
            moreButton.setEnabled(false);
            return;
        }
        findViewById(R.id.bottom_mask).setVisibility(View.GONE);
        // Touch-mode focus is restored before setFocusable(true) because the banned branch cleared
        // both flags; without this the field could not take focus from a tap.
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.setFocusable(true);
        inputEditText.setEnabled(true);
        atButton.setEnabled(true);
        picButton.setEnabled(true);
        faceButton.setEnabled(true);
        bigInputButton.setEnabled(true);
        moreButton.setEnabled(true);
    }


    /**
     * This does nothing until personDetail has loaded. The presenter is created and attached to
     * this activity only once.
     */
    private void showPersonPresenter() {
        if (personDetail == null) {
            return;
        }
        if (announcementPresenter == null) {
            announcementPresenter = new CallPhonePresenter();
            announcementPresenter.attachView(this);
        }
        announcementPresenter.callPhone(personDetail);
    }


    /**
     * 添加主要菜单
     */
    private void buildMainMenu() {
        LayoutInflater flater = LayoutInflater.from(this);
        // One LayoutParams instance with weight 1 is shared by every item, so the items split the
        // bar's width equally.
        LinearLayout.LayoutParams menuItemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Old items are removed first so that repeated builds do not stack duplicate menu items.
        menuLayout.removeAllViews();
        for (int i = 0; i < this.menu.size(); ++i) {
            XtMenu xtMenu = this.menu.get(i);
            View view = flater.inflate(R.layout.xt_menu_item_h, null);
            View relativelayout = view.findViewById(R.id.menuBtnLayout);
            TextView textView = (TextView) view.findViewById(R.id.menuBtn);
            textView.setText(xtMenu.getName());
            relativelayout.setTag(xtMenu);
            relativelayout.setOnClickListener(menuClickListener);
            menuItemParams.gravity = Gravity.CENTER;
            view.setLayoutParams(menuItemParams);
            menuLayout.addView(view);
            // 检查是否有子菜单
            if ("menu".equals(xtMenu.getType())
                    && xtMenu.getSub().size() != 0) {
                Drawable nav_up = getResources().getDrawable(R.drawable.message_tip_situation);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                textView.setCompoundDrawables(nav_up, null, null, null);
                MenuPopup menuPopup = new MenuPopup(this, menuClickListener, xtMenu.getSub());
                menuPopups.put(xtMenu.getId(), menuPopup);
            }
        }
    }


    /**
     * 来自分享，去分享成功页面
     */
    private boolean openShareSuccessIfNeeded() {
        if (mUri != null && mUri.toString().startsWith("cloudhub://chat") && !TextUtils.isEmpty(SchemeRouter.getQueryParam(mUri, "token"))) {
            Intent it = new Intent();
            it.setData(mUri);
            it.setClass(this, DialogShareSuccessActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return false;
    }


    /**
     * Shared items are sent in list order by type: a Uri becomes an image path under imageDir, a
     * String becomes a type 2 text message, a KdFileInfo is sent as a one-file list, and a
     * ShareImageBean is sent by its path. Any other type is skipped.
     */
    private void sendPendingShareItems() {
        if (chatItems != null && !chatItems.isEmpty()) {
            for (int i = 0; i < chatItems.size(); i++) {
                Object obj = chatItems.get(i);
                if (obj instanceof Uri) {
                    String path = TextCodec.getPath(this, (Uri) obj, CommonConstants.imageDir);
                    sendImageByPath(path, true);
                } else if (obj instanceof String) {
                    setInputMode(0);
                    SendMessageItem item = new SendMessageItem();
                    item.groupId = groupId;
                    item.toUserId = userId;
                    item.msgType = 2;
                    item.content = (String) obj;
                    sendMessage(item);
                } else if (obj instanceof KdFileInfo) {
                    List<KdFileInfo> files = new ArrayList<KdFileInfo>();
                    files.add((KdFileInfo) obj);
                    chatViewModel.sendFiles(files);
                } else if (obj instanceof ShareImageBean) {
                    ShareImageBean shareImageBean = (ShareImageBean) obj;
                    String imagePath = shareImageBean.getPath();
                    sendImageByPath(imagePath, true);
                }

            }
            // The list is cleared afterwards so that a second call does not send the same items
            // again.
            chatItems.clear();
        }
    }


    private void showTracelessMenu() {
        LinkedHashMap<Integer, Pair<Integer, String>> map = new LinkedHashMap<>();
        map.put(R.string.multexpression_item_image_traceless, new Pair<>(R.drawable.inbox_btn_picture_normal,
                getString(R.string.multexpression_item_image_traceless)));
        map.put(R.string.multexpression_item_camera_traceless, new Pair<>(R.drawable.inbox_btn_traceless_normal,
                getString(R.string.multexpression_item_camera_traceless)));
        map.put(R.string.multexpression_item_traceless_exit, new Pair<>(R.drawable.inbox_btn_traceless_out_normal,
                getString(R.string.multexpression_item_traceless_exit)));
        // Each call builds a new FunctionPanel and replaces bottomPanel. The LinkedHashMap keeps
        // the three entries in insertion order, and each key is the string id matched in the click
        // switch below.
        bottomPanel = new FunctionPanel(this, inputEditText, map, null, true);
        bottomPanel.setExtraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The panel's extra button acts as backspace by sending a delete key event.
                ActivityUtils.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        });
        bottomPanel.setEmotionPickListener(new FunctionPanel.EmotionPickListener() {

            @Override
            public void onEmotionPicked(String emoji, String id, String name) {
                sendEmojiMessage(emoji, id, name);
            }
        });
        bottomPanel.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {
                // 菜单项的id存放在子View的tag中
                int tag = (Integer) ((View) arg1.getTag()).getTag();
                switch (tag) {
                    case R.string.multexpression_item_image_traceless: {
                        bottomPanel.hide();
                        showInputTip();
                        break;
                    }
                    case R.string.multexpression_item_camera_traceless: {
                        // If storage is not mounted, this returns without hiding the panel, so the
                        // user stays on the menu after the toast.
                        if (!ImageCaptureUtil
                                .isExternalStorageMounted()) {
                            ToastUtils2.showToast(ChatActivity.this,
                                    ResourceUtils.getString2(R.string.toast_57), Toast.LENGTH_LONG);
                            return;
                        }
                        bottomPanel.hide();
                        openCamera();
                        break;
                    }
                    case R.string.multexpression_item_traceless_exit: {
                        // Leaving traceless mode rebuilds the normal extension panel before
                        // unlocking input, so bottomPanel is replaced again.
                        showExtensionMenu();
                        unlockInput();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        bottomPanel.setPanelListener(keyboardListener);
    }


    /**
     * 显示底部菜单
     */
    private void showExtensionMenu() {
        // 初始更新弹出菜单
        LinkedHashMap<String, Pair<String, AppItem>> appsMap = new LinkedHashMap<>();
        if (appList != null && appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                // Apps are keyed by name. A second app with the same name replaces the first one's
                // value but keeps the first one's position, because LinkedHashMap keeps the
                // original insertion order on re-put.
                appsMap.put(appList.get(i).getAppName(), new Pair<>(appList.get(i).getIconUrl(), appList.get(i)));
            }

            if (null != group && group.isGroupManagerIsMe()) {
                AppItem appitem = new AppItem();
                appitem.setIconUrl("inbox_btn_add_normal");
                appitem.setAppUrl("cloudhub://lightapp?appid=10541");
                appitem.setAppName(getString(R.string.sessison_func_add_light_app));
                appsMap.put("", new Pair<>("inbox_btn_add_normal", appitem));
            }
        }

        LinkedHashMap<Integer, Pair<Integer, String>> map = new LinkedHashMap<>();
        // The built-in items (image, camera, video, cloud files) are added only when there are no
        // apps at all. With any app present, the panel gets the apps map and an empty item map.
        if (appsMap.size() <= 0) {
            map.put(R.string.multexpression_item_image, new Pair<>(R.drawable.inbox_btn_picture_normal,
                    getString(R.string.multexpression_item_image)));
            map.put(R.string.multexpression_item_camera, new Pair<>(R.drawable.inbox_btn_camera_normal,
                    getString(R.string.multexpression_item_camera)));
            map.put(R.string.multexpression_item_video, new Pair<>(R.drawable.selector_inbox_btn_video,
                    getString(R.string.multexpression_item_video)));
            map.put(R.string.multexpression_item_yunpan, new Pair<>(R.drawable.inbox_btn_document_yunpan,
                    getString(R.string.multexpression_item_yunpan)));
        }
        bottomPanel = new FunctionPanel(this, inputEditText, map, appsMap, false);
        // Custom emotions are cleared only the first time the panel is built for this activity.
        // Later rebuilds keep them.
        if (!isHistoryLoaded) {
            bottomPanel.clearCustomEmotion();
            isHistoryLoaded = true;
        }

        bottomPanel.setExtraClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityUtils.sendKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        });
        bottomPanel.setEmotionPickListener(new FunctionPanel.EmotionPickListener() {

            @Override
            public void onEmotionPicked(String emoji, String id, String name) {
                sendEmojiMessage(emoji, id, name);
            }
        });
        bottomPanel.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View arg1,
                                    int arg2, long arg3) {
                // 菜单项的id存放在子View的tag中
                switch ((Integer) ((View) arg1.getTag()).getTag()) {
                    case R.string.multexpression_item_camera: {
                        if (!ImageCaptureUtil
                                .isExternalStorageMounted()) {
                            ToastUtils2.showToast(ChatActivity.this,
                                    ResourceUtils.getString2(R.string.toast_57), Toast.LENGTH_LONG);
                            return;
                        }
                        bottomPanel.hide();
                        openCamera();
                        break;
                    }
                    case R.string.multexpression_item_file:
                    case R.string.multexpression_item_yunpan: {
                        bottomPanel.hide();
                        openMyFile();
                        break;
                    }
                    case R.string.multexpression_item_image: {
                        bottomPanel.hide();
                        showInputTip();
                        break;
                    }
                    case R.string.multexpression_item_video: {
                        // Without all three permissions this only requests them with code 1005 and
                        // does not start capture. With them, capture starts with request code 13.
                        if (!PermissionUtils.hasPermissions(ChatActivity.this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtils.requestPermissions(ChatActivity.this, 1005, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        } else {
                            requestCameraPermission(new PermissionCallback() {
                                @Override
                                public void onPermissionsGranted(int requestCode, List<String> mPermissionList) {
                                    CameraPicker.startVideoRecord(ChatActivity.this, 13);
                                }

                                @Override
                                public void onPermissionsDenied(int requestCode, List<String> mPermissionList) {

                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

        });
        bottomPanel.setPanelListener(keyboardListener);
        setInputEnabled(true);
    }


    private void initViews() {
        addButton = (ImageButton) findViewById(R.id.chat_bottom_btn_mode);
        picButton = (ImageButton) findViewById(R.id.chat_bottom_btn_voice);
        moreButton = (ImageButton) findViewById(R.id.chat_bottom_btn_more);
        atButton = (ImageButton) findViewById(R.id.chat_bottom_btn_aite);
        faceButton = (ImageButton) findViewById(R.id.chat_bottom_btn_face);

        bigInputButton = (ImageButton) findViewById(R.id.chat_bottom_btn_pic);
        inputEditText = ((EditText) findViewById(R.id.chat_bottom_edit_input));
        atBarLayout = ((RelativeLayout) findViewById(R.id.chat_bottom_rl_input));
        // The text watcher is added before the mention mark watcher, so both see every edit in
        // that order.
        inputEditText.addTextChangedListener(mTextWatcher);
        MentionMarkHelper.bindMarkBlockWatcher(inputEditText, this);

        inputContainer = (FrameLayout) findViewById(R.id.fl_enter_big_input);
        bannerImage = (ImageView) findViewById(R.id.iv_enter_big_input);
        bannerTitle = (TextView) findViewById(R.id.tv_enter_big_input_draft);
        inputBarLayout = ((LinearLayout) findViewById(R.id.chat_bottom_ll_tab));
        menuLayout = (LinearLayout) findViewById(R.id.chat_bottom_ll_mainMenu);
        sendButton = ((Button) findViewById(R.id.chat_bottom_btn_send));
        forwardTextView = (TextView) findViewById(R.id.chat_bottom_btn_voice_send);

        bottomLayout = ((LinearLayout) findViewById(R.id.msg_bottom));
        bottomBar = ((LinearLayout) findViewById(R.id.msg_more_bottom));
        deleteButtonLayout = (FrameLayout) findViewById(R.id.delete_msg);
        mergeButtonLayout = (FrameLayout) findViewById(R.id.merge_msg);
        forwardMsgLayout = (FrameLayout) findViewById(R.id.forward_msg);
        atPanelContainer = (FrameLayout) findViewById(R.id.collection_msg);
        deleteIcon = (ImageView) findViewById(R.id.delete_msg_image_view);
        mergeIcon = (ImageView) findViewById(R.id.merge_msg_image_view);
        collectionIcon = (ImageView) findViewById(R.id.collection_msg_image_view);
        forwardMsgText = (TextView) findViewById(R.id.forward_msg_text_view);
        bottomFrame = (FrameLayout) findViewById(R.id.session_function_item_layout);
        bottomTagLayout = (RelativeLayout) findViewById(R.id.tag_bottom);
        collectionBanner = (RelativeLayout) findViewById(R.id.collection_banner);

        goToTagView = findViewById(R.id.go_to_tag);
        goToTagView.setOnClickListener(toolbarClickListener);
        deleteButtonLayout.setOnClickListener(toolbarClickListener);
        mergeButtonLayout.setOnClickListener(toolbarClickListener);
        forwardMsgLayout.setOnClickListener(toolbarClickListener);
        atPanelContainer.setOnClickListener(toolbarClickListener);
        bannerImage.setOnClickListener(toolbarClickListener);
        bannerTitle.setOnClickListener(toolbarClickListener);
        // The extension panel is built last because it needs inputEditText, which is bound above.
        showExtensionMenu();
    }


    private void openMyFile() {
        AnalyticsUtils.trackEvent("msg_myfile");
        Intent myfile = new Intent(ChatActivity.this, MyFileActivity.class);
        myfile.putExtra("selectFileMode", true);

        boolean extraShowSecFile = true;
        // The secure-file option is hidden for this specific user id, for ids ending with
        // AppConfig.extSuffix, and for external groups. A null userId skips only the first check.
        if (userId != null && (userId.equals("XT-0060b6fb-b5e9-4764-a36d-e3be66276586") || userId.endsWith(AppConfig.extSuffix))) {
            extraShowSecFile = false;
        }

        if (extraShowSecFile && group != null && group.isExtGroup()) {
            extraShowSecFile = false;
        }

        myfile.putExtra("extra_show_secfile", extraShowSecFile);
        // The picked files come back with request code 4.
        startActivityForResult(myfile, 4);
    }


    private void cancelReply() {
        quote = null;
        draftMessage = null;
        // The hint is kept in traceless mode so its hint stays visible. Otherwise it is cleared
        // along with the quote.
        if (!inputRestricted) {
            inputEditText.setHint("");
        }
    }


    private boolean hasQuotedMessage() {
        return this.draftMessage != null;
    }


    /**
     * 切换重要或取消重要聊天
     */
    private void toggleImportantMode() {
        AnalyticsUtils.trackEvent("msg_important");
        // The quote is dropped before toggling, so important mode and a quoted message are never
        // both active from this path.
        cancelReply();
        important = !important;
        if (important)// 重要
        {

            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_important);
            inputEditText.setHint(R.string.message_important_tip);
        } else// 不是重要
        {

            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");
        }
    }


    /**
     * 取消重要聊天
     */
    private void clearImportantMode() {
        // This does nothing when important mode is already off.
        if (important) {

            important = false;
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");
        }

    }


    /**
     * 切换无痕或非无痕聊天
     */
    private void toggleTracelessMode() {
        AnalyticsUtils.trackEvent("msg_notrace");
        // Traceless mode always clears the important flag. The background and hint below overwrite
        // the important styling in both branches.
        important = false;
        inputRestricted = !inputRestricted;
        if (inputRestricted)// 无痕
        {
            setInputMode(3);
            picButton.setEnabled(false);
            // The int setAlpha on the image button takes 0 to 255. A value of 115 is about 45%
            // opacity, and 255 below restores it fully.
            picButton.setAlpha(115);
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_traceless);

            inputContainer.setVisibility(View.GONE);
            inputEditText.setHint(
                    R.string.message_traceless_hint);
            // setFilters replaces all existing filters. The 140-character limit applies to later
            // edits, and text already longer than that is left as it is.
            inputEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(140)});// 设置最大输入字数

        } else// 无痕 -》普通
        {
            atBarLayout
                    .setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputEditText
                    .setHint("");

            inputContainer.setVisibility(View.VISIBLE);
            picButton.setAlpha(255);
            picButton.setEnabled(true);
            inputEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10000)});// 设置最大输入字数
        }
    }


    /**
     * 恢复到文本输入状态，解除图片限制
     */
    private void unlockInput() {
        // Does nothing unless input is restricted. Full alpha and a 100000-character length filter
        // replace whatever filters were set before.
        if (inputRestricted) {
            inputRestricted = false;
            picButton.setEnabled(true);
            picButton.setAlpha(255);
            atBarLayout.setBackgroundResource(R.drawable.bg_messge_bottom_box_normal);
            inputContainer.setVisibility(View.VISIBLE);
            inputEditText.setHint("");
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100000)});
        }
    }


    private void showInputTip() {
        openMediaPicker(ChatActivity.this, 10);
    }


    private void openFullScreenInput() {
        // With the keyboard open, it is hidden first and the full-screen editor starts 100 ms
        // later. Otherwise the editor starts at once.
        if (isSoftKeyboardShowing()) {
            ActivityUtils.hideKeyboard(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startFullScreenInput();
                }
            }, 100);
        } else {
            startFullScreenInput();
        }
    }


    private void startFullScreenInput() {
        // The tag is filled only when replying to a draft message, as the reply prefix plus the
        // person's name.
        final String tag = draftMessage != null ? getString(R.string.ext_466) + draftMessage.replyPersonName : "";
        Intent intent = FullScreenInputActivity.createIntent(this, groupId, chatType, isAtAllEnabled(), tag);
        // The result comes back under request code 103. The zero animations open the screen with
        // no transition.
        startActivityForResult(intent, 103);
        overridePendingTransition(0, 0);
    }


    private boolean isVoiceToggleOn() {
        // A missing tag counts as off. When on, setInputMode(3) is called as a side effect.
        final boolean isToggleOn = picButton != null && picButton.getTag() != null && (Boolean) picButton.getTag();
        if (isToggleOn) {
            setInputMode(3);
        }
        return isToggleOn;
    }


    private void sendTextMessage() {
        sendTextMessage(
                inputEditText.getText().toString(),
                markBlocks,
                true);
    }


    private void bindClickListeners() {
        View.OnClickListener clickListener = toolbarClickListener;
        addButton.setOnClickListener(clickListener);
        picButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        atButton.setOnClickListener(clickListener);
        faceButton.setOnClickListener(clickListener);
        bigInputButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);

        // Consumes every touch on the recording overlay so views underneath get no events while it
        // is shown.
        findViewById(R.id.record_dialog).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        forwardTextView.setOnTouchListener(new View.OnTouchListener() {
            // 100 dp converted to pixels once per listener. For example, at density 3.0 the finger
            // must move 300 px above the button.
            private final int dragThreshold = DensityUtils.dip2px(getApplicationContext(), 100);
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下语音录制按钮时
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    PermissionHelper.checkPermission(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onResult(boolean allGranted) {
                            if (allGranted) {
                                forwardTextView.setPressed(true);
                                // Each new press starts with isLoadingHistory false, so a cancel
                                // state from the previous drag does not carry over.
                                isLoadingHistory.set(false);
                                startRecording();
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                                }
                                ToastUtils2.showToast(ChatActivity.this, getString(R.string.toast_59));
                            }
                        }

                    });

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) { // 松开事件发生后执行代码的区域
                    // Releasing more than dragThreshold above the button's top edge (getY is
                    // relative to the view, so it is negative above it) passes false; a release
                    // anywhere else, including ACTION_CANCEL, passes true.
                    if (event.getY() < -dragThreshold) {
                        stopVoiceRecord(false);
                    } else {
                        stopVoiceRecord(true);
                    }
                    AnalyticsUtils.onEvent("session_voice_talk");
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // While the finger is held above the threshold, isLoadingHistory is true, and
                    // updateRecordingVolume then shows the cancel panel instead of the volume
                    // meter. This is the only place it is set during a drag.
                    if (event.getY() < -dragThreshold) {
                        isLoadingHistory.set(true);
                    } else {
                        isLoadingHistory.set(false);
                    }
                }
                return true;
            }
        });
    }


    /**
     * 显示文字输入
     */
    private void showTextInput() {
        setInputMode(0);
        inputEditText.requestFocus();
    }


    private void hideRecordDialog() {
        findViewById(R.id.record_dialog).setVisibility(View.GONE);
    }


    private void dismissPopupIfShowing() {
        if (bannerView != null && bannerView.isExpanded()) {
            bannerView.collapse();
        }
    }


    private void onSoftKeyboardHide() {
        Logger.trace("Chat_SoftKB", "onSoftKeyboardHide");
        isChatEnabled = false;
        // The pending task runs at most once per keyboard hide and is then dropped.
        if (dismissTask != null) {
            dismissTask.run();
            dismissTask = null;
        }
    }


    private String getWithdrawTimeText() {
        int timeoutMinute = AppConfig.getTimeoutMinutes();

        String timeText = "";
        // Up to 60 minutes is shown in minutes. Above that the value is split: 90 gives 1 h 30
        // min, and 120 gives 2 h with no minute part.
        if (timeoutMinute <= 60) {
            timeText = getString(R.string.msg_withdraw_time_in_min, timeoutMinute);
        } else {
            int min = timeoutMinute % 60;
            int h = timeoutMinute / 60;

            if (min == 0) {
                timeText = getString(R.string.msg_withdraw_time_in_hour, h);
            } else {
                timeText = getString(R.string.msg_withdraw_time_in_hour_min, h, min);
            }
        }
        return timeText;
    }


    private void scrollMessagesToBottom() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The adapter may not exist yet, so the scroll is skipped.
                if (null == messageAdapter) {
                    return;
                }

                messageAdapter.scrollToBottom();
            }
        });
    }


    private void startRecording() {

        // Any message audio that is playing is paused before the microphone is taken.
        if (messageAdapter.messageEventBus.isPlaying()) {
            messageAdapter.messageEventBus.onPause();
        }

        // 正在通话时不能录音
        if (!MeetingCreatorFactory.getInstance().shouldShowPrompt()) {
            ToastUtils2.showToast(this, getString(R.string.can_not_start_record));
            return;
        }

        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (null != mAudioManager) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        if (voiceManager == null) {
            try {
                voiceManager = new VoiceManager(this);
                voiceCallback = new RecordListener() {
                    @Override
                    public void onRecordResult(String savePath, boolean translateMode, long uploadSpeed) {
                        // A null pendingVoiceItem means there is nothing to send, and voiceManager is
                        // not cleared on this path.
                        if (pendingVoiceItem == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(savePath)) {
                            if (uploadSpeed>0) {
                                AnalyticsUtils.traceEvent("voitransfer_transspeed",String.valueOf(uploadSpeed));
                            }

                            AnalyticsUtils.traceEvent("voitransfer_successrate",String.valueOf(translateMode));

                            // The new voice item keeps msgLen and msgId from the placeholder
                            // created in startRecording. Recognized text is attached only in
                            // translate mode.
                            pendingVoiceItem = MessageItemFactory.createVoiceMessage(CommonConstants.getTrimmedBasePath()
                                    + File.separator + savePath, translateMode ? recognizedText.toString() : "", pendingVoiceItem.msgLen, pendingVoiceItem.msgId);

                            if (pendingVoiceItem != null) {
                                sendMessage(pendingVoiceItem);
                            }
                        }
                        // Cleared after each finished recording, so the next startRecording builds
                        // a fresh VoiceManager and listener.
                        voiceManager = null;
                    }

                    @Override
                    public void onRecordText(String result) {
                        recognizedText.append(result);
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.showToast(ChatActivity.this, getString(R.string.toast_61));
            }
        }

        // Reset before every recording because onRecordText only appends. Without this,
        // recognized text from earlier recordings would be sent again.
        recognizedText = new StringBuilder();
        pendingVoiceItem = new SendMessageItem();

        // The timer thread cannot touch views, so each tick is posted to forwardTextView and
        // onTimerTick runs on the UI thread. The first tick comes after 100 ms, then one every 100
        // ms.
        recordTimerTask = new TimerTask() {
            public void run() {
                forwardTextView.post(new Runnable() {
                    public void run() {
                        onTimerTick();
                    }
                });
            }
        };
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(recordTimerTask, 100, 100);
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        try {
            // The recording mode depends only on TeamPrefs.isVoiceTransferEnabled().
            int mode = TeamPrefs.isVoiceTransferEnabled() ? 4 : 3;
            voiceManager.startRecord(mode, voiceCallback, CommonConstants.getTrimmedBasePath());
            // Recording is marked as started only after startRecord returns. If it throws, the
            // flag and button text stay unchanged.
            recording.set(true);
            forwardTextView.setText(R.string.stop_record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showErrorToast() {
        ToastUtils.showToastText(this, getString(R.string.ext_495));
    }


    private void saveDraft() {
        // No draft is written while atPending is set.
        if (atPending)
            return;
        XTMessageDataHelper.syncGroupDraft(this, groupId, publicId, inputEditText.getText().toString(), MentionMarkHelper.toJsonString(markBlocks));
    }


    private void restoreDraft() {
        // A non-blank draft field wins over the stored draft. Mark blocks are read only for the
        // stored draft, so a draft from the field replaces markBlocks with null.
        String draftMessage = null;
        List<MarkBlock> markBlocks = null;
        if (!StringUtils2.isBlank(draft)) {
            draftMessage = draft;
        } else {
            draftMessage = XTMessageDataHelper.getDraftByPublic(this, groupId, publicId);
            if (!TextUtils.isEmpty(draftMessage)) {
                String descriptor = XTMessageDataHelper.getSmallDraftDescriptor(groupId);
                markBlocks = MentionMarkHelper.parseMarkBlocksFromString(descriptor);
            }
        }

        if (!TextUtils.isEmpty(draftMessage)) {
            setInputMode(0);
            setForMelveNixVersion(inputEditText, draftMessage);
            this.markBlocks = markBlocks;
            MentionMarkHelper.applyMarkColors(getResources(), inputEditText.getText(), markBlocks);
            ActivityUtils.hideKeyboard(this);
        }
    }


    private void traceSessionOpen() {
        if (group == null) {
            return;
        }
        String str;
        // Group types 2 and 1 are checked before the public-account test. Any other group sends no
        // event.
        if (group.groupType == Group.MULTI_GROUP) {
            str = "多人消息";
        } else if (group.groupType == Group.SINGLE_GROUP) {
            str = "单人消息";
        } else if (group.isPublicAccount()) {
            str = "公共号消息";
        } else {
            return;
        }
        AnalyticsUtils.traceEvent("session_open", str);
    }


    private int countNewAtMessages() {
        if (!initFetchDone
                || messageAdapter == null
                || TextUtils.isEmpty(messageAdapter.timeAnchor)
                || atMeMessages == null
                || atMeMessages.size() <= 0) {
            return 0;
        }

        // Counts the entries from the first one sent before the adapter's timeAnchor to the end of
        // the list. For example, with 5 entries and the first match at index 2, the result is 3.
        // sendTime is compared as a string, so both values must use the same sortable format.
        final int firstAt = ImageCaptureUtil.indexOfFirst(atMeMessages, new ImageCaptureUtil.Predicate() {
            public boolean isBeforeTimeAnchor(GetAtMeMsgOfGroupRequest.AtMeMessage atMeMessage) {
                // An entry whose comparison throws, for example on a null sendTime, counts as not
                // before the anchor.
                try {
                    return atMeMessage.sendTime.compareTo(messageAdapter.timeAnchor) < 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean test(Object item) {
                return isBeforeTimeAnchor((GetAtMeMsgOfGroupRequest.AtMeMessage) item);
            }
        });

        if (firstAt != -1) {
            return atMeMessages.size() - firstAt;
        }

        return 0;
    }


    /**
     * True only after the initial fetch, with both at-message bounds and lastTimeShown set, and
     * the newest at-message time sorting before the last shown time. This is a lexicographic
     * string comparison.
     */
    private boolean hasUnreadAtMessages() {
        return initFetchDone
                && !TextUtils.isEmpty(atMsgFirstTime)
                && !TextUtils.isEmpty(atMsgLastTime)
                && null != messageAdapter
                && !TextUtils.isEmpty(messageAdapter.lastTimeShown)
                && atMsgLastTime.compareTo(messageAdapter.lastTimeShown) < 0;
    }


    private boolean shouldLoadMoreHistory() {
        if (atTipShown) {
            return false;
        }
        boolean shouldLoadMoreHistory = false;

        // History loading needs: no anchor message, the initial fetch finished, a known last
        // message id, and at least 10 messages. When the feature flag is on, a non-empty
        // historyMessages list is also required.
        shouldLoadMoreHistory = TextUtils.isEmpty(anchorMsgId)
                && initFetchDone
                && !TextUtils.isEmpty(lastMsgId)
                && messageCount >= 10;

        if (TeamPrefs.isFeatureAlwaysOn()) {
            shouldLoadMoreHistory = shouldLoadMoreHistory && historyMessages != null && historyMessages.size() > 0;
        }

        return shouldLoadMoreHistory;
    }


    private void showNewMessageTip() {
        atTipView.setVisibility(View.VISIBLE);

        // The tip starts 100 dp to the right and slides into place over 200 ms, slowing as it
        // arrives.
        atTipView.setTranslationX(DensityUtils.dip2px(this, 100));
        atTipView.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setDuration(200).start();
    }


    private boolean hasRecentScreenshot() {
        Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        boolean hasImage = false;
        try {
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(new Date());
            dateCalendar.add(Calendar.MINUTE, -1);
            // 按添加时间倒序，只看最新一张
            cursor = getContentResolver().query(targetUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // 光标跳到第一行
                    cursor.moveToFirst();
                    // 获取照片的存储地址
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // 如果刚好是刚发送的快捷图片
                    if (path.equals(Cache.getQuickSendImg())) {
                        return false;
                    }
                    if (findViewById(R.id.quick_image_layout).getVisibility() == View.VISIBLE) {
                        if (path.equals(findViewById(R.id.quick_imageView).getTag())) {
                            return false;
                        }
                    }
                    File f = new File(path);
                    if (f.exists()) {
                        long previousModifyTime = f.lastModified();
                        long currentTimeMillis = System.currentTimeMillis();
                        int timeGap = 1000 * 60;
                        // Only files modified within the last 60 000 ms count.
                        if ((currentTimeMillis - previousModifyTime) < timeGap) {
                            // Pending show (2) and hide (3) messages are dropped first, so an
                            // older 15-second hide cannot close the panel for this new image.
                            uiHandler.removeMessages(2);
                            uiHandler.removeMessages(3);
                            Message msg = uiHandler.obtainMessage(2);
                            msg.getData().putString("quick_send_img", path);
                            uiHandler.sendMessage(msg);
                            uiHandler.sendEmptyMessageDelayed(3, 15 * 1000);
                            hasImage = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("ImageFileObserver", e.getMessage(), e);
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return hasImage;
    }


    private void saveGroupInputType() {
        // The in-memory group is updated at once; the database write runs in the background and
        // its result is not used.
        if (group != null) {
            group.inputType = inputType;
        }

        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onFail(Object o, AbsException e) {

            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void run(Object o) throws AbsException {
                createMessageDataHelper().updateInputType(groupId, inputType);
            }
        });

    }


    private void updatePlaceholder() {
        if (TextUtils.isEmpty(groupId)) {
            bannerTitle.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        } else {
            // The draft is read on the database executor, and the views are changed only back on
            // the UI thread.
            IMExecutors.getDbExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    final String cachedDraft = XTMessageDataHelper.getBigInputDraft(groupId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(cachedDraft)) {
                                bannerTitle.setVisibility(View.GONE);
                                bannerImage.setVisibility(View.VISIBLE);
                            } else {
                                bannerImage.setVisibility(View.GONE);
                                bannerTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }


    private void onInitFetchDone() {
        Logger.trace("yzj-im", "ChatActivity initFetchDone, compensate = " + isFinishingFlag);

        initFetchDone = true;

        // If isFinishingFlag was set before the initial fetch finished, one extra fetch is
        // requested from the last synced message id with code 103. The flag is then cleared so
        // this runs once.
        if (isFinishingFlag) {
            String lastSyncMsgId = messageAdapter.getLastSyncedMsgId();
            Logger.trace("yzj-im", "ChatActivity initFetchDone, do compensate fetch, lastSyncMsgId = " + lastSyncMsgId);
            if (!TextUtils.isEmpty(lastSyncMsgId)) {
                String order = FetchMsgManager.getFetchOrder();
                messageSyncer.requestMsgList(lastSyncMsgId, order, FetchMsgManager.BIZ_ON_NEW_MSG);
            }
            isFinishingFlag = false;
        }

        refreshAtTip();
    }


    private XTMessageDataHelper createMessageDataHelper() {
        // Type 3 when a publicId is present, otherwise 0.
        int groupType = 0;
        if (!TextUtils.isEmpty(publicId)) {
            groupType = 3;
        }
        return new XTMessageDataHelper(this, groupType, publicId);
    }


    /**
     * Without the showMenu extra, personDetail.manager == 1 hides the menu even when menu items
     * exist.
     */
    private void updateMenuVisibility() {
        if (!getIntent().getBooleanExtra("showMenu", false)
                && personDetail != null
                && personDetail.manager == 1) {
            addButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.VISIBLE);
            if (group != null) {
                inputType = group.inputType;
            }

        } else if (menu == null || menu.size() == 0) {
            addButton.setVisibility(View.GONE);
            menuLayout.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.VISIBLE);

            if (group != null) {
                inputType = group.inputType;
            }
        } else {
            buildMainMenu();
            addButton.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            inputEditText.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.GONE);
            setInputMode(2);
            return;
        }
        setInputMode(3);
    }


    private void updateRecordingVolume(String filePath, int currLen) {
        final int ampValue = voiceManager.getRecordAmplitude();
        findViewById(R.id.record_dialog).setVisibility(View.VISIBLE);
        if (isLoadingHistory.get()) {

            findViewById(R.id.recording_container).setVisibility(View.INVISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.recording_container).setVisibility(View.VISIBLE);
            findViewById(R.id.recording_cancel_container).setVisibility(View.INVISIBLE);

            if (hintView == null) {
                hintView = (TextView) findViewById(R.id.tv_record_count);
            }

            // -1 from getRemainingSeconds means no countdown is shown.
            if (chatViewModel != null && chatViewModel.getRemainingSeconds(currLen) != -1) {
                hintView.setVisibility(View.VISIBLE);
                String text = getResources().getString(R.string.record_down_count, chatViewModel.getRemainingSeconds(currLen));
                hintView.setText(text);
            } else {
                hintView.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = (ImageView) findViewById(R.id.recording_amp);
            imageView.getLayoutParams();
            final int resId;
            // Amplitudes 1 to 6 choose a meter image. Any other value returns early and leaves the
            // previous image.
            switch (ampValue) {
                case 1:
                    resId = R.drawable.message_tip_volume_1;
                    break;
                case 2:
                    resId = R.drawable.message_tip_volume_2;
                    break;
                case 3:
                    resId = R.drawable.message_tip_volume_3;
                    break;
                case 4:
                    resId = R.drawable.message_tip_volume_4;
                    break;
                case 5:
                    resId = R.drawable.message_tip_volume_5;
                    break;
                case 6:
                    resId = R.drawable.message_tip_volume_6;
                    break;
                default:
                    return;
            }
            imageView.setImageResource(resId);
        }
    }


    /**
     * 31 is the request code under which the remark screen's result comes back.
     */
    private void startMobileSignRemark(double latitude,double longitude, String featureName, String rangeName){

        Intent intent = new Intent();
        intent.putExtra("mobile_sign_feature_name",featureName);
        intent.putExtra("mobile_sign_address",rangeName);
        intent.putExtra("mobile_sign_latitude",latitude);
        intent.putExtra("mobile_sign_longitude",longitude);
        intent.setClass(this,MobileSignAddRemarkActivity.class);
        startActivityForResult(intent,31);

    }


    /**
     * Applies a newly loaded group. A null group is ignored. The status comparison and the
     * participant fallback both read the previous this.group, so they must run before it is
     * replaced.
     */
    private void updateGroup(Group group, boolean isUpdate) {
        if (null == group) {
            return;
        }

        boolean hasChangedGroupStatus = false;
        if (null != this.group && group.status != this.group.status) {
            hasChangedGroupStatus = true;
        }
        // 同步参与人信息
        if (group.groupType == Group.SINGLE_GROUP || group.groupType == Group.MULTI_GROUP) {
            com.melvenix.android.util.ActivityIntentTools.syncGroupParticipants(group);
        }
        // 参与人为空时沿用当前群组的参与人
        List<String> paticipantIds = new LinkedList<String>();
        if (group.paticipantIds != null && group.paticipantIds.size() != 0) {
            paticipantIds = group.paticipantIds;
        } else if (null != this.group) {
            paticipantIds = this.group.paticipantIds;
        }
        this.group = group;
        this.group.paticipantIds = paticipantIds;
        if (chatViewModel != null) {
            chatViewModel.setGroup(this.group);
        }

        // 页面刷新
        final boolean finalHasChangedGroupStatus = hasChangedGroupStatus;
        // The runnable reads ChatActivity.this.group when it runs, not when it is posted. If
        // another update arrives first, it sees the newer group. uiHandler must already be created
        // by initView.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 数据刷新
                if (messageAdapter != null) {
                    messageAdapter.setGroup(ChatActivity.this.group);
                }
                title = ChatActivity.this.group.groupName;
                // UI设置
                if (ChatActivity.this.group.groupType == Group.MULTI_GROUP) { // 讨论组需要添加参与者
                    // A discussion group (type 2) with no participant list loads the list instead
                    // of updating the title. isUpdate is honoured only when a list exists.
                    if (ChatActivity.this.group.paticipantIds == null) {
                        loadParticipantIds();
                    } else {
                        if (isUpdate) {
                            updateTopTitle(ChatActivity.this.group, personDetail, avatarClickListener);
                        }
                    }
                } else {
                    if (isUpdate) {
                        updateTopTitle(ChatActivity.this.group, personDetail, avatarClickListener);
                    }
                }
                updateGroupUi(ChatActivity.this.group);
                //如果群被禁用、公告整个隐藏
                if (null != ChatActivity.this.group) {
                    if (!ChatActivity.this.group.isEnable()) {
                        titleBar.setAnnouncementVisibility(View.GONE);
                    }
                }
                // The watermark is set only on a status change. The first call, made while
                // this.group was still null, never counts as a change.
                if (finalHasChangedGroupStatus) {
                    //每次group状态改变才重新设置水印
                    if (null != ChatActivity.this.group
                            && (ChatActivity.this.group.isSafeMode()
                            || TeamPrefs.isCustomWatermark()
                            || ChatActivity.this.group.isPublicAccount())) {
                        WaterMarkUtil.setDefaultWatermark(ChatActivity.this, chatLayout);
                    } else {
                        chatLayout.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.chat_bg));
                    }
                }
            }
        });
    }


    /**
     * group must be non-null here, because its id and admin flag are read. A deleted banner is
     * treated as no banner, so the popup opens without a notice id.
     */
    private void showAnnouncementPopup(ChatBannerBean banner) {
        if (isFinishing()) {
            return;
        }
        if (banner != null && banner.isDeleted()) {
            banner = null;
        }
        if (announcementPopup == null) {
            createAnnouncementPopup();
        }
        if (announcementPopup != null) {
            AnnouncementParams params = new AnnouncementParams();
            params.setGroupId(group.groupId);
            params.setAdmin(group.isGroupManagerIsMe());
            params.setNoticeId(banner != null ? banner.getSourceId() : null);
            announcementPopup.setParams(params);
            if (!announcementPopup.isShowing()) {
                // Other popups are dismissed only when this one has just been shown.
                announcementPopup.showAsDropDown(titleBar);
                dismissPopupIfShowing();
            }
            announcementPopup.showBanner(banner);
        }

    }


    /**
     * "//traceroute" opens network diagnosis and sends nothing. It is checked before the blank and
     * length rules. The length limit counts UTF-16 chars, so 2001 chars is rejected.
     */
    private void sendTextMessage(final String content, List<MarkBlock> markBlocks, final boolean clearInput) {
        if ("//traceroute".equals(content)) {
            Intent intent = new Intent(this, NetworkDiagnosisActivity.class);
            startActivity(intent);
            return;
        }
        if (StringUtils2.isBlank(content)) {
            com.melvenix.android.util.ResourceUtils.showToast(getString(R.string.ext_497));
            return;
        } else if (content.length() > 2000) {
            Toast.makeText(this, R.string.single_text_cannot_exceed_2000_chars, Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 0) {
            // A pending draft is reused and overwritten rather than copied.
            final SendMessageItem message = null == draftMessage ? new SendMessageItem() : draftMessage;
            message.groupId = groupId;
            message.toUserId = userId;
            // In restricted (traceless) mode, the message goes out as type 14 with placeholder
            // content. The real text travels in param, e.g. {"content":"hi","msgType":2}.
            if (inputRestricted) {
                message.content = ChatMsgConstants.TRACELESS_NORMAL_CONTENT;
                message.msgType = 14;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", content);
                    jsonObject.put("msgType", 2);
                    message.param = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                message.content = content;
                message.msgType = 2;
            }
            message.important = important;
            message.traceless = inputRestricted;
            message.markBlocks = markBlocks;
            // Clearing important mode, resetting input and emptying the field happen only in the
            // callback, after the mention params are resolved.
            SendMessageItem.parseNotifyParamsByMarkBlocks(message, groupId, false, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    sendItem((SendMessageItem) value);
                }

                private void sendItem(SendMessageItem sendMessageItem) {
                    sendMessage(sendMessageItem);
                    clearImportantMode();
                    cancelReply();
                    if (clearInput) {
                        inputEditText.setText("");
                    }
                }
            });
        }
    }


    /**
     * 发送本地文件，如图片、视频、其他文件
     */
    private void sendLocalFiles(List<FileBean> localFiles) {
        // Sends each picked file on the image preprocess executor. Null entries and empty paths
        // are skipped. The extension is lower-cased, so "clip.MOV" is treated as "mov".
        try {
            if (CollectionUtils.isEmpty(localFiles)) {
                return;
            }
            for (int i = 0; i < localFiles.size(); i++) {
                FileBean fileBean = localFiles.get(i);
                if (fileBean == null) {
                    continue;
                }
                final String filePath = fileBean.getFilePath();
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                String ext = FilenameUtils.getExtension(filePath).toLowerCase();

                if ("mp4".equals(ext) || "mov".equals(ext)) { //这里当做视频处理
                    VideoFile videoFile = null;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(filePath);
                        String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                        // The extension alone is not trusted. Only a container MIME of video/mp4
                        // or video/quicktime makes it a video. Any other MIME, or a setDataSource
                        // failure, sends it as a plain file.
                        if ("video/mp4".equals(mimeType) || "video/quicktime".equals(mimeType)) {
                            videoFile = new VideoFile();
                            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long duration = 0L;
                            try {
                                // An unparsable duration leaves 0.
                                duration = Long.parseLong(durationText);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            videoFile.setLocalId(-1L);
                            videoFile.setVideoThumbId(-1L);
                            videoFile.setPath(filePath);
                            videoFile.setDuration(duration);
                            videoFile.setSize(fileBean.getFileSize());
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } finally {
                        // Released in finally so a failed probe still frees the retriever.
                        retriever.release();
                    }
                    if (videoFile != null) {
                        final VideoFile finalVideoFile = videoFile;
                        IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                sendVideoFile(finalVideoFile);
                            }
                        });
                    } else {
                        IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                sendFileMessage(filePath, false);
                            }
                        });
                    }
                } else if (FileOpener.isImagePath(ext) && FileOpener.isDecodableImage(filePath)) {
                    IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            prepareImageMessage(filePath, false, null);
                        }
                    });
                } else {
                    IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            sendFileMessage(filePath, false);
                        }
                    });
                }
            }
        } catch (Throwable thrown) {
            // Any failure while dispatching is passed to sneakyRethrow and its result thrown. The
            // loop stops at that file, but tasks already submitted still run.
            throw sneakyRethrow(thrown);
        }
    }


    /**
     * For "@", the field ends up as "@" with the cursor at 1. It is set to "@ " and the trailing
     * space is then removed through an edit on the text. For null, the text is set and no
     * selection is made.
     */
    public static void setForMelveNixVersion(EditText et,String messageStr){
        if ("@".equals(messageStr)) {
            messageStr = messageStr + " ";
            et.setText(messageStr);
            et.setSelection(messageStr.length());
            et.getText().replace(messageStr.length() - 1, messageStr.length(), "");
        } else {
            et.setText(messageStr);
            if (null != messageStr) {
                et.setSelection(messageStr.length());
            }
        }
    }


    /**
     * Hands back an unchecked throwable as it is and wraps a checked one, for the caller to throw.
     */
    private static RuntimeException sneakyRethrow(Throwable thrown) {
        if (thrown instanceof Error) {
            throw (Error) thrown;
        }
        return thrown instanceof RuntimeException ? (RuntimeException) thrown : new RuntimeException(thrown);
    }


    /**
     * 公告dialog弹出
     */
    private void showAnnouncementDialog(ChatBannerBean chatBannerBean) {
        // Does nothing while finishing or for a missing or deleted banner. announcementHandled is
        // reset for each new dialog. A null group gives a non-manager dialog with an empty group
        // id.
        if (isFinishing() || chatBannerBean == null || chatBannerBean.isDeleted()) {
            return;
        }
        announcementHandled = false;
        announcementDialog = new AnnouncementDialog(this, R.style.updateDialogStyle);
        announcementDialog.setManager(group != null && group.isGroupManagerIsMe());
        announcementDialog.setGroupId(group != null ? group.groupId : "");
        announcementDialog.setBanner(chatBannerBean);
        announcementDialog.show();
        announcementDialog.adjustLayoutSize();
    }


    /**
     * 准备发送图片数据
     */
    private void prepareImageMessage(String localPath, boolean sendOriginImg, String msgId) {
        // Runs on a background executor, and only the final insert is posted to the UI thread. A
        // non-empty msgId reuses that id, and hasMsgId is passed along with it.
        final SendMessageItem sendItem = new SendMessageItem();
        final boolean hasMsgId = !TextUtils.isEmpty(msgId);
        if (hasMsgId) {
            sendItem.msgId = msgId;
        }
        sendItem.groupId = groupId;
        sendItem.toUserId = userId;
        sendItem.msgType = inputRestricted ? 14 : 4;
        sendItem.content = inputRestricted ? ChatMsgConstants.TRACELESS_NORMAL_CONTENT : ChatMsgConstants.IMAGE_NORMAL_CONTENT;
        sendItem.traceless = inputRestricted;

        sendItem.localPath = localPath;

        String name = new File(localPath).getName();
        // The extension is the last dot segment of the full path. For example, "/sdcard/photo.JPG"
        // gives "JPG". A name without a dot leaves ext unset.
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            String[] temp = sendItem.localPath.split("\\.");
            sendItem.ext = temp[temp.length - 1];
        }

        boolean isGifFile = com.melvenix.android.util.ActivityIntentTools.isGifUri(this, localPath);
        sendItem.isGif = isGifFile ? 1 : 0;
        // GIFs are always sent as the original. Restricted mode forces a compressed image even for
        // a GIF.
        boolean sendOriginImage = isGifFile || sendOriginImg;
        if (inputRestricted) {
            sendOriginImage = false;
        }
        Logger.f("yzj-im", "ChatActivity preProcessSendImage, sendOriginImg=" + sendOriginImg + ", isGif=" + isGifFile + ", fileExt=" + sendItem.ext);
        if (!sendOriginImage) {
            //1.非原图时压缩成标准大小
            String path = ImageUtils.getDefaultImageUrl(localPath);
            // If compression returns null, the original path is kept.
            if (path != null) {
                sendItem.localPath = path;
            }
        } else {
            //2.原图时heic格式转换成jpeg
            if ("heic".equalsIgnoreCase(sendItem.ext) || "heif".equalsIgnoreCase(sendItem.ext)) {
                Logger.f("yzj-im", "ChatActivity preProcessSendImage, 发送heic/heif原图，执行压缩转换成jpg");
                // An original HEIC/HEIF image is converted with a size argument of 2000. A null
                // result keeps the original file.
                String path = ImageUtils.getImageUrl(localPath, 2000);
                if (path != null) {
                    sendItem.localPath = path;
                }
            }
        }

        RecMessageItem itemForCache = sendItem.changeToRec(null);
        // picFile points to the compressed or converted file, taken before restricted mode swaps
        // in the cached copy. The JSON "size" is therefore that file's length.
        File picFile = new File(sendItem.localPath);
        if (inputRestricted) {
            //无痕讨论组图片特殊处理
            sendItem.localPath = com.melvenix.android.util.ActivityIntentTools.cacheRecordFile(this, itemForCache, picFile);
        }
        int[] imgSize = ImageCaptureUtil.getImageSize(sendItem.localPath);
        sendItem.getBundle().putBoolean("isOriginImage", sendOriginImage);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("isEncrypted", false);
            jsonObj.put("name", name);
            jsonObj.put("ext", sendItem.ext);
            jsonObj.put("size", picFile.length());
            // ftype 1 is overwritten with 2 for GIFs.
            jsonObj.put("ftype", 1);
            if (isGifFile) {
                jsonObj.put("ftype", 2);
                jsonObj.put("emojiType", "original");
            }
            if (sendItem.traceless)
                jsonObj.put("traceless", sendItem.traceless);
            // Dimensions are written only when both are positive.
            if (imgSize[0] > 0 && imgSize[1] > 0) {
                jsonObj.put("picWidth", imgSize[0]);
                jsonObj.put("picHeight", imgSize[1]);
            }
            jsonObj.put("msgType", 4);
            // oriPath always holds the path as picked, not the processed one.
            jsonObj.put("oriPath", localPath);
            jsonObj.put("sendOriginImg", sendOriginImage);
            sendItem.param = jsonObj.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                insertSendingMessage(sendItem, hasMsgId);
            }
        });
    }



    /**
     * 发送带对应路径的图片消息
     *
     * @param path          对应图片路径
     * @param sendOriginImg 是否发送原图
     */
    private void sendImageAsync(final String path, final boolean sendOriginImg, final String msgId) {
        // An empty path is ignored before any work is queued.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
            @Override
            public void run() {
                prepareImageMessage(path, sendOriginImg, msgId);
            }
        });
    }


    /**
     * An empty or null list only shows a toast. A single message must pass isCanCollection.
     * Several messages are saved together with the group's header and name, or "" when there is no
     * group.
     */
    private void collectMessages(final List<RecMessageItem> recordList) {
        if (recordList == null || recordList.size() == 0) {
            ToastUtils2.show(ChatActivity.this, getString(R.string.all_msg_cannot_collection));
            return;
        } else if (recordList.size() == 1) {
            RecMessageItem recMessageItem = recordList.get(0);
            // 检测是否可收藏
            if (null != recMessageItem) {
                if (MessageUtils.isCanCollection(recMessageItem)) {
                    FavoriteHelper.favoriteMessage(this, recMessageItem, new FavoriteHelper.FavoriteCallback() {
                        @Override
                        public void favoriteMsgSucc() {
                            showCollectionSuccess();
                        }
                    });
                    if (bottomBar.getVisibility() == View.VISIBLE) {
                        setMultiSelectMode(null, true);
                    }
                } else {
                    ToastUtils2.show(ChatActivity.this, getString(R.string.all_msg_cannot_collection));
                }
            }
        } else {
            String groupId = this.groupId;
            String groupPic = group != null ? group.headerUrl : "";
            String groupName = group != null ? group.groupName : "";

            FavoriteHelper.favoriteMessages(this, recordList, groupId, groupPic, groupName, new FavoriteHelper.FavoriteCallback() {
                @Override
                public void favoriteMsgSucc() {
                    showCollectionSuccess();
                }
            });
        }
        // Any non-empty attempt leaves multi-select mode if the bottom bar is showing.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            setMultiSelectMode(null, true);
        }
    }


    /**
     * forwardMode is one-shot. It is cleared right after a plain forward.
     */
    private void relayMessages(List<RecMessageItem> recordList) {
        if (recordList == null || recordList.size() == 0) {
            ToastUtils2.show(ChatActivity.this, getString(R.string.all_msg_cannot_merge));
            return;
        } else if (recordList.size() == 1) {
            if (!forwardMode) {
                RecMessageItem recMessageItem = recordList.get(0);
                // 检测是否可合并
                if (null != recMessageItem) {
                    if (canRelayOrShareMessage(recMessageItem)) {
                        // When ifCanRelay fails, nothing is forwarded and no toast is shown.
                        if (MessageUtils.ifCanRelay(recMessageItem)) {
                            com.melvenix.android.util.ActivityIntentTools.forwardRecordToGroup(this, recMessageItem, 0, group,
                                    group != null && !group.isExtGroup());
                            if (bottomBar.getVisibility() == View.VISIBLE) {
                                setMultiSelectMode(null, true);
                            }
                        }
                    } else {
                        ToastUtils2.show(ChatActivity.this, getString(R.string.all_msg_cannot_merge));
                    }
                }
            } else {
                com.melvenix.android.util.ActivityIntentTools.forwardRecords(ChatActivity.this, recordList, 0, group);
                forwardMode = false;
            }
        } else {
            if (!forwardMode) {
                // Several messages in normal mode are merged into one forward, and 101 is the
                // request code for its result.
                com.melvenix.android.util.ActivityIntentTools.forwardMergedRecords(this, recordList, group, 101);
            } else {
                com.melvenix.android.util.ActivityIntentTools.forwardRecords(ChatActivity.this, recordList, 0, group);
                forwardMode = false;
            }
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            setMultiSelectMode(null, true);
        }
    }


    /**
     * 发送多个媒体文件（图片或视频）
     * sendOriginImg 发送图片时是否发送原图
     * mediaFiles 要发送的媒体文件，图片还是视频由各自具体类型区分
     */
    private void sendMediaFiles(final boolean sendOriginImg, final List<BMediaFile> mediaFiles) {
        // One task is submitted per file. mediaFiles must not be null. Types other than VideoFile
        // and PictureFile are skipped. sendOriginImg affects pictures only.
        for (final BMediaFile mediaFile : mediaFiles) {
            if (mediaFile instanceof VideoFile) {
                IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        sendVideoFile((VideoFile) mediaFile);
                    }
                });
            } else if (mediaFile instanceof PictureFile) {
                IMExecutors.getImagePreprocessExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        prepareImageMessage(mediaFile.getPath(), sendOriginImg, null);
                    }
                });
            }
        }
    }


    /**
     * 打开媒体文件选择器
     */
    private void openMediaPicker(Activity ac, int requestCode) {
        if (!ImageCaptureUtil.isExternalStorageMounted()) {
            ToastUtils2.showWithDuration(ac, ResourceUtils.getString2(R.string.toast_57), Toast.LENGTH_LONG);
        } else {
            // Show mode is 1 normally and 0 in restricted mode. The toast uses ac, while the
            // picker is started from this activity.
            GalleryBuilder.create(this).setShowMode(!inputRestricted ? 1 : 0).startForResult(requestCode);
        }
    }


    private void initView() {
        // Created first because updateGroup posts its UI work to this handler.
        uiHandler = new ChatHandler(this);
        atTipView = findViewById(R.id.chat_unread);
        initViews();
        bindClickListeners();
        bottomNewMsgView = findViewById(R.id.tv_bottom_new_msg);
        bottomNewMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageAdapter != null) {
                    messageAdapter.scrollToBottom();
                }
            }
        });
    }


    /**
     * A single chat (no group, userId set) is judged by the userId suffix alone. Otherwise the
     * group flag or the groupId suffix decides. With no group and no userId, only groupId is
     * checked.
     */
    private boolean isExtGroup() {
        if (group == null && !TextUtils.isEmpty(userId)) {
            return ChatIdUtils.endsWithSuffix(userId); //单聊的情况
        } else if ((group != null && group.isExtGroup()) || ChatIdUtils.endsWithSuffix(groupId)) {
            return true;
        }
        return false;
    }


    /**
     * Ends a voice recording. When complete is false, the recording is discarded. Otherwise it is
     * kept only if it lasted at least one unit of msgLen.
     */
    private void stopVoiceRecord(boolean complete) {
        forwardTextView.setPressed(false);
        forwardTextView.setText(R.string.auto_transfer_text);
        // The button is reset on every call. When neither the timer nor its task exists, nothing
        // was recording, so a repeated call stops here.
        if (recordTimerTask == null && timer == null) {
            return;
        }
        // The flag is cleared before the rest of the teardown, so other readers of it see that
        // recording has ended.
        recording.set(false);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        hideRecordDialog();

        SystemClock.sleep(300);

        if (!complete) {
            voiceManager.stopRecording(false);
            voiceManager = null;
        } else if (pendingVoiceItem.msgLen < 1) {
            pendingVoiceItem = null;
            voiceManager.stopRecording(false);
            ToastUtils2.showRes(MelvenixApplication.getContext(), R.string.msg_audio_recorder_short);
        } else {
            // Lengths of 58 or 59 are rounded up, so a 59-second recording is sent with msgLen 60.
            if (pendingVoiceItem.msgLen == 59 || pendingVoiceItem.msgLen == 58){
                pendingVoiceItem.msgLen = 60;
            }

            voiceManager.stopRecording(true);
        }

        if (null != mAudioManager) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
        // The timer and task are nulled and lastTimerTick is zeroed so the next recording starts
        // from a clean state and the early return above works.
        recordTimerTask.cancel();
        timer.cancel();
        timer.purge();
        recordTimerTask = null;
        timer = null;
        lastTimerTick = 0;
    }


    /**
     * 打开选择@人页面
     */
    private void openAtMemberPicker(boolean isEnterAtByHand) {
        // Needs a group with more than one participant and a non-empty groupId. Otherwise there is
        // nobody to mention.
        if (group == null || group.paticipantIds == null || group.paticipantIds.size() <= 1) {
            return;
        }
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // Set before launching so the 0x64 (100) result can be matched to this request.
        atPending = true;
        Intent atIntent = AtMemberActivity.createIntent(this, groupId);
        if (isEnterAtByHand) {
            atIntent.putExtra("isEnterAtByHand", true);
        }
        startActivityForResult(atIntent, 0x64);
    }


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
            fromNewMembers = savedInstanceState.getBoolean("isFromNewMembers", false);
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


    private void setInputMode(final int mode) {
        setInputMode(mode, false);
    }


    private void toggleEmotionPanel(View view, final int index) {
        if (isSoftKeyboardShowing()) {
            // 键盘正在显示：先关闭键盘，面板稍后再显示
            boolean hideSucc = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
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



    private void deleteMessageLocally(final RecMessageItem item) {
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
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        updateTopTitle(group, personDetail, avatarClickListener);
                    }
                });
    }


    private void checkSpaceMainUser(String spaceMainUser) {
        // Only ids ending in "_ext" are checked, and only that ending is removed, so "abc_ext"
        // becomes "abc".
        if (spaceMainUser == null || !spaceMainUser.endsWith("_ext")) {
            return;
        }
        String myMainUser = spaceMainUser.substring(0, spaceMainUser.length() - "_ext".length());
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
        String name = "[" + gemotionKey + "]";
        // nextInt(5) returns 0 to 4, so the reported size is 20 to 24 KiB. For example, 2 gives
        // (20 + 2) * 1024 = 22528.
        String size = "" + (20 + (new Random().nextInt(5))) * 1024;
        // mtime and uploadDate both use whole seconds, not milliseconds.
        String mtime = "" + System.currentTimeMillis() / 1000;
        try {
            item.msgType = 8;
            JSONObject obj = new JSONObject();
            obj.put("name", name);
            obj.put("ext", "png");
            obj.put("size", size);
            obj.put("file_id", emotionId);
            obj.put("mtime", mtime);
            obj.put("emojiType", "original");
            obj.put("ftype", 2);
            obj.put("uploadDate", mtime);
            item.groupId = groupId;
            item.toUserId = userId;
            // This is the length of the bracketed key. For example, "smile" becomes "[smile]",
            // which gives 7.
            item.msgLen = Integer.parseInt("" + name.length());
            item.content = "[" + emotionContent + "]";
            item.param = obj.toString();
            this.sendMessage(item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void refreshMessages(List<RecMessageItem> deleted) {
        notifyDataSetChanged();
    }


    @Override
    public void showEmotionLimitReached() {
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
    public void openAppMenu(XtMenu xtMenu, String str) {
        Uri.Builder builder = new Uri.Builder().scheme("miniapp").authority(xtMenu.getAppid()).encodedQuery(str);
        String openUrl = builder.toString();
        boolean isMiniApp = MiniAppLauncher.INSTANCE.gotoMiniAppFromLightApp(this, xtMenu.getAppid(), openUrl);
        if (isMiniApp) {
            return;
        }
        WebLauncher.openAppPage(this, xtMenu.getAppid(), xtMenu.getName(), str);
    }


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



    @Override
    public void showBannerWithState(ChatBannerBean banner, boolean checkNew) {
        // 仅在可用的群组中展示公告
        if (group != null && group.isEnable() && group.groupType == Group.MULTI_GROUP) {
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
    public void onLocationReceived(YZJLocation location) {
        sendLocation(location);
    }


    public void showAddScheduleSuccess(final AddScheduleRequest.AddScheduleResult result) {
        showCollectionBanner(getString(R.string.add_schedule_success), new View.OnClickListener() {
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


    public Resources getHostResources() {
        return getResources();
    }


    @Override
    public boolean isAtAllEnabled() {
        // @all is allowed only in groups of type 2, for the group manager or when it is not
        // limited to managers.
        return group != null && group.groupType == Group.MULTI_GROUP && (group.isGroupManagerIsMe() || !group.isOnlyManagerCanAtAll());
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
        // The reply is cancelled only when nothing has been typed, so a typed draft keeps its
        // reply.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            cancelReply();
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
        showCollectionBanner(getString(R.string.collection_succ),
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
                return personId;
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
        confirmDialog.showAtLocation(this.<View>findViewById(R.id.chat_lay), Gravity.BOTTOM, 0, forwardHeight);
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
        if (group != null && (group.groupType != Group.MULTI_GROUP || group.isGroupBanned() && !group.isGroupManagerIsMe())) {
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
                                boolean groupMode = true;
                                // A missing group or an external group launches the preview in
                                // non-group mode.
                                if (ChatActivity.this.group == null || ChatActivity.this.group.isExtGroup()) {
                                    groupMode = false;
                                }
                                MultiImagesFrameActivity.launchWithGroup(ChatActivity.this, ChatActivity.this.publicId, images, position, groupMode, ChatActivity.this.groupId);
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


    @com.squareup.otto.Subscribe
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
    public void showDeleteResult(String i) {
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
    public void showEmotionTip(String i) {
        ToastUtils2.showToast(this, i);
    }


    @Override
    public void showSignFailedTip(String i) {
        ToastUtils2.showToast(this, i);
    }


    @Override
    public void showLocationError(String i) {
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


    public boolean isChatNormal() {
        return group != null && group.isChatNormal();
    }


    public void onHeaderTitle(String title) {
        // The dialog uses the chat title as its heading and the received text as its body.
        Dialog dialog = DialogUtils.showConfirmDialog(this,
                this.title,
                title,
                getString(R.string.i_know_tips),
                new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View v) {
                        AnalyticsUtils.logEvent("signin_nol_photo");
                    }
                }, true, true);
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // The cancel event is logged once per press, on the first key-down of back.
                    // Returning false lets the dialog continue its own key handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        dialogInterface.dismiss();
                        AnalyticsUtils.logEvent("signin_nol_cancel");
                    }
                    return false;
                }
            });
        }
    }


    public void onHeaderSubtitle(String subtitle) {
        ToastUtils2.showToast(this, subtitle, Toast.LENGTH_LONG);
    }


    public void sendMessage(SendMessageItem messageItem) {
        insertSendingMessage(messageItem, false);
    }


    public void loadMoreHistory(boolean top) {
        onInitFetchDone();
        // A non-top load stops here, so pending share items are sent only after a top load.
        if (!top) return;
        if (AppDataConfig.TeamPrefs.isFeatureAlwaysOn()) {
            // More history is fetched only once at least 10 messages are loaded. The two branches
            // gate on different keys: cacheKey when the team feature is always on, groupId
            // otherwise.
            if (!TextUtils.isEmpty(cacheKey) && messageCount >= 10) {
                loadMoreMessages();
            }

        } else {
            if (!TextUtils.isEmpty(groupId)) {
                if (messageCount >= 10) {
                    // The slice and cache lookups run on the database executor. lastMsgId and the
                    // tip are then set back on the UI thread. A missing slice or an empty offset
                    // id leaves both untouched.
                    IMExecutors.getDbExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            MsgSlice slice = MsgSliceDao.getLatestSlice(groupId);
                            if (slice == null)
                                return;
                            // The offset is zero-based, so messageCount - 1 selects the oldest
                            // loaded message. With 10 messages it asks for offset 9 inside the
                            // latest slice's time range.
                            String offsetMsgId = MsgCacheItem.getOffsetMsgIdInRange(groupId, slice.beginMsgTime, slice.endMsgTime, messageCount - 1);
                            if (TextUtils.isEmpty(offsetMsgId))
                                return;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    lastMsgId = offsetMsgId;
                                    refreshAtTip();
                                }
                            });
                        }
                    });
                }
            }
        }
        sendPendingShareItems();
    }


    public void setMergeEnabled(boolean enabled) {
        // Merge and forward are enabled together, and their icon and text colors follow the same
        // flag.
        mergeButtonLayout.setEnabled(enabled);
        forwardMsgLayout.setEnabled(enabled);
        mergeIcon.setBackgroundResource(enabled ? R.drawable.merge_btn_selector : R.drawable.merge_msg_press);
        forwardMsgText.setTextColor(enabled ? getResources().getColor(R.color.fc5) : getResources().getColor(R.color.fc2));
    }


    public void setCollectionEnabled(boolean enabled) {
        atPanelContainer.setEnabled(enabled);
        collectionIcon.setBackgroundResource(enabled ? R.drawable.collection_btn_selector : R.drawable.merge_collection_press);
    }


    public void setDeleteEnabled(boolean enabled) {
        deleteButtonLayout.setEnabled(enabled);
        deleteIcon.setBackgroundResource(enabled ? R.drawable.delete_btn_selector : R.drawable.more_btn_delete_press);
    }


    public void startGroupSettingActivity(String otherGroupId, String otherUserId, boolean openshow) {
        ActivityUtils.hideKeyboard(this);
        Intent intent = new Intent();
        intent.setClass(this, GroupSettingActivity.class);
        intent.putExtra("groupId", otherGroupId);
        intent.putExtra("userId", otherUserId);
        intent.putExtra("title", title);
        intent.putExtra("header", getIntent().getStringExtra("personHeadUrl"));
        intent.putExtra("IsSetName", openshow);
        // Request code 0 routes the settings result into case 0 of onActivityResult.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }


    public void notifyDataSetChanged() {
        // A finishing activity skips the adapter refresh.
        if (isFinishing()) {
            return;
        }
        this.messageAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (RESULT_OK == resultCode) {
                    // Without an adapter, none of the returned settings flags are applied.
                    if (messageAdapter == null) {
                        return;
                    }
                    messageAdapter.setPublicFlag(false);
                    String newGroupId = "";
                    boolean deleteAll = false;
                    boolean markAllAsRead = false;
                    boolean hasChatFiles = false;
                    if (data.hasExtra("groupId")) {
                        newGroupId = data.getStringExtra("groupId");
                    }
                    // Quitting ends the activity before any other returned flag is applied.
                    // NewGroupId is "" when no groupId extra came back.
                    if (data.getBooleanExtra("QuitGroup", false)) {//退群
                        Intent intent = new Intent();
                        intent.putExtra("NewGroupId", newGroupId);
                        setResult(RESULT_OK, intent);
                        ActivityUtils.hideKeyboard(this);
                        finish();
                        return;
                    }
                    if (data.hasExtra("MarkAllAsRead")) {//标记所有
                        markAllAsRead = data.getBooleanExtra("MarkAllAsRead", false);
                    }
                    if (data.hasExtra("DeleteAll")) {//清除全部
                        deleteAll = data.getBooleanExtra("DeleteAll", false);
                    }
                    if (data.hasExtra("hasChatFiles")) {
                        hasChatFiles = data.getBooleanExtra("hasChatFiles", false);
                    }
                    if (!StringUtils2.isEmptyString(newGroupId)) {
                        if (!TextUtils.isEmpty(groupId)) {
                            if (!newGroupId.equals(groupId)) {
                                Intent intent = new Intent();
                                intent.putExtra("NewGroupId", newGroupId);
                                setResult(RESULT_OK, intent);
                                ActivityUtils.hideKeyboard(this);
                                // There is no return after this finish. The deleteAll,
                                // markAllAsRead, hasChatFiles and group reload steps below still
                                // run on the finishing activity.
                                super.finish();
                                overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
                            }
                        }
                    }
                    if (deleteAll) {
                        LinkedList<RecMessageItem> emptyMessages = new LinkedList<>();
                        messageAdapter.setMessages(emptyMessages);
                    }
                    if (markAllAsRead) {
                        messageAdapter.markPendingMessages();
                    }
                    if (hasChatFiles) {
                        chatViewModel.handleResult(data);
                    }

                    if (group != null) {
                        IMExecutors.getDbExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // group is replaced with the reloaded copy, which is why the UI
                                // step below checks it for null again. The title, header, adapter
                                // and background are refreshed only when the reload found a group.
                                group = Cache.loadGroup(group.groupId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (chatViewModel != null)
                                            chatViewModel.setGroup(group);
                                        if (group != null) {
                                            title = group.groupName;
                                            updateTopTitle(group, personDetail, avatarClickListener);
                                            messageAdapter.refreshGroup(group);
                                            // A watermark is drawn in safe mode, with a team
                                            // custom watermark, or for a public account. Otherwise
                                            // the plain chat background is set, which covers a
                                            // group that leaves those modes.
                                            if (null != group && (group.isSafeMode() || AppDataConfig.TeamPrefs.isCustomWatermark() || group.isPublicAccount())) {
                                                WaterMarkUtil.setDefaultWatermark(ChatActivity.this, chatLayout);
                                            } else {
                                                chatLayout.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.chat_bg));
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }

                }
                break;
            case 1:
                if (RESULT_OK != resultCode) {
                    return;
                }
                if (data != null && data.getData() != null) {
                    String path = ImageCaptureUtil.getFilePathFromUri(this, data.getData());
                    if (StringUtils2.isImagePath(path)) {
                        openPhotoFilter(this, path);
                    } else {
                        sendUri(data.getData(), false);
                    }
                }
                break;
            case 2: {
                String cameraPath = "";
                if (RESULT_OK != resultCode) {
                    return;
                }
                capturePhotoName = Cache.getLastCameraImgFileName();
                // With the system camera, the file named by the cached camera name goes to the
                // image editor, and data is not read. Only the custom camera returns its path in
                // an extra.
                if (!CaptureHelper.useCustomCamera()) {
                    PhotoSaver.openImageEditor(this, PathUtils.getMsgImageDir() + capturePhotoName, 0);
                    return;
                }
                cameraPath = data.getStringExtra("extra_capture_file_return");
                if (TextUtils.isEmpty(cameraPath)) {
                    return;
                }
                MediaFileUtils.scanMediaFile(cameraPath);
                // Pending handler messages with what == 2 are dropped before the image is sent.
                // The gallery branch below does the same.
                if (null != uiHandler)
                    uiHandler.removeMessages(2);
                sendImageByPath(cameraPath, false);
                break;
            }
            case 3:
                if (RESULT_OK != resultCode) {
                    return;
                }

                if (null == data) {
                    return;
                }

                // For person ids starting with "XT-" or "EXT_", only the subscribe flag is synced
                // and the chat stays open. The cache is written only when the value changed. A
                // missing extra counts as 0.
                if (personDetail != null && !TextUtils.isEmpty(personDetail.id) && (personDetail.id.startsWith("XT-") || personDetail.id.startsWith("EXT_"))) {
                    if (personDetail.subscribe != data.getIntExtra("subscribe", 0)) {
                        personDetail.subscribe = data.getIntExtra("subscribe", 0);
                        PersonCacheHelper.getInstance().updateDetail(personDetail, false);
                    }
                    return;
                }

                String personId = "";
                if (data.hasExtra("userId")) {
                    personId = data.getStringExtra("userId");
                }

                // A non-empty userId from the detail screen ends this chat. The caller receives
                // NewUserId plus header, title, hasOpened (default true) and defaultPhone.
                if (!StringUtils2.isEmptyString(personId)) {
                    Intent intent = new Intent();
                    intent.putExtra("NewUserId", personId);
                    intent.putExtra("header", data.getStringExtra("header"));
                    intent.putExtra("title", data.getStringExtra("title"));
                    intent.putExtra("hasOpened", data.getBooleanExtra("hasOpened", true));
                    intent.putExtra("defaultPhone", data.getStringExtra("defaultPhone"));
                    setResult(RESULT_OK, intent);
                    ActivityUtils.hideKeyboard(this);
                    super.finish();
                }
                break;
            case 4:
            case 8:
                if (RESULT_OK != resultCode) {
                    return;
                }
                chatViewModel.handleResult(data);
                break;
            case 5: {
                if (RESULT_OK != resultCode) {
                    return;
                }
                String imageResult;
                if (null != uiHandler) {
                    uiHandler.removeMessages(2);
                }
                // Only the first picked image is sent, using its thumb URL. An empty or missing
                // list sends nothing.
                ArrayList<ImageUrl> list = (ArrayList<ImageUrl>) CastUtils.cast(data.getSerializableExtra("sl"));
                if (list != null && list.size() > 0) {
                    ImageUrl image = list.get(0);
                    imageResult = image.getThumbUrl();
                } else {
                    return;
                }
                sendImageByPath(imageResult, false);
                break;
            }
            case 10:
            case 104:
                if (RESULT_OK == resultCode) {
                    sendMediaFiles(data.getBooleanExtra("EXTRA_OPEN_ORIGIN", false), (List) CastUtils.cast(data.getSerializableExtra("EXTRA_MEDIA_PICK_DATA")));
                }
                break;
            case 13: {
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                String path = data.getStringExtra("intent_local_path_of_video");
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // The thumbnail sits beside the video with a .jpg extension, so "/v/a.mp4" becomes
                // "/v/a.jpg". replace() changes every ".mp4" in the path, not only the suffix.
                // Size and duration default to 0 when absent.
                String thumbPath = path.replace(".mp4", ".jpg");
                long size = data.getLongExtra("intent_the_size_of_video", 0);
                int time = data.getIntExtra("intent_the_time_of_video", 0);
                sendVideoMessage(path, thumbPath, size, time, new Bundle());
                break;
            }
            case 15:
                // This case does not check resultCode, so the app list is requested again on any
                // return while chatViewModel exists.
                GroupAppQuery queryParams = new GroupAppQuery();
                queryParams.setGroup(group);
                queryParams.setPublicId(publicId);
                queryParams.setUserId(userId);
                if (null == chatViewModel) {
                    return;
                }
                chatViewModel.getAppList(queryParams);
                break;
            case 37:
                if (RESULT_OK != resultCode) {
                    return;
                }
                if (!CaptureHelper.useCustomCamera())
                    handleImageResult(data);
                break;
            case 45:
                if (data == null || resultCode != RESULT_OK) {
                    return;
                }
                if (data.getBooleanExtra("hasUnreaderUserChange", false)
                        && messageAdapter != null) {
                    messageAdapter.refreshGroupState();
                }
                break;
            case 100:// 给某人提醒
                // The mention flag is cleared even when the picker was cancelled. currentInputMode is
                // reset to -1 before switching to input mode 0 so that the contacts are inserted
                // into the text box.
                atPending = false;
                if (RESULT_OK == resultCode) {
                    currentInputMode = -1;
                    setInputMode(0, true);
                    if (null != data) {
                        MentionMarkHelper.insertReplyAtContacts(inputEditText, this, data);
                    }
                }
                break;
            case 18: {
                if (RESULT_OK != resultCode || null == data || null == data.getExtras()) {
                    return;
                }
                final RecMessageItem item = (RecMessageItem) data.getExtras().getSerializable("msg");
                final String content = data.getExtras().getString("content");
                // The original message is withdrawn before its copy carrying the recognized text
                // is sent, so the chat never shows both.
                withdrawMessage(item, true);
                SendMessageItem messageItem = MessageItemFactory.cloneWithRecognizedText(item, content);
                sendMessage(messageItem);
                break;
            }
            case 19: {
                if (data == null) {
                    return;
                }
                if (null == chatViewModel) {
                    return;
                }
                // A missing location extra still sends, with 0/0 coordinates and empty names.
                // picid is read separately and may be null.
                double _latitude = 0;
                double _longitude = 0;
                String _featureName = "";
                String _address = "";
                YZJLocation _location = (YZJLocation) data.getSerializableExtra("location");
                if (_location != null) {
                    _address = _location.getAddress();
                    _featureName = _location.getFeatureName();
                    _latitude = _location.getLatitude();
                    _longitude = _location.getLongitude();
                }
                String _picId = (String) data.getSerializableExtra("picid");

                chatViewModel.sendLocationData(_latitude, _longitude, _featureName, _address, _picId);
                break;
            }
            case 30: {
                if (data == null) {
                    return;
                }
                YZJLocation location = (YZJLocation) data.getSerializableExtra("location");
                // The draft fields are cleared first so a previous pick cannot leak into this
                // remark. A blank address falls back to the feature name.
                latitude = 0;
                longitude = 0;
                draftTitle = "";
                draftSubtitle = "";
                if (location != null) {
                    draftTitle = location.getFeatureName();
                    draftSubtitle = location.getAddress();
                    if (ImageCaptureUtil.isBlankText(draftSubtitle)) {
                        draftSubtitle = draftTitle;
                    }
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                startMobileSignRemark(latitude, longitude, draftTitle, draftSubtitle);
                break;
            }
            case 31:
                if (data == null) {
                    return;
                }
                if (null == chatViewModel) {
                    return;
                }
                chatViewModel.handleSelectResult(data);
                break;
            case 102: {
                if (RESULT_OK != resultCode) {
                    return;
                }

                String chatId = null;

                // In a group chat the id comes from the loaded group. In a one-to-one chat it is
                // built from both user ids. Otherwise chatId stays null when passed to
                // parseRedPacket.
                if (!TextUtils.isEmpty(groupId)) {
                    if (group != null) {
                        chatId = group.groupId;
                    }
                } else if (personDetail != null) {
                    String currentUserId = Me.get().id;
                    String targetUserId = personDetail.id;

                    // 单聊时按两人id排序后拼接
                    if (!TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(targetUserId)) {
                        // Both sides of a one-to-one chat must derive the same id, so the two user
                        // ids are joined in lexicographic order. For example, "u2" and "u1" give
                        // "u1-u2" no matter who sends. The comparison is by string, so "u10" sorts
                        // before "u9".
                        chatId = currentUserId.compareTo(targetUserId) <= 0 ? currentUserId + "-" + targetUserId : targetUserId + "-" + currentUserId;
                    }
                }

                com.galvonex.redpacket.RedPacketHelper helper = new com.galvonex.redpacket.RedPacketHelper();
                RedPacketInfo redPacketInfo = helper.parseRedPacket(chatId, data);
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("redId", redPacketInfo.redId);
                    jsonObject.put("redMessage", redPacketInfo.redMessage);
                    jsonObject.put("redName", redPacketInfo.redCoverUrl);
                    jsonObject.put("redAmount", redPacketInfo.redLinkUrl);
                    jsonObject.put("redNumber", redPacketInfo.redTitle);
                    jsonObject.put("redType", redPacketInfo.redType);
                    jsonObject.put("senderOpenId",Me.get().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SendMessageItem sendMessageItem = new SendMessageItem();
                // The visible text is the ext_535 template filled with the red packet message. The
                // structured fields travel in param as JSON, under msgType 19.
                String content = String.format(getString(R.string.ext_535), redPacketInfo.redMessage);
                sendMessageItem.content = content;
                sendMessageItem.msgType = 19;
                sendMessageItem.param = jsonObject.toString();
                sendMessage(sendMessageItem);
                break;
            }
            case 103:
                if (RESULT_OK == resultCode) {
                    String text = data.getStringExtra("text");
                    ArrayList markBlocks = data.getParcelableArrayListExtra("mark_blocks");
                    if (!TextUtils.isEmpty(text)) {
                        sendTextMessage(text, markBlocks, false);
                    }
                }
                // The @ tip is refreshed whether or not text came back.
                refreshAtTip();
                break;
            case 105:
                if (RESULT_OK == resultCode) {
                    sendLocalFiles(data.getParcelableArrayListExtra("extra_select_data"));
                }
                break;
            case 106:
                if (RESULT_OK == resultCode) {
                    String msgId = data.getStringExtra("go_back_to_msg_id");
                    if (!TextUtils.isEmpty(msgId)) {
                        applyMessageFilter(msgId);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back is consumed by the topmost transient layer first, in this order: popup, action
        // menu, function panel, an empty quoted reply, a share result, the record dialog,
        // full-screen view, then select mode. Only after none apply does the activity close.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (null != actionMenu && actionMenu.isShowing()) {
            actionMenu.dismiss();
            return;
        }
        if (bottomPanel != null && bottomPanel.isShow()) {
            bottomPanel.hide();
            return;
        }
        // With a quote and no typed text, back cancels the quote instead of leaving.
        if (hasQuotedMessage() && TextUtils.isEmpty(inputEditText.getText().toString())) {
            cancelReply();
            return;
        }
        if (openShareSuccessIfNeeded()) {
            return;
        }
        // While the record dialog is visible, back is swallowed without any action.
        if (!isFinishing() && findViewById(R.id.record_dialog).getVisibility() == View.VISIBLE) {
            return;
        }
        if (!isFinishing() && fullScreenLayout != null && fullScreenLayout.getVisibility() == View.VISIBLE) {
            fullScreenLayout.setVisibility(View.GONE);
            return;
        }
        // A visible bottom bar marks select mode, and back leaves that mode instead of the screen.
        if (!isFinishing() && bottomBar.getVisibility() == View.VISIBLE) {
            setMultiSelectMode(null, false);
            return;
        }
        super.onBackPressed();
    }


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
     * A new chat screen has no current group until its session is set up.
     */
    private void initChatState() {
        GroupSyncManager.getInstance().setCurrentGroupId(null);
    }


    /**
     * The insets listeners pad the layout themselves, so the window resizes for the keyboard and
     * lays out behind the system bars.
     */
    private static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
    }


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

        PushRegistrar.clearNotifications(this);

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
        bindTitleBar(this);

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

        ImageUitls.clearBitmapCache();
        ((MelvenixApplication) getApplication()).releaseWakeLock();
        chatViewModel.onDestroy();
        BusProvider.unregister(clickHandler);
    }


    @com.squareup.otto.Subscribe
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

        setForMelveNixVersion(inputEditText, event.mReply);
        // Mention blocks from "desc" are colored after the text is set, because they apply to the
        // EditText's current content.
        if (replyJo != null && replyDescJa != null) {
            markBlocks = MentionMarkHelper.parseMarkBlocks(replyDescJa);
            MentionMarkHelper.applyMarkColors(getResources(), inputEditText.getText(), markBlocks);
        }
        // currentInputMode is set back to -1, its starting value, before input mode 0 is applied.
        currentInputMode = -1;
        setInputMode(0, true);
    }



    @com.squareup.otto.Subscribe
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
    @com.squareup.otto.Subscribe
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
            public void onPermissionsGranted(int req, List<String> permissions) {
                // Request 1005 needs a second grant, the camera permission, before CameraPicker is
                // started with request code 13.
                if (req == 1005) {
                    requestCameraPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionsGranted(int req, List<String> permissions) {
                            CameraPicker.startVideoRecord(ChatActivity.this, 13);
                        }

                        @Override
                        public void onPermissionsDenied(int req, List<String> permissions) {
                        }
                    });
                } else if (req == 1006) {
                    openLocationSelect();
                } else if (req == 2003) {
                    stopVoiceRecord(true);
                }
            }

            @Override
            public void onPermissionsDenied(int req, List<String> permissions) {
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


    @com.squareup.otto.Subscribe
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


    @com.squareup.otto.Subscribe
    @Deprecated
    public void onUserWorkStatusEvent(UserWorkStatusEvent event) {
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }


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
        if (currentInputMode == 0) {
            inputEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            setInputMode(0, true);
        }
    }


    public void deleteMessageOnServer(final RecMessageItem item) {
        if (item == null) {
            return;
        }

        // Items with status 5 are removed locally with no server request. For all other statuses
        // the local delete runs only after the server reports success, and on failure the server
        // error is shown as a toast.
        if (item.status == 5) {
            deleteMessageLocally(item);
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
                        deleteMessageLocally(item);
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
            WaterMarkUtil.setDefaultWatermark(this, fullScreenLayout);
        } else {
            fullScreenLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
            WaterMarkUtil.setWatermark(ChatActivity.this, fullScreenLayout, "", "",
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
    public void deleteMessage(final RecMessageItem item) {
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


    /**
     * The long-press menu's names for this screen's message actions.
     */
    public boolean canForwardMessage(RecMessageItem item) {
        return canRelayOrShareMessage(item);
    }


    public boolean canShareToStatus(String content) {
        return canRelayOrShareContent(content);
    }


    public void selectMessage(RecMessageItem item) {
        switchFrameMode(item, false);
    }


    public void replyMessage(RecMessageItem item) {
        onMessageAdded(item);
    }


    public void markLater() {
        showBottomTag();
    }


    public void refreshAfterFavorite() {
        showCollectionSuccess();
    }


    public void moveFileToArchive(RecMessageItem item) {
        chatViewModel.moveFile(item, this, item.msgId);
    }


    public void collectEmotion(RecMessageItem item) {
        chatViewModel.addCustomEmotion(item);
    }


    /**
     * Menu click events come from a background task; the message is sent on the UI thread.
     */
    public void sendEventMessage(final SendMessageItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendMessage(item);
            }
        });
    }


    /**
     * The popup closed by itself (tap, outside touch, or a page it opened): the title button shows
     * its usual icon again.
     */
    public void onAnnouncementPopupDismissed() {
        titleBar.setAnnouncementBackgroup(AppDataConfig.TeamPrefs.isGroupSearchEnabled() ? R.drawable.selector_nav_btn_search : R.drawable.selector_announcement_title);
    }


    public void shareMessage(RecMessageItem item) {
        chatViewModel.shareMessage(item, this, groupId);
    }


    @com.squareup.otto.Subscribe
    public void schemeAppClick(OpenAppUrlEvent eventO) {
        final AppItem item = eventO.getAppItem();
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
                handleMenuItem(redPacketMenu, null, 0, null);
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
                handleMenuItem(managerMenu, null, 0, null);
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
                    requestCameraPermission(new PermissionCallback() {
                        @Override
                        public void onPermissionsGranted(int requestCode, List<String> list) {
                            CameraPicker.startVideoRecord(ChatActivity.this, 13);
                        }

                        @Override
                        public void onPermissionsDenied(int requestCode, List<String> list) {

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


    /**
     * Bus subscriber for this screen's group, app list, extension and unread events.
     */
    private class EventBusReceiver {
        @com.squareup.otto.Subscribe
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

        @com.squareup.otto.Subscribe
        public void getAppList(GroupAppQuery query) {
            query.setGroup(group);
            query.setPublicId(publicId);
            query.setUserId(userId);
            chatViewModel.getAppList(query);
        }

        @com.squareup.otto.Subscribe
        public void onGroupChangeEvent(GroupChangeEvent event) {
            Logger.info("yzj-im",
                    "ChatActivity onGroupChangeEvent start, , isResume = " + isResumed()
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

            boolean isResumed = isResumed();
            Activity activity = ((MelvenixApplication) getApplication()).getCurrentActivity();

            boolean isGroupTopActivity = activity instanceof SubjectRepliesActivity
                    || activity instanceof MultiImagesFrameActivity;
            // 界面不在前台时暂存事件
            if (!isResumed && !isGroupTopActivity) {
                chatConfig = event;
                if (updated) {
                    chatConfig.selected = true;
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
                        messageSyncer.requestMsgList(lastSyncMsgId, order, FetchMsgManager.BIZ_ON_NEW_MSG);
                    } else {
                        Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent, ready to fetch "
                                + "BIZ_ON_NEW_MSG, but receiveNewMsg is false, delay");
                        isFinishingFlag = true;
                    }
                } else {
                    String lastSyncMsgId2 = "";
                    String order = "new";
                    messageSyncer.requestMsgList(lastSyncMsgId2, order, FetchMsgManager.BIZ_FETCH_WITH_EMPTY_ID_ON_RECV_NEW_MSG);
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
                newGroup = XTMessageDataHelper.findGroup(event.group.groupId, null, false);
            } else {
                newGroup = PublicGroupCacheItem.loadGroup(event.group.groupId);
            }
            updateGroup(newGroup, true);
            Logger.debug("yzj-im", "ChatActivity onGroupChangeEvent end");
        }

        @com.squareup.otto.Subscribe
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
        @com.squareup.otto.Subscribe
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
                Logger.f("yzj-im", "ChatActivity onSendMsgEvent, 未发起过聊天的单人会话, userId = " + userId + ", resp.getGroupId = " + resp.getGroupId());
                int groupType = Group.SINGLE_GROUP;
                if (IdCheckUtils.isBotId(userId)) {
                    groupType = Group.PUBLIC_GROUP;
                }
                group = new Group();
                group.groupId = resp.getGroupId();
                group.groupName = title;
                group.groupType = groupType;
                group.paticipantIds.add(userId);
                // 存入
                if (groupType == Group.SINGLE_GROUP) {
                    MessageItemFactory.saveGroupToDatabase(group);
                }

                if (messageAdapter != null) {
                    messageAdapter.setGroup(group);
                }
                if (chatViewModel != null) {
                    chatViewModel.setGroup(group);
                }
                // 置预读标志
                if (groupType == Group.SINGLE_GROUP) {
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
                Logger.f("yzj-im", "ChatActivity onSendMsgEvent, event msg, return ");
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
                    Logger.f("yzj-im", "ChatActivity onSendMsgEvent, 发送失败，oldItem不空，更新状态");
                    messageAdapter.notifyItemChanged(pos);
                } else {
                    // If the failed message is not in the list, it is reloaded from storage by
                    // msgId and appended. Nothing is added when the lookup returns null.
                    RecMessageItem mst = MsgCacheItem.loadMsg(resp.getGroupId(), sendItem.msgId);
                    Logger.f("yzj-im", "ChatActivity onSendMsgEvent, 发送失败，oldItem为空，load msg from db by sendItem.msgId and append to ui list, loaded result is null ? " + (mst == null));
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
                    Logger.f("yzj-im", msgTip);

                }
            }

            // List updates above run even for a gone activity, but the group id and group reload
            // below happen only while it is alive.
            if (ActivityUtils.isActivityGone(ChatActivity.this)) {
                Logger.f("yzj-im", "ChatActivity onSendMsgEvent end");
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
                scrollMessagesToBottom();
            }
            Logger.f("yzj-im", "ChatActivity onSendMsgEvent end");

        }

        @com.squareup.otto.Subscribe
        public void onStatusChangeEvent(PersonStatusChangeEvent event) {
            // Status changes matter only in a one-to-one chat (type 1) whose personId equals the
            // event's personId.
            if (group == null || group.groupType != Group.SINGLE_GROUP) {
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
        @com.squareup.otto.Subscribe
        public void onSyncNotAcitiveEvent(SyncNotActiveEvent event) {
            if (isFinishing()) {
                return;
            }
            titleBar.onSyncNotActive();
        }

        @com.squareup.otto.Subscribe
        public void onSyncPersonEvent(PersonChangedEvent event) {
            if (isFinishing()) {
                return;
            }
            if (group != null && group.groupType == Group.SINGLE_GROUP) {
                // 单聊
                updateBottomVisibility(group);
            }
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
            // Participants are loaded on a background executor. The mention map is rebuilt and the
            // list redrawn back on the UI thread for group types 1 and 2.
            if (group != null && (group.groupType == Group.MULTI_GROUP || group.groupType == Group.SINGLE_GROUP)) {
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
        @com.squareup.otto.Subscribe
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
        @com.squareup.otto.Subscribe
        public void onWithdrawMsgChanged(WithdrawNotifyEvent event) {
            RecMessageItem[] arr = new RecMessageItem[1];
            final int position = messageAdapter.findMessageIndex(event.withdrawMsgId, arr);
            RecMessageItem foundItem = arr[0];
            if (null == foundItem) {
                return;
            }

            //判断撤回的消息是否是正在播放着的语音，如果是，就停止播放
            if (foundItem.msgType == 3 && TextUtils.equals(messageAdapter.messageEventBus.getMsgId(), foundItem.msgId)) {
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

        
        @com.squareup.otto.Subscribe
        public void refreshAnnouncement(AnnouncementRefreshEvent event) {
            if (event.needRefresh()) {
                dismissAnnouncementPopup();
            }
        }

        
        @com.squareup.otto.Subscribe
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
                        iv.setOnClickListener(activity.photoClickListener);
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
