/*
 * Turns chat-screen actions into outgoing SendMessageItem objects and hands each one to the
 * ChatMenuView. Other work goes to helper models: app queries to GroupAppPresenter, banners to
 * ChatBannerPresenter, face sign-in to DailyAttendSignData and light-app URLs to LightAppModel.
 * File lists are read and sent on AsyncTask workers. A deletion clears the local cache in a
 * background task and also sends a server request. A completed sign-in comes back through
 * onSignResult and is sent to the chat as a share card carrying the remark saved by
 * handleSelectResult. onCreate must run before setContext and openApp, because both use the
 * lightAppModel it creates.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.ScreenShotSetting;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.melvenix.android.ui.model.CustomEmotionModel;
import com.melvenix.android.ui.model.EmotionEditModel;
import com.melvenix.android.ui.model.LightAppModel;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Base642;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ScreenShotUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TaskUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.message.DeleteMessagesRequest;
import com.dornemex.eas.eclite.message.DeleteMessageResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.model.helper.MessageUtils;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.ChooseDirectoryActivity;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.checkin.data.DAttendNetBean;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.homepage.model.DailyAttendSignData;
import com.galvonex.checkin.homepage.model.SignOutModel;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.chat.update.GroupUpdate;
import com.galvonex.im.chat.entity.FileMsgEntity;
import com.galvonex.im.chat.presenter.ChatBannerPresenter;
import com.galvonex.im.chat.presenter.GroupAppPresenter;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ChatForwarder;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.location.LocationLog;
import com.galvonex.log.Logger;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter behind the chat screen: sends file, location, check-in share and menu-event messages,
 * and deletes messages. It listens to emotion, screenshot, light-app and sign-out callbacks. Call
 * attachView before setContext, because the app and file models take the chat view at
 * construction.
 */
