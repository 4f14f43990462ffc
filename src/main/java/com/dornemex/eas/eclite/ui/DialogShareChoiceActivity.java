/*
 * Turns an incoming share request into a chat message and forwards it to a group or person through
 * a forward dialog, or to a group created on the spot for several people. onCreate calls
 * initShare, which reads the intent into fields, prepares thumbnails or image files by share type,
 * then calls dispatchShare. dispatchShare builds a first message without the callback request and
 * picks a path: a direct red-packet send, a single-target dialog, or a persons dialog followed by
 * CreateGroupActivity. Before each real send, prepareMessageItem(true) rebuilds the message,
 * calling the callback URL if there is one, and isSendResultValid gates shareToTarget. The fields
 * are shared state across these steps: groupId, userId, group, messageItem and sendResponse are
 * rewritten along the way.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants.ShareTypes;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.forward.ChatForwarder;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateGroupRequestV3;
import com.galvonex.request.XTLightAppRequest;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.RxThreads;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are set once by readIntentExtras, but groupId, userId, group, messageItem and
 * sendResponse change later in the flow, so their values depend on which step has already run.
 */
public class DialogShareChoiceActivity extends BaseFragmentActivity {
    private String type;
    private String appid;
    private String userId;
    private String title;
    private String content;
    private String thumbData;
    private String webpageUrl;
    private String text;
    private String imageData;
    private String imageDataFile;
    private String cellContent;
    private String callbackUrl;
    private String theme;
    private String lightAppId;
    /**
     * When this is set and the type is the red-packet type, isRedPacketShare sends at once with no
     * dialog; otherwise it still makes showForwardToTarget and the send prefer this group over
     * groupId.
     */
    private String selectedGroupId;
    private String groupClass;
    private String imageMd5;
    private String appName;
    private String unreadMonitor;
    private File imageFile;
    private byte[] imageBytes;
    private Group group = null;
    /**
     * Null unless the "personIdArray" extra is present; with two or more ids and no groupId,
     * dispatchShare goes to group creation.
     */
    private String[] personIds = null;
    /**
     * Replaced by whatever ObjectHolder2 holds when the extras are read, so it may be null.
     */
    private List<PersonDetail> personDetails = new ArrayList<PersonDetail>();
    /**
     * Comes from the extras, else from Cache.loadSingleGroupId(userId) in initShare, and is
     * overwritten once a group is created or picked in onActivityResult.
     */
    private String groupId;
    private Activity activity = this;
    /**
     * True when a non-empty "selectedPersonId" extra came in, even if a "userId" extra was also
     * given.
     */
    private boolean hasSelectedPerson;
    private Bundle bundle;
    private Uri uri;
    /**
     * Holds the last callback response; it stays null when no callback was ever fetched, and
     * isSendResultValid treats null as success.
     */
    private Response<String> sendResponse;
    /**
     * Every prepareMessageItem and build call replaces this item, so whatever is read after a
     * rebuild is the newest one.
     */
    private SendMessageItem messageItem;
    private List<ExclusiveRedPacketPerson> redPacketUsers;
    private String redpkgExtType;
    private String redpkgTemplateId = null;
    /**
     * Defaults to "" so buildShareMessage always writes an "extUserId" key, even when the extra is
     * missing.
     */
    private String extUserId = "";

