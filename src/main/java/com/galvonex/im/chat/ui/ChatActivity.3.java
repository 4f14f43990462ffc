package com.galvonex.im.chat.ui;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.view.FunctionPanel;
import com.melvenix.android.ui.viewmodel.ChatViewModel;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupDetailResult;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.checkin.activity.ChatSelectLocationActivity;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.MentionMarkHelper;
import com.galvonex.im.PopupInsetsCallback;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.message.LocationDialogUtils;
import com.galvonex.im.fetch.SendMsgManager;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.ui.view2.EmptyListener;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊，或群聊
 */
public class ChatActivity extends SwipeBackActivity implements ChatMenuView, PopupInsetsCallback,
        MentionMarkHelper.MarkBlockDataProvider, EmptyListener {
    private String publicId, groupId, personId;
    public int messageCount = 0;
    private String userId;
    public Map<String, PersonDetail> personDetailMap = new HashMap<>();
    private Map<String, String> extraMap;
    private List<XtMenu> menu;
    private PersonDetail personDetail;
    public ChatAdapterWrapper messageAdapter;
    private Group group;
    private ChatViewModel chatViewModel;
    private RelativeLayout bottomTagLayout2;
    private int chatType = -1;//默认是-1,1单人，3机器人等特殊账号
    private String cacheKey;

    private FunctionPanel bottomPanel;

    private String capturePhotoName = "";
    // 软键盘可能处于显示状态
    private Boolean isChatEnabled = null;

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
                refreshMessageList2();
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
        String localPath = ru.truba.touchgallery.a.a_2.e(this, videoFile.getVideoThumbId());
        if (TextUtils.isEmpty(localPath)) {
            String videoThumbPath = null;
            try {
                // 获取视频缩略图
                Bitmap bitmap = (Bitmap) com.bumptech.glide.i.a(this)
                        .b(Uri.fromFile(new File(videoFile.getPath())))
                        .dZ()
                        .k(300, 300)
                        .get();

                // 保存到本地
                File file = new File(PathUtils.getUserMsgImageDir(), "video_thumb_" + System.currentTimeMillis() + ".jpg");
                OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.close();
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

            // The duration is in milliseconds and only its minutes and seconds fields are counted,
            // so 95000 ms gives 1 * 60 + 35 = 95 seconds and the result stays below 3600.
            Date date = new Date(videoFile.getDuration());
            final int videoLength = date.getMinutes() * 60 + date.getSeconds();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoFile);
            sendVideo = () ->
                    sendVideoMessage(videoFile.getPath(), finalVideoThumbPath, videoFile.getSize(), videoLength, bundle);
        } else {
            Date date = new Date(videoFile.getDuration());
            final int videoLength = date.getMinutes() * 60 + date.getSeconds();

            final Bundle bundle = new Bundle();
            bundle.putBoolean("extra_video_need_compress", true);
            bundle.putSerializable("extra_media_item", videoFile);

            sendVideo = () ->
                    sendVideoMessage(videoFile.getPath(), localPath, videoFile.getSize(), videoLength, bundle);
        }
        // Both branches end by posting the send to the UI thread.
        runOnUiThread(sendVideo);
    }

    private void showBottomTag(String text, View.OnClickListener v) {
        dismissAnnouncementPopup();

        bottomTagLayout2.setVisibility(View.VISIBLE);
        ((TextView) bottomTagLayout2.findViewById(R.id.tv_left)).setText(text);
        bottomTagLayout2.setOnClickListener(v);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.chat_bottom_tag_show);
        bottomTagLayout2.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomTagLayout2.clearAnimation();
                bottomTagLayout2.setVisibility(View.GONE);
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
        sendMediaMessage(msgItem);
    }

    private void onLoadMoreClick(View v) {
        onMessageReceived(null);
    }

    private void openCamera() {
        requestCameraPermission(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> permissions) {
                capturePhotoName = MediaFileUtils.buildImageName(null);
                Cache.setLastCameraImgFileName(capturePhotoName);
                String path = PathUtils.getMsgImageDir() + capturePhotoName;
                File f = new File(path);
                ImageCaptureUtil.checkCameraAndTakePhoto(ChatActivity.this, 2, f, true, 0);
            }

            @Override
            public void onDenied(int requestCode, List<String> deniedPermissions) {

            }
        });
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
        startActivityForResultWithAnim(intent, 19, R.anim.activity_in_from_right, R.anim.hold);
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
                    if (group.groupType == 2 || group.groupType == 1) {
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
}
