package com.galvonex.im.chat.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MsgSliceDao;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.CastUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.widget.MenuPopup;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.group.setting.ui.GroupSettingActivity;
import com.galvonex.im.msgslice.MsgSlice;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.mediapicker.capture.CaptureHelper;
import com.galvonex.redpacket.RedPacketHelper;
import com.galvonex.redpacket.RedPacketInfo;
import com.galvonex.ui.callback.CallBackIsGetReplay;
import com.galvonex.utils.WaterMarkUtil;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.MediaFileUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends SwipeBackActivity
        implements ChatMenuView, PopupInsetsCallback,
        MentionMarkHelper.MarkBlockDataProvider, CallBackIsGetReplay {

    public PopupWindow popupWindow;
    public String lastMsgId;
    private String groupId;
    private String userId;
    private String publicId;
    private String title;
    private String cacheKey;
    private Group group;
    private PersonDetail personDetail;
    public int messageCount = 0;
    private int inputMode2 = -1;
    private FrameLayout deleteButtonLayout;
    private FrameLayout mergeButtonLayout;
    private FrameLayout atPanelContainer;
    private FrameLayout forwardMsgLayout;
    private ImageView deleteIcon;
    private ImageView collectionIcon;
    private ImageView mergeIcon;
    private TextView forwardMsgText;
    private EditText inputEditText;
    private MenuPopup actionMenu;
    public ChatAdapterWrapper messageAdapter;
    private LinearLayout bottomBar;
    private FunctionPanel bottomPanel;
    private String capturePhotoName = "";
    private RelativeLayout fullScreenLayout;
    private Handler uiHandler = null;
    private ViewGroup chatLayout;

    private ChatViewModel chatViewModel;
    private String draftTitle = "";
    private String draftSubtitle = "";
    private double latitude = 0;
    private double longitude = 0;

    private boolean atPending = false;

    public boolean isChatNormal() {
        return group != null && group.isChatNormal();
    }

    @Override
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

    @Override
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
                                    refreshLastMsgTip();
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
                // -1 equals RESULT_OK.
                if (-1 == resultCode) {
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
                if (-1 != resultCode) {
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
                if (-1 != resultCode) {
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
                if (-1 != resultCode) {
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
                if (-1 != resultCode) {
                    return;
                }
                chatViewModel.handleResult(data);
                break;
            case 5: {
                if (-1 != resultCode) {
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
                if (-1 == resultCode) {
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
                if (-1 != resultCode) {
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
                // The mention flag is cleared even when the picker was cancelled. inputMode2 is
                // reset to -1 before switching to input mode 0 so that the contacts are inserted
                // into the text box.
                atPending = false;
                if (-1 == resultCode) {
                    inputMode2 = -1;
                    setInputMode(0, true);
                    if (null != data) {
                        MentionMarkHelper.insertReplyAtContacts(inputEditText, this, data);
                    }
                }
                break;
            case 18: {
                if (-1 != resultCode || null == data || null == data.getExtras()) {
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
                if (-1 != resultCode) {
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

                RedPacketHelper helper = new RedPacketHelper();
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
                if (-1 == resultCode) {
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
                if (-1 == resultCode) {
                    sendLocalFiles(data.getParcelableArrayListExtra("extra_select_data"));
                }
                break;
            case 106:
                if (-1 == resultCode) {
                    String msgId = data.getStringExtra("go_back_to_msg_id");
                    if (!TextUtils.isEmpty(msgId)) {
                        jumpToMessage(msgId);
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
            resetInputMode();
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
            quitSelectMode(null);
            return;
        }
        super.onBackPressed();
    }

}