    /**
     * Extras win over the URI: query parameters only fill the seven fields below that are still
     * blank after the extras are read, and all other fields come only from extras.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        bundle = intent.getExtras();
        if (null != bundle) {
            type = bundle.getString("shareType");
            appid = bundle.getString("appId");
            appName = bundle.getString("appName");
            title = bundle.getString("title");
            content = bundle.getString("content");
            thumbData = bundle.getString("thumbData");
            thumbUrl = bundle.getString("thumbUrl");
            webpageUrl = bundle.getString("webpageUrl");
            text = bundle.getString("text");
            imageData = bundle.getString("imageData");
            imageDataFile = bundle.getString("imageDataFile");
            cellContent = bundle.getString("cellContent");
            callbackUrl = bundle.getString("callbackUrl");
            lightAppId = bundle.getString("lightAppId");

            userId = bundle.getString("userId");

            // Passed on to the dialogs as "toChat" and to ChatForwarder.setOpenChat when sending.
            isToChat = bundle.getBoolean("toChat",
                    false);
            // A selected person id becomes userId only if no "userId" extra was given, but it
            // always marks hasSelectedPerson.
            String tempUserId = bundle.getString("selectedPersonId");
            if (!TextUtils.isEmpty(tempUserId)) {
                hasSelectedPerson = true;
            }
            if (userId == null) {
                userId = tempUserId;
            }
            groupId = bundle.getString("groupId");
            personIds = bundle.getStringArray("personIdArray");
            // The held object is read and then cleared, so the list passed this way is taken only
            // once.
            personDetails = (List<PersonDetail>) ObjectHolder2.getInstance()
                    .getObject();
            ObjectHolder2.getInstance().setObject(null);
            theme = bundle.getString("theme");
            unreadMonitor = bundle.getString("unreadMonitor");
            selectedGroupId = bundle.getString("selectedGroupId");
            extUserId = bundle.getString("extUserId", "");
            // The cast does not check element types; if the extra is absent this stays null and
            // buildShareMessage adds no users array.
            redPacketUsers = (ArrayList<ExclusiveRedPacketPerson>) bundle.getSerializable("users");
            redpkgExtType = bundle.getString("redpkgExtType");
            groupClass = bundle.getString("groupClass");
            redpkgTemplateId = bundle.getString("redpkgTemplateId");
            primaryContent = bundle.getString("primaryContent");
            // -1 stands for "not given"; buildShareMessage writes customStyle only when it differs
            // from -1.
            customStyle = bundle.getInt("customStyle", -1);
            contentUrl = bundle.getString("contentUrl");
        }
        // Example: extras that have an appId but no shareType, plus a URI with
        // ?shareType=...&appId=..., keep the extra appId and take shareType from the URI.
        uri = intent.getData();
        if (uri != null) {
            if (StringUtils2.isBlank(type)) {
                type = uri.getQueryParameter("shareType");
            }
            if (StringUtils2.isBlank(appid)) {
                appid = uri.getQueryParameter("appId");
            }
            if (StringUtils2.isBlank(appName)) {
                appName = uri.getQueryParameter("appName");
            }
            if (StringUtils2.isBlank(title)) {
                title = uri.getQueryParameter("title");
            }
            if (StringUtils2.isBlank(content)) {
                content = uri.getQueryParameter("content");
            }
            if (StringUtils2.isBlank(thumbData)) {
                thumbData = uri.getQueryParameter("thumbData");
            }
            if (StringUtils2.isBlank(webpageUrl)) {
                webpageUrl = uri.getQueryParameter("webpageUrl");
            }

        }
    }

    /**
     * Collects the distinct user ids of "at" marks, looks them up in the person cache for the
     * group, and joins their oids with commas; a mark with data "all" returns "all" at once, and
     * it returns null when there are no marks, no ids or no oids.
     */
    private static String extractAtOids(List<MarkBlock> marks, String groupId) {
        if (marks != null) {
            HashSet<String> ids = null;
            boolean atAll = false;
            for (int i = 0; i < marks.size(); i++) {
                MarkBlock mark = marks.get(i);
                if (mark == null) {
                    continue;
                }
                // Only "at" marks with non-empty data count; other mark types and null entries are
                // skipped.
                if ("at".equals(mark.getType())) {
                    String data = mark.getData();
                    if (!TextUtils.isEmpty(data)) {
                        // "all" wins over any single ids already collected, because the loop stops
                        // here and the set is ignored.
                        if ("all".equals(data)) {
                            atAll = true;
                            break;
                        } else {
                            if (ids == null) {
                                ids = new HashSet<String>();
                            }
                            ids.add(data);
                        }
                    }
                }
            }
            if (atAll) {
                return "all";
            }
            // With no individual mentions no cache lookup is made.
            if (ids == null || ids.isEmpty()) {
                return null;
            }
            // The HashSet removes duplicates, so marks for u1, u2 and u1 give a lookup for two
            // ids, and the result order follows the cache query.
            List<PersonDetail> persons = PersonCacheHelper.getInstance()
                    .queryByWbUserIds(new ArrayList<String>(ids), ChatIdUtils.parseGroupId(groupId), false);
            if (persons != null) {
                StringBuilder oids = new StringBuilder();
                for (int i = 0; i < persons.size(); i++) {
                    PersonDetail person = persons.get(i);
                    if (person == null || TextUtils.isEmpty(person.oid)) {
                        continue;
                    }
                    oids.append(person.oid).append(",");
                }
                // Persons without an oid are skipped, so the list can be shorter than the id set.
                if (oids.length() > 0) {
                    // Drops the trailing separator: oids "a" and "b" give "a,b," and then "a,b".
                    oids.replace(oids.length() - 1, oids.length(), "");
                    return oids.toString();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the intent first, because every branch below depends on type, groupId and the payload
     * fields; a type that matches none of the branches dispatches nothing here.
     */
    private void initShare() {
        readIntentExtras(getIntent());
        ShareTypes.LIGHT_APP.value().equals(type);

        // Falls back to the cached one-to-one chat for userId when no groupId was passed, and this
        // groupId then becomes the single-target dialog's first choice.
        if (StringUtils2.isNullOrEmpty(groupId)) {
            groupId = Cache.loadSingleGroupId(userId);
        }

        // These four card-style types can carry a base64 thumbnail, which is decoded into
        // imageBytes before the message is built.
        if (ShareTypes.NEWS.value().equals(type)
                || ShareTypes.LIGHT_APP.value().equals(type)
                || ShareTypes.REDPACKET.value().equals(type)
                || ShareTypes.MINIPROGRAM.value().equals(type)) {
            // 解码
            decodeThumbData();
            dispatchShare();
        } else if (ShareTypes.TEXT.value().equals(type)) {//消息类型标识
            checkTextNotEmpty();
            dispatchShare();
        } else if (ShareTypes.IMAGE.value().equals(type)) {
            // 在后台线程准备图片文件，完成后回到主线程分发
            Observable.create(new ObservableOnSubscribe<Object>() {
                @Override
                public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                    // Decoding base64 and writing the file happen on an io thread; the consumer
                    // below then runs dispatchShare on the main thread, where the dialog is shown.
                    prepareImageFile();
                    emitter.onNext("");
                    emitter.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object value) throws Exception {
                            dispatchShare();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any exception from prepareImageFile ends up here and closes the
                            // activity without a message.
                            throwable.printStackTrace();
                            finish();
                        }
                    });
        }
    }

    /**
     * Held weakly and checked with get() each time; fetchCallbackResult reads its @-marks,
     * onActivityResult hands it request-1 results, and shareToTarget passes it to the forwarder.
     */
    private WeakReference<ForwardDialog> forwardDialogRef;

    /**
     * requestWindowFeature must come before setContentView, because Android rejects window
     * features once content has been set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.share_dialog_choice);
        initShare();
    }

    //是否是专属红包分享
    private boolean isRedPacketShare() {
        // Needs both a preselected target (group or person) and the red-packet type; a red-packet
        // share without a preselected target goes through the normal dialog instead.
        if (!TextUtils.isEmpty(selectedGroupId) || hasSelectedPerson ) {
            if (ShareTypes.REDPACKET.value().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bound to the main looper, so posted work runs on the UI thread even when the caller is on
     * the io thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs on the io thread from initShare. The image comes either from a file path
     * ("imageDataFile") or from base64 text ("imageData"), and the base64 form is written to a jpg
     * under the logo directory, named by the MD5 of the text.
     */
    public void prepareImageFile() {
        // 保存图片
        if (TextUtils.isEmpty(imageData)) {
            if (!TextUtils.isEmpty(imageDataFile)) {
                imageFile = new File(imageDataFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        } else {
            // Strips a data-URL header up to the first comma, so "data:image/png;base64,QUJD"
            // becomes "QUJD".
            if (this.imageData.startsWith("data:")) {
                imageData = imageData.substring(imageData.indexOf(",") + 1,
                        imageData.length());
            }

            // Kept in a field so buildImageMessage can set msgLen from the decoded byte count.
            imageBytes = Base64Codec.decode(imageData);

            ImageUitls.ImageStatus imageStatus = ImageUitls.ImageStatus.IMAGEDATA;
            // The hash is taken over the base64 text, not the decoded bytes, so the same text
            // always maps to the same file name.
            imageMd5 = Md5Utils.encryptMD5ToString(imageData);

            try {
                // Same text gives the same path, so a repeated share reuses the file written
                // earlier.
                imageFile = new File(ImageUitls.ImageDirs.logoDir + imageMd5
                        + ".jpg");
                // The file is written only when it is absent; if the write fails the error is
                // printed, the file may not exist, and buildImageMessage then returns null, which
                // makes dispatchShare finish.
                if (!imageFile.exists()) {
                    FileUtils.writeByteArrayToFile(imageFile, imageBytes);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A decode error is printed and swallowed, leaving imageBytes as it was; buildShareMessage
     * puts the raw thumbData string into the payload, not these bytes.
     */
    public void decodeThumbData() {
        if (!StringUtils2.isNullOrEmpty(thumbData)) {
            try {
                imageBytes = Base64Codec.decode(thumbData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs and finishes on empty text but returns nothing, so initShare still calls dispatchShare
     * afterwards.
     */
    public void checkTextNotEmpty() {
        if (StringUtils2.isNullOrEmpty(text)) {
            String errMsg = "error:text is null";
            ResourceUtils.logError(errMsg);
            finish();
        }
    }

    private boolean isToChat;

    /**
     * Makes a blocking request to callbackUrl through executeSync, so callers run it inside
     * RxThreads.subscribeAsync; callbackUrl must be non-null, and prepareMessageItem checks that
     * first. It returns the response body, or "" on failure, and also fills sendResponse.
     */
    private String fetchCallbackResult() {
        String name = null;
        String photo = null;
        String openid = null;
        // Only spaces are encoded, for example "a b" becomes "a%20b"; other characters are left as
        // they are.
        callbackUrl = callbackUrl.replaceAll(" ", "%20");
        String atOids = null;
        if (!TextUtils.isEmpty(groupId)) {
            Group group = Cache.loadGroup(groupId);
            if (group != null) {
                name = group.groupName;
                photo = group.headerUrl;
                // @-mentions are read only for multi-person groups and only while the dialog is
                // still showing, because the marks come from the dialog's input.
                if (group.groupType == Group.MULTI_GROUP) {
                    if (forwardDialogRef != null
                            && forwardDialogRef.get() != null
                            && forwardDialogRef.get().isShowing()) {
                        atOids = extractAtOids(forwardDialogRef.get()
                                .getMarkBlocks(), groupId);
                    }
                } else if (group.groupType == Group.SINGLE_GROUP) {
                    // For a one-to-one group the first participant becomes userId; this changes
                    // the field, and buildShareMessage copies it into toUserId because it runs
                    // after this fetch.
                    if (TextUtils.isEmpty(userId)
                            && !CollectionUtils2.isEmpty(group.paticipantIds)) {
                        userId = group.paticipantIds.get(0);
                    }
                }
            }
        }
        // Person data replaces the group's name and photo, and the openid comes only from a
        // person.
        if (!TextUtils.isEmpty(userId)) {
            PersonDetail user = Cache.getPersonDetail(userId);
            if (user != null) {
                name = user.name;
                photo = user.photoUrl;
                openid = user.oid;
            }
        }

        // The group is loaded again here to get its type, so groupType is null when groupId has no
        // cached group.
        XTLightAppRequest request = new XTLightAppRequest(callbackUrl, null);
        String groupType = null;
        Group group = Cache.loadGroup(groupId);
        if (group != null) {
            groupType = String.valueOf(group.groupType);
        }

        // userId is sent only when there is no groupId; with groupId "g1" the first parameter is
        // "".
        request.setParams(TextUtils.isEmpty(groupId)
                        ? userId : "", groupId, Me.get().open_eid,
                Me.get().oId, content, name, photo, atOids, groupType);
        // Null when no person was resolved above.
        request.setTargetOpenId(openid);
        // Stored so isSendResultValid can show the server's error message after this call returns.
        sendResponse = NetworkManager.getInstance().executeSync(request);

        // On failure "" comes back, so buildShareMessage adds no extra query parameter, but the
        // stored failed response still stops the send.
        if (sendResponse.isSuccess()) {
            return sendResponse.getResult();
        } else {
            return "";
        }
    }

    /**
     * Routes the share once after initShare has set things up; a null message (unbuildable image
     * or unknown type) closes the activity.
     */
    private void dispatchShare() {
        // Built without the callback request so no network call runs on the main thread; the
        // message is built again with the callback right before sending.
        prepareMessageItem(false);
        if (messageItem == null) {
            finish();
        } else {
            // The direct red-packet path skips every dialog.
            if (isRedPacketShare()) {
                sendRedPacketShare();
            } else if (personIds == null || groupId != null) {
                showForwardToTarget();
            } else if (personIds.length == 1) {
                userId = personIds[0];
                showForwardToTarget();
            } else {
                // Two or more persons and no groupId lead to the persons dialog, whose confirm
                // creates a group.
                showForwardToPersons();
            }
        }
    }

    /**
     * Shows a dialog listing personDetails. Confirm opens CreateGroupActivity with request code 2,
     * carrying the typed comment, and onActivityResult finishes the share; cancel closes the
     * activity.
     */
    private void showForwardToPersons() {
        final Intent intent = new Intent();
        intent.putExtra("ShareMsg", messageItem);
        intent.putExtra("toChat", isToChat);

        final ForwardDialog.ForwardDialogListener listener = new ForwardDialog.ForwardDialogListener() {
            @Override
            public void onConfirm(String content) {
                // A new list is made from the array because createIntent takes an ArrayList.
                Intent createIntent = CreateGroupActivity.createIntent(DialogShareChoiceActivity.this,
                        new ArrayList<String>(Arrays.asList(personIds)),
                        theme, personDetails);
                // The key is "DialogShareChoiceActivity.extra_msg_content" and must match the key
                // onActivityResult reads the comment back with.
                createIntent.putExtra(DialogShareChoiceActivity.this.getClass().getSimpleName() + ".extra_msg_content", content);
                startActivityForResult(createIntent, 2);
            }
        };

        final ForwardDialog.ForwardDismissListener dismissListener = new ForwardDialog.ForwardDismissListener() {
            @Override
            public void onCancel() {
                // Cancelling the dialog ends the whole share.
                finish();
            }

            @Override
            public void dismiss() {
            }
        };

        // The reference is kept only so fetchCallbackResult, onActivityResult and shareToTarget
        // can reach this dialog while it shows.
        final ForwardDialog forwardDialog = ForwardDialogFactory.create(this, null,
                intent, personDetails, 1, listener, dismissListener);

        forwardDialogRef = new WeakReference<ForwardDialog>(forwardDialog);
    }

    /**
     * Rebuilds the message with the callback request, then sends to selectedGroupId, or to userId
     * when that group id is empty or the group is not cached; no comment text is attached.
     */
    private void sendRedPacketShare() {
        RxThreads.subscribeAsync(
                new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // This is where fetchCallbackResult runs, and with it the blocking network
                        // call.
                        prepareMessageItem(true);
                        emitter.onNext(new Object());
                        emitter.onComplete();
                    }
                }, new Consumer<Object>() {
                    @Override
                    public void accept(Object value) throws Exception {
                        // Stops and closes the activity if the rebuild failed or the callback
                        // request failed.
                        if (!isSendResultValid())
                            return;
                        // shareToTarget tries the group id before the person id, so with both set
                        // the person is used only if the group is not cached.
                        shareToTarget(null,selectedGroupId,userId,null);
                    }
                });
    }

    /**
     * Opens the forward dialog for one target and sends on confirm. With a selectedGroupId the
     * target is that cached group; otherwise it is the groupId's group, or the userId's person
     * when that group is not cached or there is no groupId.
     */
    private void showForwardToTarget() {
        final Intent intentshare = new Intent();
        intentshare.putExtra("ShareMsg", messageItem);
        intentshare.putExtra("toChat", isToChat);

        final List<Object> targets = new ArrayList<Object>();
        ForwardDialog.ForwardDismissListener dismissListener = null;
        // The selected-group path also closes the calling screens on dismiss through two
        // broadcasts.
        if (!TextUtils.isEmpty(selectedGroupId)) {

            Object target = null;
            if (!TextUtils.isEmpty(selectedGroupId)) {
                // The target is added only when the group is cached; otherwise the list stays
                // empty.
                Group group = Cache.loadGroup(selectedGroupId);
                if (group != null) {
                    target = group;
                    targets.add(target);
                }

            } else if (TextUtils.isEmpty(userId)) {

                PersonDetail detail = PersonCacheHelper.getInstance().getPersonDetail(userId);
                if (detail != null) {
                    target = detail;
                    targets.add(target);
                }
            }
            // Dismiss closes this activity and sends "please_finish_yourself" and
            // "define_webview_finish" so the screens behind it also close.
            dismissListener = new ForwardDialog.ForwardDismissListener() {

                @Override
                public void dismiss() {
                    finish();
                    MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
                    MelvenixApplication.getContext().sendBroadcast(new Intent("define_webview_finish"));
                }
            };

        } else {

            Object target = null;

            // If groupId's group is not cached, the person for userId is tried instead.
            if (!TextUtils.isEmpty(groupId)) {
                Group group = Cache.loadGroup(groupId);
                if (group == null) {
                    if (!TextUtils.isEmpty(userId)) {
                        PersonDetail detail = PersonCacheHelper.getInstance().getPersonDetail(userId);
                        if (detail != null) {
                            target = detail;
                            targets.add(target);
                        }
                    }
                } else {
                    target = group;
                    targets.add(target);
                }
            } else if (!TextUtils.isEmpty(userId)) {
                // With no groupId the person for userId is the only candidate, and an uncached
                // person leaves the list empty.
                PersonDetail detail = PersonCacheHelper.getInstance().getPersonDetail(userId);
                if (detail != null) {
                    target = detail;
                    targets.add(target);
                }
            }

            dismissListener = new ForwardDialog.ForwardDismissListener() {
                @Override
                public void dismiss() {
                    // 13 is the message type prepareMessageItem gives red-packet shares; only
                    // those also close the web view on dismiss.
                    if (messageItem.msgType == 13) {
                        MelvenixApplication.getContext().sendBroadcast(new Intent("define_webview_finish"));
                    }
                    finish();
                }
            };
        }

        // The factory may return null, in which case nothing can be shown and the activity closes.
        final ForwardDialog dialog = ForwardDialogFactory.create(this, targets, intentshare, 1, dismissListener);
        if (dialog == null) {
            finish();
            return;
        }

        forwardDialogRef = new WeakReference<ForwardDialog>(dialog);


        // Runs when the user confirms in the dialog; content is the comment typed there.
        dialog.setSendListener(new ForwardDialog.ForwardSendListener() {
            @Override
            public void onSend(final String content) {
                // The send and cancel buttons and the close action are turned off so no second
                // send or dismiss can start while the message is rebuilt and the callback runs.
                final View positive = dialog.getSendButton();
                final View negative = dialog.getNegativeButton();
                if (positive != null) {
                    positive.setEnabled(false);
                }
                if (negative != null) {
                    negative.setEnabled(false);
                }
                dialog.setCloseEnabled(false);
                RxThreads.subscribeAsync(
                        new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                // The message is rebuilt with the callback request and the current
                                // userId and groupId before the send.
                                prepareMessageItem(true);
                                emitter.onNext(new Object());
                                emitter.onComplete();
                            }
                        },
                        new Consumer<Object>() {
                            @Override
                            public void accept(Object value) throws Exception {
                                if (!isSendResultValid())
                                    return;

                                // The selected group wins over groupId; the typed comment goes out
                                // with the message.
                                shareToTarget(null,
                                        !TextUtils.isEmpty(selectedGroupId) ? selectedGroupId : groupId,
                                        userId, content);
                            }
                        });
            }
        });

    }

    /**
     * Sets messageItem by type: light app gives type 7, red packet 13, mini program 22, all with
     * the callback result added when asked and a callbackUrl exists; news gives type 7 with no
     * callback; text and image use their own builders.
     */
    private void prepareMessageItem(boolean needFetchCallback) {
        if (ShareTypes.LIGHT_APP.value().equals(type) || ShareTypes.REDPACKET.value().equals(type)
                || ShareTypes.MINIPROGRAM.value().equals(type)) {
            int msgType;
            // Example: a red-packet share with a callbackUrl and needFetchCallback true makes a
            // blocking request and builds a type-13 message from its result.
            if (TextUtils.equals(ShareTypes.LIGHT_APP.value(), type)) {
                msgType = 7;
            } else if (TextUtils.equals(ShareTypes.REDPACKET.value(), type)) {
                msgType = 13;
            } else {
                msgType = 22;
            }
            String addParam = "";
            // The callback request runs only when the caller asks for it, which the main-thread
            // first build never does.
            if (!TextUtils.isEmpty(callbackUrl) && needFetchCallback) {
                addParam = fetchCallbackResult();
            }
            messageItem = buildShareMessage(addParam, msgType);
        } else if (ShareTypes.NEWS.value().equals(type)) {
            // News cards use the same builder and type 7 but never call the callback.
            messageItem = buildShareMessage("", 7);
        } else if (ShareTypes.TEXT.value().equals(type)) {
            messageItem = buildTextMessage();
        } else if (ShareTypes.IMAGE.value().equals(type)) {
            messageItem = buildImageMessage();
        } else {
            // An unknown type leaves messageItem as it was, which stays null if nothing built it
            // before.
            return;
        }
    }

    /**
     * Returns true only when a message exists and the last callback response, if any, succeeded;
     * on false it has already finished the activity and shown a toast.
     */
    private boolean isSendResultValid() {
        if (messageItem == null) {
            finish();
            ToastUtils.showToast(activity,getString(R.string.ext_533));
            return false;
        } else if (sendResponse != null && !sendResponse.isSuccess()) {
            // The response comes from fetchCallbackResult; the server's error message is shown as
            // it is.
            finish();
            ToastUtils.showToast(activity,sendResponse.getError().getErrorMessage());
            return false;
        }
        return true;
    }


    private String thumbUrl;//转发缩略图链接，网络链接
    private String primaryContent;//主要内容
    private int customStyle;//自定义样式
    private String contentUrl;// 内容的网页地址

    //构建分享消息 MessageItem
    private SendMessageItem buildShareMessage(String extraParam, int msgType) {
        // Builds the JSON param for card-style messages. The light-app type gets its own keys and
        // a webpageUrl with the callback result added; other types get content, optional
        // red-packet users and thumbUrl. Then the shared optional keys and a type-specific summary
        // are set.
        messageItem = new SendMessageItem();
        JSONObject data = new JSONObject();
        try {
            data.put("title", title);// 名称
            data.put("thumbData", thumbData); // 略缩图
            // The sentinel "_android_fake_app_id" keeps appId out of the payload.
            if (!"_android_fake_app_id".equals(appid)) {
                data.put("appId", appid);
            }
            data.put("appName", appName);
            data.put("unreadMonitor", unreadMonitor);
            String msgTextTitle = "";
            if (ShareTypes.LIGHT_APP.value().equals(type)) {
                if (!TextUtils.isEmpty(thumbUrl) ) {
                    data.put("thumbUrl", thumbUrl); // 略缩图
                }
                if (!"_android_fake_app_id".equals(appid)) {
                    data.put("pubAccId", appid); // 应用ID
                }
                String newWebpageUrl = webpageUrl;
                // Calls without a callback pass "", which leaves the URL unchanged.
                if(!TextUtils.isEmpty(extraParam)){
                    if(webpageUrl.contains("?")){
                        if(webpageUrl.endsWith("?")){
                            newWebpageUrl = webpageUrl + extraParam;
                        }else{
                            newWebpageUrl = webpageUrl+ "&" + extraParam;
                        }
                    }else{
                        newWebpageUrl = webpageUrl + "?" + extraParam;
                    }
                }
                data.put("webpageUrl", newWebpageUrl); // 网页链接地址
                // Light-app cards show cellContent, while the other types use content.
                data.put("content", cellContent);
                data.put("lightAppId", lightAppId);
            } else {
                data.put("webpageUrl", webpageUrl); // 网页链接地址
                data.put("content", content);
                // Each red-packet user is added to a JSON array and appended as " @name" to the
                // formatted title; two users A and B give the formatted text followed by " @A @B".
                if (null != redPacketUsers) {
                    msgTextTitle = getString(R.string.ext_534);
                    msgTextTitle = String.format(msgTextTitle, title);
                    // Entries are put by index, so the array order matches the users list.
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < redPacketUsers.size(); ++i) {
                        JSONObject userObj = new JSONObject();
                        userObj.put("avatarUrl", redPacketUsers.get(i).avatarUrl);
                        userObj.put("wbUseId", redPacketUsers.get(i).wbUseId);
                        userObj.put("name", redPacketUsers.get(i).name);
                        array.put(i, userObj);
                        msgTextTitle = msgTextTitle + " @" + redPacketUsers.get(i).name;
                    }
                    data.put("users", array);
                }
                // Written only when given, so the key is absent rather than null.
                if (null != redpkgExtType) {
                    data.put("redpkgExtType", redpkgExtType);
                }
                if (ShareTypes.MINIPROGRAM.value().equals(type)) {
                    if (!TextUtils.isEmpty(thumbUrl)) {
                        data.put("thumbUrl", thumbUrl); // 略缩图
                    }
                }
            }
            // These optional keys are added only when present, for every card type.
            if (!TextUtils.isEmpty(primaryContent)) {
                data.put("primaryContent", primaryContent); // 自身内容原文
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                data.put("contentUrl", contentUrl); // 自身内容网页链接
            }
            if (customStyle != -1) {
                data.put("customStyle", customStyle); // 自定义样式编号
            }
            if (!TextUtils.isEmpty(redpkgTemplateId)) {
                data.put("redpkgTemplateId", redpkgTemplateId);
            }

            // Always written, as "" when no value was passed.
            data.put("extUserId", extUserId);


            // The message type decides both the summary text below and the dismiss behavior in
            // showForwardToTarget.
            messageItem.msgType = msgType;

            // A mini program gets its title prefixed with the bracketed localized label.
            if (msgType == 22) {
                messageItem.content = "[" + getString(R.string.mini_program) + "]" + title;
            } else if(msgType == 13) {
                // For a red packet the @-name text built above is used; with no users the title
                // goes into the ext_535 format instead.
                messageItem.content = TextUtils.isEmpty(msgTextTitle) ? String.format(getString(R.string.ext_535), title) : msgTextTitle;
            } else  {
                messageItem.content = title;
            }
            messageItem.groupId = groupId;
            messageItem.toUserId = userId;
            messageItem.param = data.toString();
        } catch (JSONException e) {
            // On a JSON error the partly filled item is still returned, so callers see a non-null
            // message.
            e.printStackTrace();
        }
        return messageItem;
    }

    //构建图片消息 MessageItem
    public SendMessageItem buildImageMessage() {
        // Builds a type-4 image message from imageFile; it returns null when the file is missing
        // or anything throws, and callers then finish the activity or show the failure toast.
        messageItem = new SendMessageItem();
        JSONObject data = new JSONObject();
        try {
            messageItem.groupId = groupId;
            messageItem.toUserId = userId;
            // The first length guess comes from the decoded bytes, but the file length below
            // replaces it when the file exists.
            if (imageBytes != null) {
                messageItem.msgLen = imageBytes.length;
            } else if (imageFile != null) {
                messageItem.msgLen = (int) imageFile.length();
            }
            messageItem.msgType = 4;
            messageItem.content = messageItem.msgId;
            messageItem.content = ChatMsgConstants.IMAGE_NORMAL_CONTENT;

            messageItem.traceless = false;

            // Both image sources end here: without an existing file there is nothing to send.
            if (imageFile != null && imageFile.exists()) {
                messageItem.localPath = imageFile.getPath();
                File file = new File(messageItem.localPath);
                // The length goes through a string into an int; a file larger than
                // Integer.MAX_VALUE bytes makes parseInt throw, which the catch turns into null.
                messageItem.msgLen = Integer.parseInt(file.length() + "");

                if (!TextUtils.isEmpty(messageItem.localPath)
                        && messageItem.localPath.contains(".")) {
                    // The extension is the text after the last dot, so ".../abc.jpg" gives "jpg".
                    String[] endNames = messageItem.localPath.split("\\.");
                    messageItem.ext = endNames[endNames.length - 1];
                }
                messageItem.isGif = 0;
                messageItem.getBundle().putBoolean(
                        "isOriginImage", true);

                data.put("isEncrypted", false);
                data.put("sendOriginImg", true);

                data.put("ext", messageItem.ext);
                data.put("msgType", 4);
                data.put("oriPath", messageItem.localPath);
                data.put("ftype", 1);
                messageItem.param = data.toString();
                // The item returned by buildSendMessageItemParam replaces the local one, and that
                // is the item stored in the field.
                messageItem = SendMessageItem
                        .buildSendMessageItemParam(messageItem);
            } else {
                // A missing file ends the build with no message.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return messageItem;
    }

    //构建文本消息 MessageItem
    public SendMessageItem buildTextMessage() {
        // Builds a type-2 text message whose param holds only appId, or "{}" when the sentinel app
        // id is used.
        messageItem = new SendMessageItem();
        JSONObject data = new JSONObject();
        try {
            // The same sentinel check as the card builder, so the fake id never reaches the
            // payload.
            if (!"_android_fake_app_id".equals(appid)) {
                data.put("appId", appid);
            }

            messageItem.msgType = 2;
            messageItem.content = text;

            messageItem.groupId = groupId;
            messageItem.toUserId = userId;
            messageItem.param = data.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageItem;
    }

    /**
     * Sends the current messageItem through a ChatForwarder. The target is the given group, else
     * the cached group for groupId, else the cached person for personId; then it closes this
     * activity, shows a success toast and broadcasts so the calling screens close.
     */
    private void shareToTarget(Group group, String groupId, String personId, String msgContent) {
        ChatForwarder forwarder = new ChatForwarder();
        // Whether the chat opens after sending follows the "toChat" extra.
        forwarder.setOpenChat(isToChat);
        forwarder.setContext(this);

        List<SendMessageItem> messageItems = new ArrayList<SendMessageItem>();
        messageItems.add(messageItem);
        // Only one message is forwarded, always the latest messageItem.
        forwarder.setMessages(messageItems, "");

        List<ForwardTarget> targets = new ArrayList<>();
        ForwardTarget target = null;
        // A passed Group is used as it is, without a cache lookup; an id that is not cached leaves
        // the target list empty.
        if (group == null) {
            if (!TextUtils.isEmpty(groupId)) {
                group = Cache.loadGroup(groupId);
                if (group != null) {
                    target = group;
                    targets.add(target);
                }

            } else if (!TextUtils.isEmpty(personId)) {

                PersonDetail detail = PersonCacheHelper.getInstance().getPersonDetail(personId);
                if (detail != null) {
                    target = detail;
                    targets.add(target);
                }
            }
        } else {
            target = group;
            targets.add(target);
        }

        // The dialog reference and the typed comment are handed to buildPendingMessage before
        // doForward runs.
        forwarder.setTargets(targets);
        forwarder.buildPendingMessage(msgContent, forwardDialogRef);
        forwarder.doForward();

        // The activity finishes and the success toast shows right after doForward is called.
        DialogShareChoiceActivity.this.finish();
        ToastUtils2.show(MelvenixApplication.getContext(),
                MelvenixApplication.getContext().getString(R.string.share_dialog_success_tv_share_text));
        MelvenixApplication.getContext()
                .sendBroadcast(new Intent("please_finish_yourself"));
        // The web view is told to close for one fixed appid value or whenever the share went to a
        // preselected group.
        if (TextUtils.equals(appid, "10137") || !TextUtils.isEmpty(selectedGroupId))
            MelvenixApplication.getContext().sendBroadcast(
                    new Intent("define_webview_finish"));
    }

    /**
     * Request 1 results are passed to the dialog if it is still showing. Request 2 is the group
     * flow started from showForwardToPersons: resultType 3 or 4 creates a new group and then
     * shares, 2 shares to an existing group, and a cancelled or data-less result closes the
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (forwardDialogRef != null && forwardDialogRef.get() != null && forwardDialogRef.get().isShowing()) {
                forwardDialogRef.get().handleResult(data);
            }
        } else if (requestCode == 2) {
            // An OK result with another resultType does nothing here.
            if (resultCode == Activity.RESULT_OK && data != null) {// 转发成功
                // This local type is the group-picker result code and hides the share-type field.
                int type = data.getIntExtra("resultType", -1);
                // The comment typed in the persons dialog comes back under the key set in
                // showForwardToPersons.
                final String msgContent = data.getStringExtra(DialogShareChoiceActivity.this.getClass().getSimpleName() + ".extra_msg_content");//转发消息评论
                // All group settings are read here on the main thread before the async work
                // starts, since the callbacks capture them as finals.
                if (type == 4 || type == 3) {
                    final ArrayList<String> personIds = data
                            .getStringArrayListExtra("personIds");
                    final String groupName = data.getStringExtra("groupName");
                    final String groupClassifyId = data
                            .getStringExtra("groupClassifyId");
                    final String customHeaderId = data
                            .getStringExtra("customHeaderId");
                    final boolean onlyManagerAtAll = data.getBooleanExtra(
                            "onlyManagerAtAll", true);
                    final boolean allowNewMemberViewHistory = data
                            .getBooleanExtra("allowNewMemberViewHistory", true);
                    boolean isFindDeptMember = false;
                    // For the "sale" group class, groupClass goes into the request only if the
                    // comma-separated pref list holds "<own userId>_ext"; for example, user 9 with
                    // the list "7_ext,9_ext" matches.
                    if (TextUtils.equals(groupClass, "sale")) { //如果是销售行业、检查是否是外部成员
                        String extIds = TeamPrefs.getString("V8_CRM_UserExtId");
                        if (!StringUtils2.isNullOrEmpty(extIds)) {
                            for (String str : extIds.split(",")) {
                                // The loop keeps going after a match, which does not change the
                                // result.
                                if (TextUtils.equals(Me.get().userId + "_ext", str)) {
                                    isFindDeptMember = true;
                                }
                            }
                        }
                    }
                    // A final copy is needed because the async callbacks capture the value.
                    final boolean finalIsFindDeptMember = isFindDeptMember;
                    // The message is rebuilt with the callback before the group is created, so a
                    // failed callback stops the flow before any group exists.
                    RxThreads.subscribeAsync(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                            prepareMessageItem(true);
                            emitter.onNext(new Object());
                            emitter.onComplete();
                        }
                    }, new Consumer<Object>() {
                        @Override
                        public void accept(Object value) throws Exception {
                            if (!isSendResultValid())
                                return;

                            // Group creation is asynchronous; a success with a JSON body leads to
                            // the share, and a null body or failure closes the activity with the
                            // generic toast.
                            Response.Callback callback = new Response.Callback() {
                                protected void handleCreateResult(final JSONObject jsonObject) {
                                    // A success with no body counts as a failure.
                                    if (jsonObject == null) {
                                        if (!isFinishing()) {
                                            finish();
                                        }
                                        ToastUtils.showToast(activity, getString(R.string.ext_533));
                                        return;
                                    }
                                    // Parsing and caching the new group run on the IM executor,
                                    // and the share then returns to the UI thread.
                                    IMExecutors.getExecutor().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            final Group group = CreateGroupRequestV3.parseAndCacheResponse(jsonObject);
                                            // groupId and group are updated before shareToTarget,
                                            // so later reads of these fields see the new group.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DialogShareChoiceActivity.this.group = group;
                                                    groupId = group.groupId;
                                                    shareToTarget(group, null, null, msgContent);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                protected void onFail(NetworkException networkException) {
                                    if (!isFinishing()) {
                                        finish();
                                    }
                                    ToastUtils.showToast(activity, getString(R.string.ext_533));
                                }

                                // The body is cast to JSONObject; the checks above depend on the
                                // request returning that type.
                                @Override
                                protected void onSuccess(Object obj) {
                                    JSONObject jsonObject = (JSONObject) obj;
                                    handleCreateResult(jsonObject);
                                }
                            };

                            // groupClass is sent only when the sales check above found the own
                            // external id.
                            CreateGroupRequestV3 request = new CreateGroupRequestV3(
                                    groupName, personIds, groupClassifyId,
                                    customHeaderId, onlyManagerAtAll,
                                    allowNewMemberViewHistory,
                                    finalIsFindDeptMember ? groupClass : null,
                                    callback);
                            NetworkManager.getInstance()
                                    .enqueue(request);
                        }
                    });
                } else if (type == 2) {
                    // An existing group chosen in CreateGroupActivity is used as it is, without a
                    // cache lookup.
                    final Group selectedGroup = (Group) data.getSerializableExtra("group");
                    // The fields are set before the rebuild so the rebuilt message gets this
                    // group's id.
                    group = selectedGroup;
                    groupId = selectedGroup.groupId;
                    // The same rebuild-then-check order as the other send paths, with the typed
                    // comment attached to the share.
                    RxThreads.subscribeAsync(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                            prepareMessageItem(true);
                            emitter.onNext(new Object());
                            emitter.onComplete();
                        }
                    }, new Consumer<Object>() {
                        @Override
                        public void accept(Object value) throws Exception {
                            if (!isSendResultValid())
                                return;
                            shareToTarget(selectedGroup, null, null, msgContent);
                        }
                    });
                }
            } else {
                // A cancelled group step or missing data ends the share.
                finish();
            }
        }
    }
}
