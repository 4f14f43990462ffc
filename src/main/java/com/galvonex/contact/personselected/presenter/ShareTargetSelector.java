/*
 * Sends content picked for sharing or forwarding to the people or groups chosen in a contact
 * selector. It reads intent, context, callback, actionType, shareObjects and autoClose from
 * PersonSelectParams. The constructor parses the launching intent for a single message, merged
 * messages and an app id. forward() shows a confirm dialog, or an upload dialog when autoClose is
 * set; confirmation runs shareAfterUnverified, which registers unregistered picks before
 * shareAfterSelection opens a chat, a choice screen or group creation. onActivityResult completes
 * group creation and forwards into the group, with the remark, dialog reference and message lists
 * carried in fields between steps.
 */
package com.galvonex.contact.personselected.presenter;

import androidx.core.util.Pair;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.contact2.UnverifiedUserList;
import com.galvonex.domain.ExtPerson;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.forward.ChatForwarder;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardHelper;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.im.group.CreateGroupActivity;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateBatchUnverifiedUserRequest;
import com.galvonex.request.CreateGroupRequestV3;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.PersonLoader;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选取 share 目标对象
 */
public class ShareTargetSelector extends PersonSelectParams {

    /**
     * Taken from the forward dialog only when an upload starts; until then it is null and mHandler
     * drops progress messages.
     */
    ProgressBar progressBar;
    /**
     * Read from the extras in handleShareExtras; when non-empty it takes precedence over a
     * selected person id.
     */
    String selectedGroupId;
    /**
     * Target group for forwardToGroup, set from the group returned by group creation;
     * shareAfterSelection also prefers it over a single person when a remark was confirmed.
     */
    public Group group;
    /**
     * Messages forwarded together in merge mode; replaced from the intent only when no single
     * "ShareMsg" is present, so it can become null, and sorted by send time.
     */
    public List<SendMessageItem> mergeMessages;
    /**
     * Built from shareObjects in forward() or from uploaded file infos, then stored in the intent
     * under "BundleShareManyMsgAlone" for the later forwarding steps.
     */
    public List<SendMessageItem> forwardMessages;
    public String mergeGroupName = "";
    public String mergeGroupId = "";
    /**
     * Defaults to 1 and keeps 1 when the intent lacks "shareMergeMsgGroupType".
     */
    public int mergeGroupType = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the selector, so
     * upload progress posted here is applied on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals progressWhat, which stays 0, touch the bar; arg1
            // carries the progress value.
            if (msg.what == progressWhat) {
                int progress = msg.arg1;
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Single message from the "ShareMsg" extra; when non-null it wins over both mergeMessages and
     * forwardMessages.
     */
    private SendMessageItem shareMessage = null;
    private Bundle extras;
    /**
     * requestId keeps the id returned for the file upload so the dialog's dismiss listener can
     * cancel it; "-1" means no upload has started. sharedObject is compared with the PERSON and
     * GROUP values of ShareConstants to block some selection sizes.
     */
    private String appid, requestId = "-1", sharedObject = "";
    /**
     * Set in shareToUsers and forwardToUsers: true when new person ids exist or the user is in
     * personal space.
     */
    private boolean isCreateExtGroup = false;
    private boolean notFinishItself;
    /**
     * When true, shareToUsers records the "new_chat_confirm_new" analytics event.
     */
    private boolean newChatConfirm = false;
    private Uri mUri;
    /**
     * The value "sale" sends a multi-person share to the choice dialog instead of group creation.
     */
    private String groupClass;
    /**
     * Remark typed in the forward dialog; every ChatForwarder built here attaches it via
     * buildPendingMessage.
     */
    private String forwardRemark;
    private int progressWhat = 0;
    /**
     * Weak so the selector does not keep a closed dialog alive; onForwardResult and ChatForwarder
     * read through it.
     */
    private WeakReference<ForwardDialog> forwardDialogRef;
    /**
     * Set once a dialog is confirmed; in shareAfterSelection it turns the single-target case into
     * a direct ChatForwarder send.
     */
    private boolean remarkConfirmed;

    /**
     * Fields are reset to their defaults before parseIntent, which overwrites appid, sharedObject
     * and, when no single message exists, the merge fields; calling parseIntent earlier would have
     * those values reset.
     */
    public ShareTargetSelector(Intent intent, Context context) {
        super(intent, context);
        mergeMessages = new ArrayList<>();
        forwardMessages = new ArrayList<>();
        shareMessage = null;
        requestId = "-1";
        progressWhat = 0;
        sharedObject = "";
        isCreateExtGroup = false;
        mergeGroupName = "";
        mergeGroupId = "";
        mergeGroupType = 1;
        newChatConfirm = false;
        parseIntent();
    }

    /**
     * Reuses the activity's own intent, so every share extra it carries reaches
     * DialogShareChoiceActivity along with the chosen person; request code 1 marks the result.
     */
    private void openChoiceByPerson(Activity context, String personId) {
        Intent activityIntent = context.getIntent();
        activityIntent.putExtra("selectedPersonId", personId);
        activityIntent.setClass(context, DialogShareChoiceActivity.class);
        context.startActivityForResult(activityIntent, 1);
        //点击分享对话框动画
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // After leaving for the choice screen, the selector switches back to single selection.
        callback.setSingleSelect(true);
    }

    /**
     * Same flow as openChoiceByPerson, keyed by group id instead of person id.
     */
    private void openChoiceByGroup(Activity context, String selectedGroupId) {
        Intent activityIntent = context.getIntent();
        activityIntent.putExtra("groupId", selectedGroupId);
        activityIntent.setClass(this.context, DialogShareChoiceActivity.class);
        context.startActivityForResult(activityIntent, 1);
        //点击分享对话框动画
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        callback.setSingleSelect(true);
    }

    /**
     * With extras, appId and sharedObject come from them; otherwise the app id is the "appId"
     * query parameter of the data URI. "not_finish_itself" is read in both cases and defaults to
     * false.
     */
    private void parseIntent() {
        shareMessage = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
        extras = intent.getExtras();
        mUri = intent.getData();
        if (extras != null) {
            appid = extras.getString("appId");
            sharedObject = extras.getString("sharedObject");
            if (shareMessage == null) {
                mergeMessages = (List<SendMessageItem>) this.intent.getSerializableExtra("ShareMergeMsgs");
                mergeGroupName = intent.getStringExtra("ShareMergeMsgGroupName");
                mergeGroupId = intent.getStringExtra("shareMergeMsgGroupId");
                mergeGroupType = intent.getIntExtra("shareMergeMsgGroupType", 1);
                // Merged messages must be in send-time order before any forward reads them.
                sortMergeMessages();
            }
        } else if (mUri != null) {
            appid = mUri.getQueryParameter("appId");
        }
        notFinishItself = intent.getBooleanExtra("not_finish_itself", false);
    }

    /**
     * Maps a registered ExtPerson to a PersonDetail; an empty name falls back to the phone, so
     * name "" with phone "555" gives name "555". Returns null for null input.
     */
    public static PersonDetail toPersonDetail(ExtPerson person) {
        if (person == null) return null;
        PersonDetail pd = new PersonDetail();
        pd.id = person.getExtId();
        pd.name = TextUtils.isEmpty(person.getName()) ? person.getPhone() : person.getName();
        pd.defaultPhone = person.getPhone();
        pd.status = person.getStatus();
        pd.wbUserId = "";
        return pd;
    }

    /**
     * With actionType 1 the pending messages are forwarded into the group; otherwise the group
     * chat is opened with shareObjects attached. Message choice order is the single message, then
     * the merged list (merge mode), then forwardMessages.
     */
    private void sendToGroup(Activity context, Group group, boolean isCreated) {
        if (1 == actionType) {
            ChatForwarder chatForwarder = new ChatForwarder();
            chatForwarder.setOpenChat(intent.getBooleanExtra("toChat", false));
            chatForwarder.setContext(context);

            List<SendMessageItem> sendMessages = new ArrayList<>();
            if (shareMessage != null) {
                sendMessages.add(shareMessage);
            } else {
                if (mergeMessages != null && mergeMessages.size() > 0) {
                    sendMessages.addAll(mergeMessages);
                    chatForwarder.setMergeMode(true);
                } else if (forwardMessages != null && forwardMessages.size() > 0) {
                    sendMessages.addAll(forwardMessages);
                }

            }
            List<ForwardTarget> targets = new ArrayList<>();
            targets.add(group);
            chatForwarder.setTargets(targets);
            chatForwarder.setMessages(sendMessages, mergeGroupId);
            // The remark and dialog reference must be attached before doForward so the pending
            // message carries them.
            chatForwarder.buildPendingMessage(forwardRemark,forwardDialogRef);
            chatForwarder.doForward();
        } else {
            Intent intent = new Intent();
            // True only when there is nothing to share and the caller just created the group:
            // empty shareObjects with isCreated true gives true; one share object gives false.
            boolean isCreate = (shareObjects == null || shareObjects.size() == 0) && isCreated;
            intent.putExtra("isCreate", isCreate);
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
            // A group with exactly one participant also passes that participant's id as userId.
            if (group.paticipant.size() == 1) intent
                    .putExtra("userId", group.paticipant.get(0).id);
            intent.putExtra("shareObject", shareObjects);
            // Broadcast asks the person-contact screen to finish before the chat opens.
            ResourceUtils.getBroadcastManager().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            // Without an active home activity the chat opens through ActivityIntentTools;
            // otherwise ChatActivity starts with CLEAR_TOP so activities above an existing chat
            // are cleared.
            if (HomeMainFragmentActivity.getActiveInstance() == null) {
                ActivityIntentTools.openChat(context, intent);
            } else {
                intent.setClass(context, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            callback.setSingleSelect(true);
        }
    }

    /**
     * Unlike the other choice openers, it changes the selector's own intent rather than the
     * activity's, and it leaves the selection mode unchanged.
     */
    private void openChoiceByUser(String personId, Activity context) {
        intent.putExtra("userId",  personId);
        intent.setClass(context, DialogShareChoiceActivity.class);
        context.startActivityForResult(intent, 1);
        //点击分享对话框动画
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 显示转发对话框，确认后先上传本地文件，再进行分享处理
     */
    private void showSharedForwardDialog(String title, String content,
                                          final Activity activity, final boolean needFileHelper,
                                          final List<String> personIds, final List<PersonDetail> persons,
                                          final ArrayList<String> newPersonIds, final ArrayList<PersonDetail> newPersons, final int selectType) {

        // Targets for the dialog stay null unless the file helper is the receiver; then the cached
        // helper group is used, or a PersonDetail built from the helper id when no group is
        // cached.
        List<ForwardTarget> groups = null;
        if (needFileHelper) {
            String groupId = Cache.loadSingleGroupId("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
            ForwardTarget fileHelper = Cache.loadGroup(groupId);
            groups = new ArrayList<>();
            if (fileHelper == null) {
                PersonDetail detail = new PersonDetail();
                detail.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                detail.photoUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                detail.name = ChatMsgConstants.FILE_HELPER_NAME;
                fileHelper = detail;
            }
            groups.add(fileHelper);
        }
        // Without shareObjects, or when the factory makes no send items, no dialog is shown and
        // nothing happens.
        if (shareObjects != null && shareObjects.size() != 0) {
            List<SendMessageItem> sendContents = MessageItemFactory.createSendItems(
                    shareObjects, context);
            if (sendContents.size() == 0) {
                return;
            }
            Intent messageIntent = new Intent();
            // Send items go under the multi-message key so the dialog can show what will be sent.
            messageIntent.putExtra("BundleShareManyMsgAlone",
                    (Serializable) sendContents);
            messageIntent.putExtra("toChat", intent.getBooleanExtra("toChat", false));
            final ForwardDialog forwardDialog = ForwardDialogFactory.create(activity, groups, messageIntent, persons, selectType, null);
            forwardDialogRef = new WeakReference<>(forwardDialog);
            forwardDialog.setSendListener(new ForwardDialog.ForwardSendListener() {
                // Locks the dialog (send and close disabled), shows the progress bar, collects
                // local file paths and starts the upload; the result callbacks restore or finish
                // the dialog.
                @Override
                public void onSend(String remark) {
                    forwardRemark = remark;
                    remarkConfirmed = true;
                    final View view = forwardDialog.getSendButton();
                    view.setEnabled(false);
                    progressBar = forwardDialog.getProgressBar();
                    forwardDialog.setCloseEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    final ArrayList<String> paths = new ArrayList<String>();
                    final Map<String, Pair<Integer, Integer>> nameMap = new HashMap<>();
                    // Fills paths for the upload and nameMap alongside it; buildFileMessages later
                    // uses nameMap to turn uploaded file infos back into messages.
                    ForwardHelper.collectSharePaths(activity, shareObjects, paths, nameMap);
                    String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "xuntong");
                    SendShareLocalFileRequest uploadReq = new SendShareLocalFileRequest(new Response.ResponseCallback() {
                        // An empty or null result counts as an upload failure and shows error code
                        // 2000; otherwise the file messages go into the intent, so
                        // shareAfterSelection sees a non-empty list and takes the forwardToUsers
                        // path.
                        protected void onFilesUploaded(final List<KdFileInfo> fileInfos) {
                            forwardDialog.dismiss();
                            if (fileInfos == null || fileInfos.isEmpty()) {
                                ToastUtils2.show(activity, ResourceUtils.getString(R.string.personcontact_select_error_upload_files) + " " + ResourceUtils.getString(R.string.error_code) + "2000");
                                view.setEnabled(true);
                            } else {
                                if (forwardMessages == null) {
                                    forwardMessages = new ArrayList<SendMessageItem>();
                                }
                                ForwardHelper.buildFileMessages(fileInfos, nameMap, forwardMessages);
                                intent.putExtra("BundleShareManyMsgAlone",
                                        (Serializable) forwardMessages);
                                // Continues with the original selection lists, so unregistered
                                // picks are still registered before sharing.
                                shareAfterUnverified(needFileHelper, personIds, persons, newPersonIds, newPersons);
                                ToastUtils2.show(MelvenixApplication.getContext(),
                                        ResourceUtils.getString(R.string.share_dialog_success_tv_share_text));
                            }
                        }

                        // Dismissing first also fires the dismiss listener, which cancels
                        // requestId; send and close are then enabled again so the user can retry.
                        @Override
                        protected void onFail(NetworkException e) {
                            ToastUtils2.show(activity, ResourceUtils.getString(R.string.personcontact_select_error_upload_files) + " "
                                    + ResourceUtils.getString(R.string.error_code) + e.getErrorCode());
                            forwardDialog.dismiss();
                            view.setEnabled(true);
                            forwardDialog.setCloseEnabled(true);
                        }

                        // Reports the request as canceled once the activity is finishing.
                        @Override
                        protected boolean isCanceled() {
                            return ActivityUtils.isFinishing(activity);
                        }

                        // The upload result arrives as an untyped object and is cast to the list
                        // of uploaded file infos.
                        @Override
                        protected void onSuccess(Object o) {
                            List<KdFileInfo> result = (List<KdFileInfo>) o;
                            onFilesUploaded(result);
                        }
                    }, host);
                    uploadReq.setProgressListener(new NetworkListeners.ProgressListener() {
                        @Override
                        public void onRequestProgress(int progress) {
                            // Each progress value is posted through mHandler instead of set on the
                            // bar directly, so the bar is updated on the handler's thread.
                            Message message = mHandler.obtainMessage();
                            message.what = progressWhat;
                            message.arg1 = progress;
                            mHandler.sendMessage(message);
                        }
                    });
                    uploadReq.setFilePaths(paths);
                    uploadReq.setBizType("xuntong");
                    // The id is stored before any dismissal can occur, so the dismiss listener
                    // cancels this upload.
                    requestId = NetworkManager.getInstance().execute(uploadReq);

                }
            });
            forwardDialog.setDismissListener(new ForwardDialog.ForwardDismissListener() {
                @Override
                public void dismiss() {
                    // Any dismissal re-enables the close control and cancels the upload tracked by
                    // requestId.
                    forwardDialog.setCloseEnabled(true);
                    NetworkManager.getInstance().cancel(requestId);
                }
            });
        }
    }

    /**
     * 选择目标对象之后，进行下一步的分享处理
     */
    private void shareAfterSelection(boolean needFileHelper, List<String> personIds, List<PersonDetail> persons, ArrayList<String> newPersonIds, ArrayList<PersonDetail> newPersons) {
        // Choosing the file helper replaces personIds with a one-element list holding the helper
        // id, so size is 1. One target without an app id forwards or opens a chat; one target with
        // an app id opens a choice dialog unless sharedObject is GROUP. Several targets are
        // refused when sharedObject is PERSON. An empty list does nothing.
        List<String> fileHelperArr = new ArrayList<>();
        if (needFileHelper) {
            fileHelperArr.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
            personIds = fileHelperArr;
        }
        int size = personIds.size();
        if (size == 1) {
            //应用内分享
            if (StringUtils2.isEmpty(appid)) {
                // A non-empty multi-message extra, set by forward() or after file upload, means
                // several messages go to the one target.
                List<SendMessageItem> shareMessages = (List<SendMessageItem>) intent.getSerializableExtra("BundleShareManyMsgAlone");
                if (shareMessages != null && shareMessages.size() > 0) {//转发多条消息
                    forwardToUsers(personIds.toArray(new String[0]), newPersonIds, false, persons);
                } else {//转发单条消息
                    // Target order is the group field, then a single selected person; with
                    // neither, the forward runs with no targets.
                    if (remarkConfirmed) {//带有备注的转发
                        ChatForwarder forwarder = new ChatForwarder();
                        forwarder.setOpenChat(intent.getBooleanExtra("toChat", false));
                        forwarder.setContext(context);
                        List<SendMessageItem> msgList = new ArrayList<>();
                        if (shareMessage != null) {
                            msgList.add(shareMessage);
                        } else {
                            if (mergeMessages != null) {
                                msgList.addAll(mergeMessages);
                                forwarder.setMergeMode(true);
                            }
                        }
                        ForwardTarget toTarget;
                        List<ForwardTarget> targets = new ArrayList<>();
                        if (!needFileHelper) {
                            if (group != null) {
                                toTarget = group;
                                targets.add(toTarget);
                            } else if (persons != null && persons.size() == 1) {
                                toTarget = persons.get(0);
                                targets.add(toTarget);
                            }
                        } else {
                            // The file helper target is resolved the same way as in the dialogs:
                            // cached group first, else a built PersonDetail.
                            String groupId = Cache.loadSingleGroupId("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
                            toTarget = Cache.loadGroup(groupId);
                            targets = new ArrayList<>();
                            if (toTarget == null) {
                                PersonDetail detail = new PersonDetail();
                                detail.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                                detail.photoUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                                detail.name = ChatMsgConstants.FILE_HELPER_NAME;
                                toTarget = detail;
                            }
                            targets.add(toTarget);
                        }
                        forwarder.setTargets(targets);
                        forwarder.setMessages(msgList, mergeGroupId);
                        forwarder.buildPendingMessage(forwardRemark, forwardDialogRef);
                        forwarder.doForward();
                        callback.setSingleSelect(true);
                    } else {
                        // Without a remark, selected persons give the id and detail; the file
                        // helper case passes a null detail; anything else returns without action.
                        Activity context;
                        String toId;
                        PersonDetail detail;
                        if (persons != null && !persons.isEmpty()) {
                            context = (Activity) this.context;
                            toId = personIds.toArray(new String[0])[0];
                            detail = persons.get(0);
                        } else if (needFileHelper && personIds.size() > 0) {
                            context = (Activity) this.context;
                            toId = personIds.get(0);
                            detail = null;
                        } else {
                            return;
                        }
                        openPersonOrChat(context, toId, detail);
                    }
                }
            } else if (!ShareConstants.SharedObject.GROUP.value()
                    .equals(sharedObject)) {
                openChoiceByUser(personIds.toArray(new String[0])[0], ((Activity) context));
            } else {
                ToastUtils(R.string.personcontact_select_create_group_than_share);
            }
        } else if (size > 0) {
            if (!ShareConstants.SharedObject.PERSON.value().equals(sharedObject)) {
                if (!StringUtils2.isEmpty(appid)) {
                    openShareChoice((Activity) context, personIds.toArray(new String[0]), persons);
                } else {
                    shareToUsers(personIds.toArray(new String[0]), (Activity) context, newPersonIds, persons);
                }
            } else {
                ToastUtils(R.string.personcontact_select_choose_for_person);
            }

        }
    }

    /**
     * 将消息转发给多个人
     */
    private void shareToUsers(String[] personIds, Activity context, ArrayList<String> newPersonIds, List<PersonDetail> persons) {
        // Multiple people either go to the choice dialog ("sale" class), receive several messages
        // through forwardToUsers, or go to group creation.
        if (newChatConfirm) {
            AnalyticsUtils.trackEvent("new_chat_confirm_new");
        }
        // Uses the activity's intent, so its extras reach the choice screen together with the ids
        // and class.
        if (TextUtils.equals(groupClass, "sale")) {
            Intent tintent = context.getIntent();
            tintent.putExtra("personIdArray", personIds);
            tintent.putExtra("groupClass", groupClass);
            tintent.setClass(context, DialogShareChoiceActivity.class);
            context.startActivityForResult(tintent, 1);
            //点击分享对话框动画
            context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            List<SendMessageItem> shareMessages = (List<SendMessageItem>) intent.getSerializableExtra("BundleShareManyMsgAlone");
            if (shareMessages != null && shareMessages.size() > 0) {//转发多条消息
                forwardToUsers(personIds, newPersonIds, true, persons);
            } else {
                // True when any person was newly registered; personal space forces it true.
                isCreateExtGroup = (newPersonIds != null && newPersonIds.size() > 0) ? true : false;
                if (UserPrefs.isPersonalSpace()) {
                    isCreateExtGroup = true;
                }
                if (personIds != null) {
                    // Request code 6 and the ".bizType" extra keyed by this class's name;
                    // onActivityResult reads the same key from the result data to pick
                    // sendToGroup.
                    Intent intent = CreateGroupActivity.createIntent(context, new ArrayList<>(Arrays.asList(personIds)), persons);
                    intent.putExtra(this.getClass().getName() + ".bizType", "remoteCreateGroup");
                    context.startActivityForResult(intent, 6);
                }
            }
        }
    }

    /**
     * 创建群或者跟多个人聊天的统一处理(转发多条消息)
     */
    private void forwardToUsers(String[] personIds, ArrayList<String> newPersonIds, boolean toCreateGroup, List<PersonDetail> persons) {
        // Without group creation, each message in the multi-message extra is shared to only the
        // first person id, one call per message; with creation, the group screen opens tagged
        // "forwardMultiMsgs".
        if (!toCreateGroup) {
            List<SendMessageItem> shareMessages = (List<SendMessageItem>) intent.getSerializableExtra("BundleShareManyMsgAlone");
            if (shareMessages != null && shareMessages.size() > 0) {
                SendMessageItem item;
                for (int i = 0; i < shareMessages.size(); i++) {
                    item = shareMessages.get(i);
                    // The flag is read again from the intent on each pass and defaults to false.
                    boolean not_finish_itself = intent.getBooleanExtra("not_finish_itself", false);
                    ActivityIntentTools.shareToPerson((Activity) context, item, personIds[0], null, mergeGroupId, mergeGroupName, mergeGroupType, not_finish_itself);
                }
            }
        } else {
            isCreateExtGroup = (newPersonIds != null && newPersonIds.size() > 0) ? true : false;
            if (UserPrefs.isPersonalSpace()) {
                isCreateExtGroup = true;
            }
            List<String> paticipants = new ArrayList<>();
            if (personIds != null && personIds.length > 0) {
                for (int i = 0; i < personIds.length; i++) {
                    paticipants.add(personIds[i]);
                }
            }
            if (personIds != null) {
                // onActivityResult later sends this tag to forwardToGroup once the group exists.
                Intent intent = CreateGroupActivity.createIntent((Activity) context, new ArrayList<>(Arrays.asList(personIds)), persons);
                intent.putExtra(this.getClass().getName() + ".bizType", "forwardMultiMsgs");
                ((Activity) context).startActivityForResult(intent, 6);
            }
        }
    }

    /**
     * Preconditions: group is set and the multi-message extra is present, since addAll on a null
     * list throws; every listed message goes to that group with the stored remark.
     */
    private void forwardToGroup() {
        ChatForwarder forwarder = new ChatForwarder();
        forwarder.setOpenChat(intent.getBooleanExtra("toChat", false));
        forwarder.setContext(context);
        List<SendMessageItem> msgList = new ArrayList<>();
        msgList.addAll((List<SendMessageItem>) intent.getSerializableExtra("BundleShareManyMsgAlone"));
        List<ForwardTarget> targets = new ArrayList<>();
        targets.add(group);
        forwarder.setTargets(targets);
        forwarder.setMessages(msgList, mergeGroupId);
        forwarder.buildPendingMessage(forwardRemark, forwardDialogRef);
        forwarder.doForward();
        callback.setSingleSelect(true);
    }

    /**
     * Shows the given string resource as a toast through the eclite ToastUtils.
     */
    private void ToastUtils(int str) {
        ToastUtils.showMessage(context, ResourceUtils.getString(str));
    }

    /**
     * Orders merged messages by sendTime string order; a null item or empty time counts as "" and
     * sorts before any non-empty time. Collections.sort is stable, so equal times keep their
     * original order.
     */
    private void sortMergeMessages() {
        if (mergeMessages != null && mergeMessages.size() > 0) {
            Collections.sort(mergeMessages, new Comparator() {
                public int compareSendTime(SendMessageItem msg1, SendMessageItem msg2) {
                    String date1 = "";
                    String date2 = "";
                    if (msg1 != null && !TextUtils.isEmpty(msg1.sendTime)) {
                        date1 = msg1.sendTime;
                    }
                    if (msg2 != null && !TextUtils.isEmpty(msg2.sendTime)) {
                        date2 = msg2.sendTime;
                    }
                    return date1.compareTo(date2);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    SendMessageItem msg1 = (SendMessageItem) o1;
                    SendMessageItem msg2 = (SendMessageItem) o2;
                    return compareSendTime(msg1, msg2);
                }
            });
        }
    }

    /**
     * 打开某个好友的单聊聊天页面
     */
    private void openPersonOrChat(Activity context, final String personId, final PersonDetail fallback) {
        // actionType 1 shares the single message straight to the person; otherwise the person is
        // loaded asynchronously before the chat opens.
        if (1 == actionType) {
            ActivityIntentTools.shareToPerson(context, shareMessage, personId, null, mergeGroupId, mergeGroupName, mergeGroupType, intent.getBooleanExtra("not_finish_itself", false));
        } else {
            ResourceUtils.getBroadcastManager().sendBroadcast(new Intent("finish_thirstIntent_to_personcontactivity"));
            new PersonLoader(this.context, personId,
                    null,
                    new PersonLoader.PersonLoadCallback() {

                        // A loaded person with a non-empty id supplies that id; a null result
                        // falls back to the caller's detail with the original id.
                        @Override
                        public void onLoaded(PersonDetail person, String code){
                            String id = personId;
                            if (person != null) {
                                if (!TextUtils.isEmpty(person.id)) {
                                    id = person.id;
                                }
                                openChatWithDetail(ShareTargetSelector.this.context, id, person);
                            } else {
                                openChatWithDetail(ShareTargetSelector.this.context, id, fallback);
                            }
                        }

                        // On failure the cached detail is used when present, otherwise the
                        // caller's fallback, which may be null.
                        @Override
                        public void onFailed(PersonDetail person) {
                            PersonDetail pd = Cache.getPersonDetail(personId);
                            if (pd != null) {
                                openChatWithDetail(ShareTargetSelector.this.context, personId, pd);
                            } else {
                                openChatWithDetail(ShareTargetSelector.this.context, personId, fallback);
                            }
                        }
                    }).loadPerson();
        }
    }

    /**
     * Opens a single chat (group type 1); title, opened flag and phone are added only when a
     * detail exists, and shareObjects ride along for the chat.
     */
    private void openChatWithDetail(Context context, String userId, PersonDetail person) {
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("header", person);
        intent.putExtra("extra_group_type", 1);

        if (person != null) {
            intent.putExtra("title", person.name);
            intent.putExtra("hasOpened", person.hasOpened);
            intent.putExtra("defaultPhone", person.defaultPhone);
        }

        intent.putExtra("shareObject", shareObjects);
        if (HomeMainFragmentActivity.getActiveInstance() == null) {
            ActivityIntentTools.openChat((Activity) context, intent);
        } else {
            intent.setClass(context, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        callback.setSingleSelect(true);
    }

    /**
     * Returns null for null or empty input, otherwise the persons whose id ends with "_yzjend",
     * possibly an empty list. Ids "a" and "b_yzjend" give [b_yzjend]. Every id must be non-null.
     */
    public static List<PersonDetail> filterYzjEnd(List<PersonDetail> persons) {
        List<PersonDetail> yzjend = null;
        if (persons != null && !persons.isEmpty()) {
            yzjend = new ArrayList<>();
            for (int i = 0; i < persons.size(); i++) {
                if (persons.get(i).id.endsWith("_yzjend")) {
                    yzjend.add(persons.get(i));
                }
            }
        }
        return yzjend;
    }

    /**
     * One JSON object per person with a non-blank default phone; others are skipped. Returns null
     * for null or empty input; when no one has a phone it returns "[]", which is not blank, so
     * callers still send the request.
     */
    public static String buildRegisterJson(List<PersonDetail> persons) {
        String jsonStr = null;
        if (persons != null && persons.size() > 0) {
            JSONArray regUsers = new JSONArray();
            JSONObject regUser;
            PersonDetail pd;
            for (int i = 0; i < persons.size(); i++) {
                regUser = new JSONObject();
                pd = persons.get(i);
                if (!StringUtils2.isBlank(pd.defaultPhone)) {
                    try {
                        regUser.put("phone", pd.defaultPhone);
                        regUser.put("name", pd.name);
                        regUser.put("ctxUserId", Me.get().getUserId());
                        regUser.put("regSourceType", "TXLSHOUQUAN");
                        regUser.put("regSource", "CHAT_ADD_CONTACT");
                        regUsers.put(regUser);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            jsonStr = regUsers.toString();
        }
        return jsonStr;
    }

    /*****************************************************************
     * public functions
     *******************************************************************/
    public void openShareChoice(Activity context, String[] personIds, List<PersonDetail> persons) {
        // The person list travels through the ObjectHolder2 singleton rather than the intent; the
        // group id is set empty so only the person ids apply.
        intent.putExtra("personIdArray", personIds);
        intent.putExtra("groupId", "");
        ObjectHolder2.getInstance().setObject(persons);
        intent.setClass(context, DialogShareChoiceActivity.class);
        context.startActivityForResult(intent, 1);
        context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * 显示转发确认对话框，确认后进行分享处理
     */
    public void forward(String title, String content, boolean needFileHelper, final List<String> personIds, final List<PersonDetail> persons, final ArrayList<String> newPersonIds, final ArrayList<PersonDetail> newPersons, int selectType) {
        // autoClose false shows a confirm dialog; true goes to the upload dialog. Dialog targets
        // are the file helper or one selected person; several persons leave targets null.
        if (!autoClose) {
            Intent msgIntent = null;
            String groupId;
            List<ForwardTarget> toTargets;
            if (needFileHelper) {
                toTargets = new ArrayList<>();
                ForwardTarget toTarget;
                groupId = Cache.loadSingleGroupId("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
                toTarget = Cache.loadGroup(groupId);
                if (toTarget == null) {
                    PersonDetail detail = new PersonDetail();
                    detail.id = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
                    detail.photoUrl = "https://static.example/pubacc/public/data/17/06/12/EUQWPSjZ.png";
                    detail.name = ChatMsgConstants.FILE_HELPER_NAME;
                    toTarget = detail;
                }
                toTargets.add(toTarget);
            } else {
                groupId = null;
                toTargets = null;
                if (persons != null && persons.size() == 1) {
                    toTargets = new ArrayList<>();
                    toTargets.add(persons.get(0));
                }
            }
            if (shareObjects != null && shareObjects.size() > 0) {
                //创建发送消息条目
                forwardMessages =  MessageItemFactory.createSendItemsForGroup(shareObjects, groupId);
                Intent messageIntent = new Intent();
                messageIntent.putExtra("BundleShareManyMsgAlone",
                        (Serializable) forwardMessages);
                messageIntent.putExtra("toChat",
                        intent.getBooleanExtra("toChat", false));
                msgIntent = messageIntent;
            }
            final boolean isFileHelper = needFileHelper;
            // When no share objects exist, the selector's own intent is handed to the dialog
            // instead of a built message intent.
            ForwardDialog dialog = ForwardDialogFactory.create(context, toTargets, msgIntent == null ? intent : msgIntent, persons, selectType, new ForwardDialog.ForwardDialogListener() {
                @Override
                public void onConfirm(String remark) {
                    forwardRemark = remark;
                    remarkConfirmed = true;
                    // The file helper is a single known target, so the registration step is
                    // skipped.
                    if (isFileHelper) {
                        shareAfterSelection(isFileHelper, personIds, persons, newPersonIds, newPersons);
                    } else {
                        shareAfterUnverified(isFileHelper, personIds, persons, newPersonIds, newPersons);
                    }
                }
            });
            forwardDialogRef = new WeakReference<>(dialog);
        } else {
            showSharedForwardDialog(title, content, (Activity) context, needFileHelper, personIds, persons, newPersonIds, newPersons, selectType);
        }
    }

    /**
     * 为以 _yzjend 结尾的人员批量创建未验证账号，并更新所选人员
     */
    public void createUnverifiedUsers(final List<String> personIds, final List<PersonDetail> persons,
                                      final ArrayList<String> newPersonIds, final ArrayList<PersonDetail> newPersons, final boolean isCloseShare) {
        // Registers selected persons whose id ends in "_yzjend", then rewrites personIds and
        // persons in place: kept persons first, then new ones. Persons [a, b_yzjend] with server
        // person c become [a, c], and newPersonIds gains c. With no such persons it only makes the
        // list checkable again.
        final List<PersonDetail> yzjend = filterYzjEnd(persons);
        if (yzjend != null && yzjend.size() > 0) {
            String regJson = buildRegisterJson(yzjend);
            if (!StringUtils2.isBlank(regJson)) {
                CreateBatchUnverifiedUserRequest req = new CreateBatchUnverifiedUserRequest(new Response.ResponseCallback() {
                    protected void onResponse(UnverifiedUserList response) {
                        List<ExtPerson> extIds = response.getExtIds();
                        if (extIds != null && !extIds.isEmpty()) {
                            List<PersonDetail> registered = new ArrayList<>();
                            List<String> newIds = new ArrayList<>();
                            PersonDetail pd;
                            for (int i = 0; i < extIds.size(); i++) {
                                pd = toPersonDetail(extIds.get(i));
                                if (pd != null) {
                                    // An existing cached detail is preferred; otherwise the new
                                    // detail is saved to the cache.
                                    PersonDetail cache = PersonCacheHelper.getInstance().getPersonDetail(pd.id);
                                    if (cache != null) {
                                        pd = cache;
                                    } else {
                                        PersonCacheHelper.getInstance().save(pd);
                                    }
                                    newPersons.add(pd);
                                    registered.add(pd);
                                    newPersonIds.add(pd.id);
                                    newIds.add(pd.id);
                                }
                            }
                            List<PersonDetail> registeredPersons = new ArrayList<>();
                            List<String> registeredIds = new ArrayList<>();
                            for (int i = 0; i < persons.size(); i++) {
                                if (!persons.get(i).id.endsWith("_yzjend")) {
                                    registeredPersons.add(persons.get(i));
                                    registeredIds.add(persons.get(i).id);
                                }
                            }
                            if (registered.size() > 0) {
                                registeredPersons.addAll(registered);
                            }
                            if (newIds.size() > 0) {
                                registeredIds.addAll(newIds);
                            }
                            if (personIds != null) {
                                personIds.clear();
                                personIds.addAll(registeredIds);
                            }
                            if (persons != null) {
                                persons.clear();
                                persons.addAll(registeredPersons);
                            }
                            // Unless closing the share, the rebuilt selection is applied and
                            // checking re-enabled; otherwise selection finishes.
                            if (!isCloseShare) {
                                callback.applySelection(registeredIds, registeredPersons, newPersonIds, newPersons);
                                callback.setCheckable(true);
                            } else {
                                callback.finishSelection();
                            }
                        }
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        ToastUtils2.show(context, e.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        UnverifiedUserList result = (UnverifiedUserList) o;
                        onResponse(result);
                    }
                });
                // The JSON text is Base64-encoded using the platform default charset before being
                // sent.
                String str_Base64 = new String(Base64.encodeBase64(regJson.getBytes()));
                req.setUserStr(str_Base64);
                req.setCreateSpace(1);
                NetworkManager.getInstance().execute(req);
            }
        } else {
            callback.setCheckable(true);
        }

    }

    /**
     * 处理分享功能
     */
    public void handleShareExtras() {
        // Does nothing without extras; a selected group id is checked before a selected person id,
        // and nothing opens when both are empty.
        if (extras == null) {
            return;
        }
        selectedGroupId = extras.getString("selectedGroupId");
        if (!TextUtils.isEmpty(selectedGroupId)) {
            openChoiceByGroup((Activity) context, selectedGroupId);
        } else {
            String selectedPersonId = extras.getString("selectedPersonId");
            if (!TextUtils.isEmpty(selectedPersonId)) {
                openChoiceByPerson((Activity) context, selectedPersonId);
            }
        }
    }

    /**
     * 打开某个群组的群聊
     */
    public void openChatWithGroup(Activity activity, Group group) {
        // Like the non-forward branch of sendToGroup, but isCreate depends only on shareObjects
        // being empty and no finish broadcast is sent.
        Intent intent = new Intent();
        intent.putExtra("isCreate", (shareObjects == null || shareObjects.size() == 0) ? true : false);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        intent.putExtra("shareObject", shareObjects);
        if (HomeMainFragmentActivity.getActiveInstance() == null) {
            ActivityIntentTools.openChat(activity, intent);
        } else {
            intent.setClass(activity, ChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        callback.setSingleSelect(true);
    }

    /**
     * 选择目标对象之后，先为未注册人员创建账号，再进行下一步的分享处理
     */
    public void shareAfterUnverified(boolean needFileHelper, final List<String> personIds, final List<PersonDetail> persons, final ArrayList<String> newPersonIds, final ArrayList<PersonDetail> newPersons) {
        // Registers "_yzjend" persons first, then calls shareAfterSelection with new lists that
        // put kept persons before registered ones; the input lists stay unchanged, while
        // newPersonIds and newPersons grow. Without such persons it continues directly, and with
        // null or empty persons nothing happens.
        if (needFileHelper) {
            shareAfterSelection(needFileHelper, personIds, persons, newPersonIds, newPersons);
        } else {
            if (persons != null && !persons.isEmpty()) {
                final List<PersonDetail> yzjend = filterYzjEnd(persons);
                if (yzjend != null && yzjend.size() > 0) {
                    String regJson = buildRegisterJson(yzjend);
                    if (!StringUtils2.isBlank(regJson)) {
                        CreateBatchUnverifiedUserRequest req = new CreateBatchUnverifiedUserRequest(new Response.ResponseCallback() {
                            protected void onResponse(UnverifiedUserList response) {
                                List<ExtPerson> extIds = response.getExtIds();
                                if (extIds != null && !extIds.isEmpty()) {
                                    List<PersonDetail> registered = new ArrayList<>();
                                    List<String> newIds = new ArrayList<>();
                                    PersonDetail pd = null;
                                    for (int i = 0; i < extIds.size(); i++) {
                                        pd = toPersonDetail(extIds.get(i));
                                        if (pd != null) {
                                            PersonDetail cache = PersonCacheHelper.getInstance().getPersonDetail(pd.id);
                                            if (cache != null) {
                                                pd = cache;
                                            } else {
                                                PersonCacheHelper.getInstance().save(pd);
                                            }
                                            newPersons.add(pd);
                                            registered.add(pd);
                                            newPersonIds.add(pd.id);
                                            newIds.add(pd.id);
                                        }
                                    }
                                    List<PersonDetail> registeredPersons = new ArrayList<>();
                                    List<String> registeredIds = new ArrayList<>();
                                    for (int i = 0; i < persons.size(); i++) {
                                        if (!persons.get(i).id.endsWith("_yzjend")) {
                                            registeredPersons.add(persons.get(i));
                                            registeredIds.add(persons.get(i).id);
                                        }
                                    }
                                    if (registered.size() > 0) {
                                        registeredPersons.addAll(registered);
                                    }
                                    if (newIds.size() > 0) {
                                        registeredIds.addAll(newIds);
                                    }
                                    shareAfterSelection(false, registeredIds, registeredPersons, newPersonIds, newPersons);
                                } else {
                                    shareAfterSelection(false, personIds, persons, newPersonIds, newPersons);
                                }
                            }

                            @Override
                            protected void onFail(NetworkException e) {
                                ToastUtils2.show(context, e.getErrorMessage());
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                UnverifiedUserList result = (UnverifiedUserList) o;
                                onResponse(result);
                            }
                        });
                        String str_Base64 = new String(Base64.encodeBase64(regJson.getBytes()));
                        req.setUserStr(str_Base64);
                        req.setCreateSpace(1);
                        NetworkManager.getInstance().execute(req);
                    }
                } else {
                    shareAfterSelection(false, personIds, persons, newPersonIds, newPersons);
                }
            }
        }
    }

    public void setNewChatConfirm(boolean newChatConfirm) {
        this.newChatConfirm = newChatConfirm;
    }

    /**
     * Passes the result to the forward dialog only while it is still referenced and showing.
     */
    public void onForwardResult(Intent data) {
        if (forwardDialogRef != null && forwardDialogRef.get() != null && forwardDialogRef.get().isShowing()) {
            forwardDialogRef.get().handleResult(data);
        }
    }

    public void setGroupClass(String groupClass) {
        this.groupClass = groupClass;
    }

    /**
     * resultType 2 means an existing group was chosen. Types 3 and 4 carry fields for a new group,
     * which is created on the server before the flow named by bizType continues.
     */
    public void onActivityResult(int resultCode, Intent data) {
        final String bizType;
        if (resultCode == Activity.RESULT_OK && data != null) {
            final int type = data.getIntExtra("resultType", -1);
            bizType = data.getStringExtra(this.getClass().getName() + ".bizType");
            if (type == 2) {
                Group fromGroup = (Group) data.getSerializableExtra("group");
                if ("remoteCreateGroup".equals(bizType)) {
                    sendToGroup((Activity) context, fromGroup, false);
                } else if ("forwardMultiMsgs".equals(bizType)) {
                    group = fromGroup;
                    forwardToGroup();
                }
            } else if (type == 4 || type == 3) {
                ArrayList<String> personIds = data.getStringArrayListExtra("personIds");
                String groupName = data.getStringExtra("groupName");
                String classifyId = data.getStringExtra("groupClassifyId");
                String customHeaderId = data.getStringExtra("customHeaderId");
                // Both group options default to true when the result omits them.
                boolean onlyManagerAtAll = data.getBooleanExtra("onlyManagerAtAll", true);
                boolean allowNewMemberViewHistory = data.getBooleanExtra("allowNewMemberViewHistory", true);
                NetworkManager.getInstance().execute(new CreateGroupRequestV3(groupName, personIds, classifyId, customHeaderId, onlyManagerAtAll,
                        allowNewMemberViewHistory, null, new Response.ResponseCallback() {
                    protected void onJsonResponse(JSONObject response) {
                        // A null response ends the flow with a failure toast and single selection
                        // restored.
                        if (response == null) {
                            ResourceUtils.showToast(ResourceUtils.getString(R.string.personcontact_select_create_fail));
                            callback.setSingleSelect(true);
                            return;
                        }
                        IMExecutors.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The response is parsed and cached on the IM executor; navigation
                                // then switches back to the UI thread because it starts
                                // activities.
                                final Group fromGroup = CreateGroupRequestV3.parseAndCacheResponse(response);
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ("remoteCreateGroup".equals(bizType)) {
                                            // Only type 3 counts as a new creation, so type 4
                                            // opens the chat with isCreate false.
                                            boolean isCreate = type == 3;
                                            sendToGroup((Activity) context, fromGroup, isCreate);
                                        } else if ("forwardMultiMsgs".equals(bizType)) {
                                            group = fromGroup;
                                            forwardToGroup();
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    protected void onFail(NetworkException e) {
                        // The server error message is appended to the failure toast, and single
                        // selection is restored.
                        ResourceUtils.showToast(ResourceUtils.getString(R.string.personcontact_select_create_fail) + e.getErrorMessage());
                        callback.setSingleSelect(true);
                    }

                    @Override
                    protected void onSuccess(Object o) {
                        JSONObject response = (JSONObject) o;
                        onJsonResponse(response);
                    }
                }));
            }
        }
    }
}
