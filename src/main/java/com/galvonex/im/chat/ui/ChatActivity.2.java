package com.galvonex.im.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.log.Logger;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.entity.TextMsgEntity;
import com.galvonex.robot.request.bean.RobotCtoModel;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.ExprUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.miniapp.MiniAppParams;
import com.galvonex.web.miniapp.launch.MiniAppLauncher;
import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;
import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 聊天界面
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback,
        MentionMarkHelper.MarkBlockDataProvider, EmptyListener {
    /**
     * 文本输入框
     */
    private EditText inputEditText;
    /**
     * 语音输入切换按钮
     */
    private ImageButton picButton;
    /**
     * 文本输入框发送按钮
     */
    private Button sendButton;
    private ImageButton atButton;
    /**
     * 底部菜单
     */
    private LinearLayout menuLayout;
    /**
     * 文本输入框旁边的加号按钮
     */
    private ImageButton addButton;
    /**
     * 输入框布局，包含文本输入框和发送按钮
     */
    private FrameLayout inputContainer;
    private LinearLayout bottomLayout2;
    private FunctionPanel bottomPanel;

    private TextView forwardTextView;

    public ChatAdapterWrapper messageAdapter;

    private String userId;

    /**
     * 群组ID
     */
    private String groupId;

    /**
     * 群组类型
     */
    private int chatType = -1;
    /**
     * 公共号ID
     */
    private String publicId;
    /**
     * 群组名
     */
    private String title;
    private Group group;
    private PersonDetail personDetail;
    /**
     * 拍照图片文件名
     */
    private String capturePhotoName = "";
    /**
     * 表示输入模式。 0普通模式；1语音模式；2菜单模式，显示加号和底部菜单内容；3普通模式，不弹出键盘
     */
    private int inputMode2 = -1;
    /**
     * Set to 0 in modes 0 and 3 and to 2 in mode 1.
     */
    private int inputType = 1;
    private SendMessageItem pendingItem;
    private long lastTimerTick = 0;
    /**
     * 是否正在录制；
     */
    private AtomicBoolean recording = new AtomicBoolean(false);
    private Handler uiHandler = null;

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
        if (group.groupType == 1) {// 单聊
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
        } else if (group.groupType == 3
                || group.groupType == 7) {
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
                titleBar.setRightBtnIcon(group.groupType == 2
                        ? R.drawable.selector_common_btn_duoren
                        : R.drawable.selector_common_btn_details);
            } else {
                titleBar.setRightBtnStatus(View.INVISIBLE);
            }
            if (group.groupType == 1) {  //如果是单聊显示电话呼出。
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
            pendingItem.msgLen = (int) (lastTimerTick / 10.0);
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
     * @param inputMode2 0为普通模式 1为录音模式 2为菜单模式,显示按钮 3为普通模式,不弹出键盘
     */
    private void setInputMode(int inputMode2, boolean focus) {
        // Setting the current mode again is a no-op, so the views are only re-laid out on a real
        // change.
        if(this.inputMode2 == inputMode2) {
            return ;
        }
        this.inputMode2 = inputMode2;
        switch (inputMode2) {
            case 0:// 普通模式
                inputType = 0;
                menuLayout.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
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
                    }, !isSoftInputShown() ? 100 : 0);
                }

                break;
            case 1:// 语音模式
                inputType = 2;
                ActivityUtils.hideKeyboard(ChatActivity.this);
                bottomPanel.hide();
                menuLayout.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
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
                bottomLayout2.setVisibility(View.GONE);
                addButton.setImageResource(R.drawable.selector_message_btn_menu_up);
                atButton.setVisibility(View.GONE);
                break;
            case 3:// 普通模式，不弹出键盘
                inputType = 0;
                menuLayout.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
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

    private View.OnClickListener  avatarClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId = null;
            // In a single chat the target is the sole participant id. Otherwise it comes from
            // personDetail.
            if(group != null && group.groupType == 1) {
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
                        if (!ImageUitls.isImageExt(fileMsg.ext) || fileMsg.isOriginalEmoji()) {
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
            Group group1 = new Group();
            group1.groupType = 1;
            group1.groupId = userId;
            group1.groupName = title;
            titleBar.setChatTopTitle(group1);
        }
        // Runs even when group is null, as long as personDetail has status data.
        updateWorkStatus(group, personDetail);
    }
}