public class ChatSharePresenter implements ChatViewModel
        , CustomEmotionModel.CustomEmotionListener, ScreenShotModel.ScreenShotListener
        , LightAppModel.LightAppListener, SignOutModel.SignOutCallback {

    /**
     * Package-private so OnceLocationCallback can reach the view. No call to it in this class
     * checks for null, so it must be attached before any of them runs.
     */
    ChatMenuView chatView;
    /**
     * Set by setGroup; onScreenShot tolerates null here, while shareMessage passes it on as it is.
     */
    private Group group;
    /**
     * Remark from the latest handleSelectResult intent, read later by sendCheckinShare when the
     * sign-in result arrives.
     */
    private String remark;
    private LightAppModel lightAppModel;
    /**
     * Only its emotion count is read, to enforce the 500 limit in addCustomEmotion.
     */
    private EmotionEditModel emotionEditModel;

    /**
     * Built in setContext; getAppList, updateGroupApp, updateApp and hasApps delegate to it and
     * fail if setContext has not run.
     */
    private GroupAppPresenter appModel;
    /**
     * Also built in setContext; refreshExtendApps forwards to its refreshBanners.
     */
    private ChatBannerPresenter fileModel;
    /**
     * Runs the face sign-in started by handleSelectResult and has this presenter as its photo
     * listener.
     */
    private DailyAttendSignData checkinModel;

    private Context mContext;
    /**
     * Set by setChatTarget; they address the location, check-in share and file messages, and
     * mGroupId is also the cache key in updateMessage.
     */
    private String mGroupId;
    private String mUserId;

    @Override
    public void onResume() {
        // Screenshots are only observed while the screen is resumed; onPause removes the
        // registration, so a chat in the background sends no notice.
        ScreenShotModel.getInstance().register(this);
    }

    @Override
    public void onPause() {
        ScreenShotModel.getInstance().unregister(this);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCreate() {
        // Created here rather than in setContext because setContext, openApp and onDestroy all
        // dereference it.
        lightAppModel = new LightAppModel();
        lightAppModel.addListener(this);

        emotionEditModel = new EmotionEditModel();

        // Undone in onDestroy, so the shared emotion model stops calling back into this presenter
        // once the screen is gone.
        CustomEmotionModel.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        lightAppModel.removeListener(this);
        CustomEmotionModel.getInstance().unregister(this);
        // Also stops any location request still running when the screen goes away.
        LocationLog.getInstance().stopLocating();
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
        // The cast requires an Activity; any other Context throws ClassCastException here.
        checkinModel = new DailyAttendSignData((Activity) context);
        checkinModel.setPhotoListener(this);

        lightAppModel.setContext(context);

        // These models capture chatView at this moment. If attachView has not run yet they keep
        // null.
        appModel = new GroupAppPresenter(this.chatView);
        fileModel = new ChatBannerPresenter(this.chatView);
    }

    @Override
    public void setChatTarget(String groupId, String userId) {
        this.mGroupId = groupId;
        this.mUserId = userId;
    }

    @Override
    public void attachView(ChatMenuView chatModel) {
        this.chatView = chatModel;
    }

    @Override
    public void setGroup(Group group) {
        this.group = group;

    }

    @Override
    public void moveFile(RecMessageItem itemBean, Activity activity, String msgId) {

        FileMsgEntity entity = new FileMsgEntity(itemBean);
        // Only movable file messages open the directory chooser; any other message does nothing.
        if (MessageUtils.isCanMoveFile(entity)) {
            String fileId = entity.fileId;
            String folderId = entity.folderId;
            ChooseDirectoryActivity.start(activity, fileId,
                    msgId, folderId, entity.msgId, true, -1);
        }
    }

    @Override
    public int getRemainingSeconds(int code) {

        // Codes 48 to 58 map to 58 minus the code, so 48 gives 10, 53 gives 5 and 58 gives 0; any
        // other code, including a negative one, returns -1.
        if (code >= 0 && code <= 58 && code >= 48) {
            int message_id = 58 - code;
            return message_id;
        }
        return -1;

    }

    @Override
    public void deleteMessages(final List<RecMessageItem> delMessages, final String gId, final Context context, final String deviceSource) {
        // A blank group id or a null or empty list returns at once, so neither the cache nor the
        // server is touched.
        if (StringUtils2.isBlank(gId) || delMessages == null || delMessages.size() <= 0) {
            return;
        }

        // The server request below is issued right after this task is started, not from its
        // callbacks, so local and remote deletion do not depend on each other.
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<String>() {

            @Override
            public void run(String param) throws AbsException {
                try {
                    // Items with an empty msgId are skipped. Every other item is removed from the
                    // message cache, and the group's last message is refreshed if it was that
                    // item.
                    for (int i = 0; i < delMessages.size(); i++) {
                        if (!StringUtils2.isEmpty(delMessages.get(i).msgId)) {
                            MsgCacheItem.delete(gId, delMessages.get(i));
                            // The device source flag is 0 when no device source is given and 3
                            // otherwise; a new helper is built for each item.
                            int myDeviceSource = TextUtils.isEmpty(deviceSource) ? 0 : 3;
                            XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(context, myDeviceSource, deviceSource);
                            messageDataHelper.refreshLastMsgIfMatches(gId, delMessages.get(i).msgId);
                        }
                    }
                } catch (Exception e) {
                    // Any failure stops the remaining items and is only logged; onFail and
                    // onSuccess are empty, so the view is never told.
                    Logger.e("ChatActivity", "deleteMsg: " + e.getMessage());
                }
            }

            @Override
            public void onFail(String param, AbsException exception) {

            }

            @Override
            public void onSuccess(String param) {

            }
        });

        // Ids are collected for every item, without the empty-id filter used in the local pass.
        List<String> msgIds = new ArrayList<String>();
        for (int i = 0; i < delMessages.size(); i++) {
            msgIds.add(delMessages.get(i).msgId);
        }
        DeleteMessagesRequest request = new DeleteMessagesRequest();
        request.setGroupId(gId);
        request.msgIds = msgIds;

        NetClient.sendRequest(request, new DeleteMessageResponse(),
                new NetCallback() {
                    public void handleResponse(NetResponse inArgs) {
                        // On success the whole message list is reloaded and the success tip is
                        // shown; otherwise only the failure tip appears, and the local cache
                        // changes are not reverted.
                        if (inArgs.isOk()) {
                            ChatSharePresenter.this.chatView.refreshMessages(null);
                            ChatSharePresenter.this.chatView.showDeleteResult(ResourceUtils.getString(R.string.ext_294));
                        } else {
                            ChatSharePresenter.this.chatView.showDeleteResult(ResourceUtils.getString(R.string.ext_295));
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((NetResponse) response);
                    }
                });

    }

    @Override
    public void onScreenShot(String picPath) {

        // Only safe-mode groups report screenshots, and only when the setting allows it; with no
        // group set, nothing is sent.
        if (group != null && group.isSafeMode() && ScreenShotSetting.isTakeScreenshotEnabled()) {
            ScreenShotUtils.notifyScreenShot("", group.groupId, group.groupName);
        }

    }

    @Override
    public void handleSelectResult(Intent data) {
        if (data == null) {
            return;
        }

        // The extras carry the sign-in form: photos, coordinates, place and remark. Missing
        // coordinates default to 0.
        ArrayList<StatusAttachment> pictureList = (ArrayList<StatusAttachment>) ResourceUtils.cast(data.getSerializableExtra("mobile_sign_statusment"));
        final double latitude = data.getDoubleExtra("mobile_sign_latitude", 0);
        final double longitude = data.getDoubleExtra("mobile_sign_longitude", 0);
        String feature = data.getStringExtra("mobile_sign_feature");
        String featureDetail = data.getStringExtra("mobile_sign_featuredetail");
        // Kept in a field because the share card built after the asynchronous sign-in result needs
        // it.
        remark = data.getStringExtra("mobile_sign_remark");
        StringBuilder media = new StringBuilder();
        // Photo ids are joined with a trailing comma: ids f1 and f2 give "f1,f2,", and no photos
        // give an empty string.
        if (!ResourceUtils.isEmpty(pictureList)) {
            for (StatusAttachment picture : pictureList) {
                media.append(picture.getFileId()).append(",");
            }
        }

        checkinModel.startFaceSign(null, latitude, longitude, media.toString(), feature, featureDetail, remark, "", null);
    }

    @Override
    public void handleResult(Intent data) {
        if (data == null) {
            return;
        }

        final Intent intent = data;
        // The list extra is read and the messages are built on a worker thread, so
        // chatView.sendMessage is called from that thread too.
        TaskUtils.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // sendFileList ignores a null or empty list.
                List<KdFileInfo> list = (List<KdFileInfo>) ResourceUtils.cast(intent.getSerializableExtra("fileList"));
                ChatSharePresenter.this.sendFileList(list);
                return null;
            }
        }, new Void[0]);
    }

    @Override
    public void sendFiles(final List<KdFileInfo> selectedFileList) {
        // A null list returns at once; an empty one still starts a task, which then sends nothing.
        if (selectedFileList == null) {
            return;
        }
        TaskUtils.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                sendFileList(selectedFileList);
                return null;
            }
        }, new Void[0]);

    }

    @Override
    public void addCustomEmotion(RecMessageItem item) {
        // Adding stops once 500 custom emotions exist, and the view shows the limit tip instead.
        if (emotionEditModel.getEmotionCount() >= 500) {
            chatView.showEmotionLimitReached();
            return;
        }
        // Only file messages can become emotions; any other message is ignored without feedback.
        if (item.isFileMsg()) {
            FileMsgEntity entity = new FileMsgEntity(item);
            String fileId = entity.fileId;
            String fileName = entity.emojiType;
            CustomEmotionModel.getInstance().addEmotion(fileName, fileId);
        }
    }

    @Override
    public void sendMenuClickEvent(String groudId, String userId, String key, Activity activity) {
        // Returns only when both ids are blank, so either a group or a single user is enough.
        if (StringUtils2.isBlank(groudId) && StringUtils2.isBlank(userId)) {
            return;
        }
        final Activity myActivity = activity;
        final String eventData = key;
        final String groupId = groudId;
        final String toUserId = userId;
        BackgroundTask.runTask(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void run(Object param) throws AbsException {
                SendMessageItem sendBean = new SendMessageItem();
                sendBean.groupId = groupId;
                sendBean.toUserId = toUserId;
                sendBean.msgType = 9;
                // Message type 9 with the menu key inserted as it is; key k gives
                // {'eventKey':'click','eventData':'k'}.
                sendBean.param = String.format("{'eventKey':'click','eventData':'%s'}", eventData);

                // The event is sent only when the activity is a ChatActivity; otherwise the task
                // finishes without sending anything.
                if (myActivity instanceof ChatActivity) {
                    ((ChatActivity) myActivity).sendEventMessage(sendBean);
                }
            }

            @Override
            public void onFail(Object param, AbsException exception) {
            }

            @Override
            public void onSuccess(Object param) {
            }
        });
    }

    @Override
    public void sendLocationData(double latitude, double longitude, String featureName, String address, String imageFileId) {
        // The thumbnail is the bundled check-in drawable, Base64-encoded, not an image of the
        // place.
        String thumbData = Base642.encode(ResourceUtils.BitmapHelper.toBytes(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.checkin_combined_shape)));
        SendMessageItem item = new SendMessageItem();
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("title", featureName);
            paramObj.put("thumbData", thumbData);
            paramObj.put("customStyle", 2);
            // JSONObject.put with a null value removes the key, so unreadMonitor is left out of
            // the param.
            paramObj.put("unreadMonitor", null);
            paramObj.put("contentUrl",
                    YzjRemoteUrlAssembler.buildUrl(imageFileId, YzjRemoteUrlAssembler.DownloadType.ORIGINAL, "xuntong"));
            // Coordinates are appended as plain doubles and the texts are URI-encoded; 31.2, 121.5
            // and the name A B give lat=31.2&lon=121.5&featurename=A%20B.
            paramObj.put("webpageUrl",
                    "cloudhub://sharelocation?lat=" + latitude + "&lon=" + longitude + "&featurename=" + Uri.encode(featureName) + "&address=" + Uri.encode(address));
            paramObj.put("content", featureName);
            // Message type 7, the same value sendCheckinShare passes for its share card.
            item.msgType = 7;
            item.content = featureName;
            item.groupId = mGroupId;
            item.toUserId = mUserId;
            item.param = paramObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendItem(item);
    }

    @Override
    public void onSignResult(DAttendNetWrapBean bean) {
        // A null result sends nothing; sendCheckinShare also checks the data and the success flag.
        if (bean != null) {
            sendCheckinShare(bean);
        }
    }

    @Override
    public void onSignError(int errorCode, String errorMsg, double latitude, double longitude, String feature,
            String featureDetail, String remark, String photoIds, String recordId, String bssid, long time) {
        // The tip text is fixed; the error code, message and location details are not shown.
        chatView.showSignFailedTip(ResourceUtils.getString(R.string.ext_293));
    }

    @Override
    public void onAddEmotionSuccess() {
        chatView.showEmotionTip(ResourceUtils.getString(R.string.ext_299));
        // After an add, remove or update succeeds, the emotion list is synced again through the
        // shared model.
        CustomEmotionModel.getInstance().syncCustomEmotions();
    }

    @Override
    public void onAddEmotionFail() {
        chatView.showEmotionTip(ResourceUtils.getString(R.string.ext_298));
    }

    @Override
    public void onRemoveEmotionSuccess() {
        CustomEmotionModel.getInstance().syncCustomEmotions();
    }

    @Override
    public void onRemoveEmotionFail() {

    }

    @Override
    public void onUpdateEmotionSuccess() {
        CustomEmotionModel.getInstance().syncCustomEmotions();
    }

    public void onSignStarted() {

    }

    public void onSignFinished() {

    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onLightAppUpdated() {

    }

    @Override
    public void onEmotionDataSourceChange() {

    }

    @Override
    public void onSyncEmotionSuccess() {

    }

    @Override
    public void onSyncEmotionFail() {

    }

    @Override
    public void onUpdateEmotionFail() {

    }

    @Override
    public void getAppList(GroupAppQuery appListCallback) {
        appModel.getAppList(appListCallback);
    }

    @Override
    public void updateGroupApp(GroupUpdate callback) {
        appModel.updateGroupApp(callback);
    }

    @Override
    public void updateApp(AppItem appItem) {
        appModel.markRedTimestamp(appItem);
    }

    @Override
    public boolean hasApps(List<AppItem> data) {
        return appModel.hasNewApp(data);
    }

    @Override
    public void refreshExtendApps(String action, String data) {
        fileModel.refreshBanners(action, data);
    }

    @Override
    public void openApp(AppItem item, String token, String openId, int shareResultType, int cmdId) {
        // A null item, or one without an app URL, opens nothing.
        if (item == null || TextUtils.isEmpty(item.getAppUrl())) {
            return;
        }

        XtMenu xtMenu = new XtMenu();
        Uri uri = Uri.parse(item.getAppUrl());
        // The app id and the urlparam value both come from the query of the item's app URL.
        String appid = uri.getQueryParameter("appid");
        xtMenu.setAppid(appid);
        xtMenu.setName(item.getAppName());

        String url;
        // An open id selects the open-id query; without one, the query is built from the command
        // id, share result type and token.
        if (!TextUtils.isEmpty(openId)) {
            url = lightAppModel.buildOpenIdQuery(item.getAppName(), openId);
        } else {
            url = lightAppModel.buildGroupQuery(item.getAppName(), cmdId, shareResultType, token);
        }

        String urlParam = uri.getQueryParameter("urlparam");
        if (!TextUtils.isEmpty(urlParam)) {
            urlParam = Uri.decode(urlParam);
        } else {
            urlParam = "";
        }

        xtMenu.setUrl(urlParam);
        // The parts are joined with &: query q and urlparam x=1 give q&x=1. With no query, the
        // urlparam is used alone, and it may be empty.
        String fullUrl = !TextUtils.isEmpty(url) ? url + "&" + urlParam : urlParam;
        chatView.openAppMenu(xtMenu, fullUrl);
    }

    @Override
    public void handleForward(String groupId, String userId, String atUserIds, Activity activity) {
        // Requires a ChatActivity. The messages to forward come from its forwardMessages list, and
        // nothing happens when that list is null or empty.
        List<RecMessageItem> pending = ((ChatActivity) activity).forwardMessages;
        if (pending == null || pending.isEmpty()) {
            return;
        }
        List<SendMessageItem> items = new ArrayList<>();
        for (RecMessageItem message : pending) {
            items.add(SendMessageItem.changeFromRecMessageItem(message));
        }
        List<ForwardTarget> targets = new ArrayList<>();
        // atUserIds must not be null. It is split on commas, and ids with no cached person are
        // dropped, so the target list may end up empty.
        for (String id : atUserIds.split(",")) {
            PersonDetail person = Cache.getPersonDetail(id);
            if (person != null) {
                targets.add(person);
            }
        }
        // The forwarder is given the context, then the targets, then the messages with the source
        // group, and only then asked to forward.
        ChatForwarder forwarder = new ChatForwarder();
        forwarder.setContext(activity);
        forwarder.setTargets(targets);
        forwarder.setMessages(items, groupId);
        forwarder.doForward();
    }

    @Override
    public void updateMessage(RecMessageItem item) {
        // Writes the item to the cache under mGroupId from setChatTarget.
        Cache.cacheMessageWithFlag(mGroupId, item, false, "update_message");
    }

    @Override
    public void shareMessage(RecMessageItem item, Activity activity, String groupId) {
        // Uses the group from setGroup and passes 0 as the third argument.
        ActivityIntentTools.shareRecordMessage(activity, item, 0, group);
    }

    private void sendCheckinShare(DAttendNetWrapBean bean) {
        if (bean == null || bean.getData() == null) {
            return;
        }
        DAttendNetBean data = bean.getData();
        // The share link is built before the success check; a failed result only shows a toast and
        // sends nothing.
        String shareUrl = CheckinDataUtils.getAttendShareUrl(data.getRecordId());
        if (!bean.isSuccess()) {
            ToastUtils2.show(mContext, ResourceUtils.getString(R.string.toast_40));
            return;
        }

        // Only the time of day of the sign-in appears in the description.
        String time = DateUtil.formatDateWith(new Date(data.getTime()), DateUtil.TIME_ONLY_FORMAT);

        ShareData shareData = new ShareData();
        shareData.thumbData = ResourceUtils.BitmapHelper.toBytes(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.app_img_qiandao_normal));
        shareData.shareIconUrl = "drawable://2131230855";

        // The title names the current user through a format string.
        String fullName = Me.get().name;
        shareData.shareMsgTitle = String.format(ResourceUtils.getString(R.string.ext_296), fullName);
        String recordAddress = data.getFeature();
        // Addresses longer than 24 characters are cut: a 30-character address keeps its first 24
        // and gains "...", giving 27 characters.
        if (!TextUtils.isEmpty(recordAddress) && recordAddress.length() > 24) {
            recordAddress = recordAddress.substring(0, 24) + "...";
        }

        String remarkTemp = remark;
        // The remark comes from the last handleSelectResult, so a sign-in started elsewhere may
        // reuse an old remark.
        if (!TextUtils.isEmpty(remarkTemp)) {
            recordAddress = String.format(ResourceUtils.getString(R.string.tv_share_position_content_remarks), recordAddress, remarkTemp);
        }

        // The description combines the time with the possibly shortened address and remark, and
        // serves as both the content and the title of the share.
        String shareMsgDescription = String.format(ResourceUtils.getString(R.string.ext_297), time, recordAddress);

        shareData.shareContent = shareMsgDescription;
        shareData.shareTitle = shareMsgDescription;

        // The LIGHT_APP type makes sendShareMessage take its light-app branch and add lightAppId.
        shareData.shareType = Integer.parseInt(ShareConstants.ShareTypes.LIGHT_APP.value());
        shareData.shareStatisticsTraceTag = "signrecordshare";

        shareData.isShareToFriendCircle = true;
        shareData.shareUrl = shareUrl;
        shareData.shareAppName = ResourceUtils.getString(R.string.multexpression_item_location);
        shareData.shareTarget = 6;

        // Sent as type 7 to the current chat target set by setChatTarget.
        sendShareMessage(
                7,
                shareData,
                mGroupId,
                mUserId
        );

    }

    /**
     * Builds a card param from the share data and sends it through sendItem; the message content
     * is the share message title.
     */
    private void sendShareMessage(int msgType, ShareData shareData, String gId, String userId) {
        SendMessageItem item = new SendMessageItem();

        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("title", shareData.shareMsgTitle);
            // The thumbnail bytes are Base64-encoded into the param.
            paramObj.put("thumbData", Base642.encode(shareData.thumbData));
            paramObj.put("appId", "");
            paramObj.put("appName", shareData.shareAppName);
            paramObj.put("customStyle", 1);
            // As in sendLocationData, the null put leaves unreadMonitor out.
            paramObj.put("unreadMonitor", null);
            paramObj.put("LocalDrawableKey", shareData.shareIconUrl);

            // shareType is compared as text with the LIGHT_APP value. Both branches set the link
            // and content, and only the light-app branch adds lightAppId.
            if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(shareData.shareType + "")) {
                paramObj.put("webpageUrl", shareData.shareUrl);//H5应用跳转链接
                paramObj.put("content", shareData.shareContent);
                paramObj.put("lightAppId", "10097");
            } else {
                paramObj.put("webpageUrl", shareData.shareUrl);//H5应用跳转链接
                paramObj.put("content", shareData.shareContent);
            }

            item.msgType = msgType;
            item.content = shareData.shareMsgTitle;
            item.groupId = gId;
            item.toUserId = userId;
            item.param = paramObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendItem(item);
    }

    private void sendFile(KdFileInfo kdFile) {
        // The file is tagged with the current group before its fields are read.
        kdFile.setGroupId(mGroupId);
        SendMessageItem message = new SendMessageItem();
        String fileName = kdFile.getFileName();
        String fileExt = kdFile.getFileExt();
        String fileSize = String.valueOf(kdFile.getFileLength());
        String fileId = kdFile.getFileId();
        String uploadTime = kdFile.getUploadDate();
        String folderId = kdFile.getFolderId();
        String folderName = kdFile.getFolderName();
        boolean encrypt = kdFile.isEncrypted();
        try {
            // Type 8 by default; an encrypted file switches to 15 below.
            message.msgType = 8;
            JSONObject obj = new JSONObject();
            obj.put("name", fileName);
            obj.put("ext", fileExt);//后缀
            obj.put("size", fileSize);//大小
            obj.put("file_id", fileId);
            obj.put("mtime", uploadTime);
            obj.put("isEncrypted", encrypt);
            if (!TextUtils.isEmpty(folderId)) {
                obj.put("folderId", folderId);
            }
            if (!TextUtils.isEmpty(folderName)) {
                obj.put("folderName", folderName);
            }
            // Image extensions get ftype 1 and no unreadMonitor; every other file gets ftype 0 and
            // unreadMonitor "1".
            if (ImageUitls.isImageFileName(fileExt)) {
                obj.put("ftype", 1);
            } else {
                obj.put("ftype", 0);
            }

            if (!ImageUitls.isImageFileName(fileExt)) {
                obj.put("unreadMonitor", "1");
            }
            if (encrypt) {
                message.msgType = 15;
            }
            message.groupId = mGroupId;
            message.toUserId = mUserId;
            // msgLen is the character count of the file name, so report.pdf gives 10; a null name
            // leaves it unset.
            if (fileName != null) {
                message.msgLen = Integer.parseInt("" + fileName.length());
            }
            // Content is the normal or secure file prefix, a colon and the name, such as
            // prefix:report.pdf.
            message.content = (encrypt ? SendMessageItem.FILE_SEC_NORMAL_CONTENT : SendMessageItem.FILE_NORMAL_CONTENT) + ":" + fileName;
            message.param = obj.toString();
            sendItem(message);
        } catch (Exception e) {
            // A failure while building skips only this file; sendFileList goes on with the next
            // one.
            e.printStackTrace();
        }
    }

    private void sendFileList(List<KdFileInfo> selectedFileList) {
        if (selectedFileList == null || selectedFileList.isEmpty()) {
            return;
        }

        for (KdFileInfo kdFile : selectedFileList) {
            // Folders are skipped, and each remaining entry becomes its own message in list order.
            if (kdFile.isFolder()) {
                continue;
            }
            sendFile(kdFile);
        }
    }

    private void sendItem(SendMessageItem item) {
        // Location, check-in share and file messages all reach the view through here; menu events
        // go through ChatActivity instead.
        chatView.sendMessage(item);
    }
}
