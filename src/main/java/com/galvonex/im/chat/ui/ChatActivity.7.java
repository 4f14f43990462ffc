package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.TeamPrefs;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.galvonex.checkin.mobilesign.MobileSignAddRemarkActivity;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.fetch.FavoriteHelper;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.ui.activity.NetworkDiagnosisActivity;
import com.galvonex.ui.activity.announcement.AnnouncementParams;
import com.galvonex.ui.activity.announcement.AnnouncementPopupWindow;
import com.galvonex.ui.view.AnnouncementDialog;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.WaterMarkUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one conversation, addressed by groupId for group chats or userId for single
 * chats. It sends text, images, video, files and voice, shows group announcements, and collects or
 * relays selected messages.
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback, MentionMarkHelper.MarkBlockDataProvider, EmptyListener {

    private ViewGroup chatLayout;
    private EditText inputEditText = null;
    private ChatViewModel chatViewModel;
    private String userId;
    private String msgId;
    private TextView bottomNewMsgView;
    private String title;
    private boolean important = false;
    private String groupId;
    public com.galvonex.im.chat.adapter.ChatAdapterWrapper messageAdapter;
    private Group group;
    private PersonDetail personDetail;
    private SendMessageItem draftMessage = null;
    private boolean inputRestricted = false;
    //录音相关
    private long lastTimerTick = 0;
    private Timer timer = null;
    private TimerTask recordTimerTask = null;
    private AtomicBoolean recording = new AtomicBoolean(false);
    private SendMessageItem pendingItem;
    private Handler uiHandler = null;
    private VoiceManager voiceManager;
    private AudioManager mAudioManager = null;

    private LinearLayout bottomBar;
    private TextView forwardTextView;
    private TextView atTipView;
    private List<MarkBlock> markBlocks;
    private AnnouncementDialog announcementDialog;
    private AnnouncementPopupWindow announcementPopup;
    private boolean announcementHandled;
    private boolean atPending = false;
    private boolean forwardMode = false;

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
        if (group.groupType == 1 || group.groupType == 2) {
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
                if (ChatActivity.this.group.groupType == 2) { // 讨论组需要添加参与者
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
                    resetInputMode();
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
        } else if (pendingItem.msgLen < 1) {
            pendingItem = null;
            voiceManager.stopRecording(false);
            ToastUtils2.showRes(MelvenixApplication.getContext(), R.string.msg_audio_recorder_short);
        } else {
            // Lengths of 58 or 59 are rounded up, so a 59-second recording is sent with msgLen 60.
            if (pendingItem.msgLen == 59 || pendingItem.msgLen == 58){
                pendingItem.msgLen = 60;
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
}
