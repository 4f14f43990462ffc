/*
 * Backs a phone-contact selection screen. It loads phone contacts from the local database on a
 * background task, turns them into PhonePeople for the view, and can sync contacts with the server
 * and then reload. Selected people are sent in one batch request that returns external ids. Those
 * ids are then added to the bound group, opened as a single chat, or used to create a new group
 * and open its chat. It also creates a single group and shares its link, shares an external-friend
 * invite, checks and adds external friends, and deletes a group after a failed invite. The view
 * must be bound through bindView first, and phonePeoples exists only after initLists, which
 * clearAll and setEditable call before loading.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.ContactPrefs;
import com.melvenix.android.domain.ContactPerson;
import com.melvenix.android.domain.ExtFriendInvite;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BitmapUtil;
import com.melvenix.android.util.ContactHelper;
import com.melvenix.android.util.IndexTagUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.AddGroupMemberRequest;
import com.dornemex.eas.eclite.message.AddGroupMemberResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DeleteGroupRequest;
import com.dornemex.eas.eclite.message.DeleteGroupResponse;
import com.dornemex.eas.eclite.message.QrcodeShareInfoRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.message.openserver.AddExtFriendResponse;
import com.dornemex.eas.eclite.message.openserver.GetExtFriendInviteRequest;
import com.dornemex.eas.eclite.message.openserver.GetExtFriendInviteResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.contact.helper.ExtraPersonLoader;
import com.galvonex.domain.ExtPerson;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.contact2.UnverifiedUserList;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.request.CreateBatchUnverifiedUserRequest;
import com.galvonex.request.CreateSingleGroupRequest;
import com.galvonex.request.UploadContactAndRecommendRequest;
import com.galvonex.ui.contract.GroupMemberContract;
import com.galvonex.ui.view2.PhoneContactView;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many methods cast context to Activity, and removeGroup, addMembersToGroup and
 * onInviteJoinGroupResult also cast the bound view to Activity, so both must be activities.
 */
public class MobileContactSelectorPresenter implements GroupMemberContract {

    /**
     * Set only by bindView; all callbacks that touch the screen go through it.
     */
    private PhoneContactView view;
    private Context context;
    /**
     * Full list of loaded phone contacts that searchContacts filters; null until initLists runs.
     */
    private List<PhonePeople> phonePeoples;
    private List<PersonDetail> personDetails;
    /**
     * Set by addGroup and replaced by the reloaded copy after saveGroupMembers; while non-null,
     * inviteUnverifiedUsers adds the returned ids to this group instead of opening or creating a
     * chat.
     */
    private Group group;
    /**
     * Created by initLists, or on demand in shareGroupLink.
     */
    private SharedUtil sharedUtil = null;
    /**
     * Holds the id BackgroundTask.execute returns for the latest save of group members.
     */
    private int requestId = -1;
    private boolean extEnabled = false;
    /**
     * True from the moment removeGroup starts a create until that flow ends; while it is set,
     * removeGroup never sends a second create request.
     */
    private AtomicBoolean creatingGroup = new AtomicBoolean(false);

    /**
     * context should be an Activity, because most paths cast it and finish it.
     */
    public MobileContactSelectorPresenter(Context context) {
        this.context = context;
    }

    /**
     * Asks the server for the group's share info, using the current user's ext id. On success the
     * view gets the group and its link is shared, and shareGroupLink clears creatingGroup. On
     * failure the view gets null and the flag is cleared here. A null group or one with an empty
     * id returns before any request is sent.
     */
    private void loadGroupDetail(final Group targetGroup) {
        if (targetGroup == null || StringUtils2.isEmpty(targetGroup.groupId)) {
            return;
        }
        QrcodeShareInfoRequest request = new QrcodeShareInfoRequest();
        request.groupId = targetGroup.groupId;
        request.extId = Me.get().getExtId();

        ShareInfoResponse response = new ShareInfoResponse();
        NetClient.sendRequest((Activity) context, request, response,
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResult(NetResponse result) {
                        if (result.isSuccess()) {
                            //success
                            MobileContactSelectorPresenter.this.view.onGroupSelected(targetGroup);
                            ShareInfoResponse groupResponse = (ShareInfoResponse) result;
                            shareGroupLink(groupResponse);
                        } else {
                            MobileContactSelectorPresenter.this.view.onGroupSelected(null);
                            creatingGroup.set(false);
                        }
                    }
                });
    }

    /**
     * Replaces both lists with new empty ones and makes a new SharedUtil, so any contacts loaded
     * before are dropped until the next load fills phonePeoples again.
     */
    private void initLists() {
        phonePeoples = new ArrayList<PhonePeople>();
        personDetails = new ArrayList<>();
        sharedUtil = new SharedUtil(context);
    }

    /**
     * 将单个PersonDetail对象转换成PhonePeople对象
     */
    private PhonePeople toPhonePeople(PersonDetail model) {

        if (model == null) {
            return null;
        }
        PhonePeople people = new PhonePeople();
        // The added empty string makes the result a String even when a field is null, so a null
        // value becomes the text "null". With an empty contactName, the name becomes the phone
        // text.
        String name = TextUtils.isEmpty(model.contactName) ? model.defaultPhone + "" : model.contactName + "";
        people.setName(name);
        // The id is the phone text, then the decimal hash of the name, then a fixed suffix. For
        // example, phone "100" with name "A" (hash 65) gives "10065" plus the suffix. Two entries
        // with the same phone and name get the same id, and containsPhone treats them as one
        // person.
        people.setId(model.defaultPhone + name.hashCode() + "_yzjend");
        people.setNumber(model.defaultPhone);
        people.setSort_key(model.sortLetter);
        return people;
    }

    /**
     * Opens ChatActivity for the group, marked as newly created, and then finishes the selector.
     * The members argument is not read. Both shown callers pass (Activity) context, so the
     * activity that starts the chat is also the one finished.
     */
    private void startChat(Activity activity, Group group, ArrayList<String> members) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isCreate", true);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("header", group);
        intent.putExtra("title", group.groupName);

        // The participant count is read after any addParticipants call, so newly added members are
        // counted. With exactly one participant, that user's id is passed as well.
        if (group.paticipant.size() == 1) {
            intent.putExtra("userId", group.paticipant.get(0).id);
        }
        activity.startActivity(intent);

        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
        ((Activity) context).finish();
    }

    /**
     * 外部联系人邀请
     */
    private void shareInvite(ExtFriendInvite invite) {
        if (invite == null) {
            return;
        }
        ShareData shareDataBean = new ShareData();
        // With no server title, the title is formatted from the current user's name, current
        // company name and job title.
        shareDataBean.shareTitle = TextUtils.isEmpty(invite.getTitle()) ?
                context.getResources().getString(R.string.extrafriend_wechat_invite_title, Me.get().name, Me.get().getCurrentCompanyName(), Me.get().jobTitle)
                : invite.getTitle();

        shareDataBean.shareUrl = invite.getUrl();
        shareDataBean.shareContent = TextUtils.isEmpty(invite.getContent()) ? context.getString(R.string.extrafriend_wechat_invite_content) : invite.getContent();
        shareDataBean.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        shareDataBean.shareStatisticsType = 3;
        shareDataBean.shareTarget = 2;
        // The share icon is the current user's photo URL, with the size parameter 180 appended by
        // ImageLoaderUtils.
        shareDataBean.shareIconUrl = ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180);
        AppPrefs.setWeChatShareFromWhere(context.getString(R.string.contact_business_friend));
        sharedUtil.share(shareDataBean);
    }

    /**
     * Builds a webpage share from the server's share info (url, title, description) and attaches
     * the app icon as PNG bytes. It then clears creatingGroup, which ends the flow that
     * removeGroup started.
     */
    private void shareGroupLink(ShareInfoResponse groupResponse) {
        if (sharedUtil == null)
            sharedUtil = new SharedUtil(context);
        ShareData shareDataBean = new ShareData();
        shareDataBean.shareTarget = 2;
        shareDataBean.isShareToFriendCircle = false;
        shareDataBean.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        shareDataBean.shareUrl = groupResponse.url;
        shareDataBean.shareTitle = groupResponse.weixinTitle;
        shareDataBean.shareContent = groupResponse.weixinDesc;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
        // decodeResource can return null; the share is then sent without a thumbnail.
        if (icon != null) {
            byte[] bytes = BitmapUtil.toPngBytes(icon, true);
            shareDataBean.thumbData = bytes;
        }
        sharedUtil.share(shareDataBean);
        creatingGroup.set(false);
    }

    /**
     * Creates a group from the given user ids and opens its chat. A failure shows a toast with the
     * server error appended to the fixed text. The group is flagged external whenever members is
     * non-empty. The shown caller passes the same ext ids as members, so that flag is always true
     * from there.
     */
    private void createGroup(final String[] userIds, Activity activity, final ArrayList<String> members) {

        CreateGroupRequest createRequest = new CreateGroupRequest();
        // 是否创建外部群
        createRequest.setCreateExtGroup(members != null && members.size() > 0);

        CreateGroupResponse response = new CreateGroupResponse();

        // Each id is added to both the request and the response object in the same order.
        int len = userIds.length;
        for (int j = 0; j < len; j++) {
            createRequest.addUserId(userIds[j]);
            response.addUserId(userIds[j]);
        }
        NetClient.sendRequest(activity, createRequest, response,
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResult(NetResponse result) {
                        if (result.isSuccess()) {
                            //success
                            CreateGroupResponse response = (CreateGroupResponse) result;
                            Group group = response.getGroup();
                            startChat((Activity) context, group, members);
                        } else {
                            ResourceUtils.showToast(context
                                    .getString(R.string.personcontactselect_create_fail)
                                    + result.getError());
                        }
                    }
                });
    }

    /**
     * 同步用户的通讯录
     */
    private void syncContacts() {
        // Runs the upload and download on a background task. onSuccess and onFail both end with
        // the loading dialog dismissed, either directly or through the reload.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void run(Object value) throws AbsException {
                // The phone's contacts not uploaded yet go up first, as finding a company uploads
                // them; the download below brings those of them who use the app.
                List<ContactPerson> contacts = ContactHelper.getInstance(context).loadAllContactPersons(context);
                UploadContactAndRecommendRequest upload = new UploadContactAndRecommendRequest(null);
                upload.setParams(Me.get().getUserId(), contacts, "false");
                // The local uploadContacts step runs only when the server accepted the upload
                // request; a failed upload still goes on to the download below.
                if (NetworkManager.getInstance().performRequest(upload).isSuccess()) {
                    ContactHelper.getInstance(context).uploadContacts(context, contacts);
                }
                String lastUpdateTime = ContactPrefs.getContactExtFriendUpdateTime();
                // With no stored update time, everything is loaded from an empty start; otherwise
                // only changes since that time are loaded.
                if (TextUtils.isEmpty(lastUpdateTime)) {
                    ExtraPersonLoader.getInstance().loadExtraPersons("");//更新通讯录
                } else {
                    ExtraPersonLoader.getInstance().loadExtraPersons(lastUpdateTime);//增量更新
                }

            }

            @Override
            public void onFail(Object value, AbsException ex) {
                ToastUtils2.showMessage(context, ex.getMsg());
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            public void onSuccess(Object value) {
                // If the first load found nothing, the list is reloaded with needsync false. That
                // reload does not call syncContacts again, so there is no loop, and it dismisses
                // the dialog itself.
                if (phonePeoples == null || phonePeoples.isEmpty()) {
                    loadPhoneContacts(false);
                } else {
                    // 同步成功 关闭加载框
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

        });
    }

    /**
     * 启动会话
     */
    private void openSingleChat(String uid, PersonDetail person) {
        // Opens a one-to-one chat with uid and finishes the selector; an empty uid does nothing.
        if (StringUtils2.isEmpty(uid)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("userId", uid);
        intent.putExtra("extra_group_type", 1);
        if (person != null) {
            // This writes over the caller's PersonDetail id (a phone-derived id from
            // toPersonDetail) with the server's user id before it is passed as the header.
            person.id = uid;
            intent.putExtra("header", person);
            intent.putExtra("title", person.name);
            intent.putExtra("hasOpened", person.hasOpened);
            intent.putExtra("defaultPhone", person.defaultPhone);
        }
        intent.setClass(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity) context).startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Builds the JSON array sent by inviteUnverifiedUsers. A null or empty list returns null.
     * Entries without a phone are skipped, and an entry whose put throws is dropped, so a
     * non-empty list whose entries are all skipped gives "[]". For example, two people with only
     * one phone between them give an array of one object, holding the phone, the name, the current
     * user id and two fixed source tags.
     */
    private String buildInviteJson(List<PersonDetail> list) {
        if (list == null || list.size() <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject obj = new JSONObject();
            PersonDetail detail = list.get(i);
            if (StringUtils2.isEmpty(detail.defaultPhone)) {
                continue;
            }
            try {
                obj.put("phone", detail.defaultPhone);
                obj.put("name", detail.name);
                obj.put("ctxUserId", Me.get().getUserId());
                obj.put("regSourceType", "TXLSHOUQUAN");
                obj.put("regSource", "CHAT_ADD_CONTACT");
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }


    /**
     * 保存群组成员
     */
    private void saveGroupMembers(final List<PersonDetail> persons) {
        if (persons == null || persons.size() <= 0) {
            return;
        }
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            Group reLoadedGroup;

            @Override
            public void run(Object value) throws AbsException {
                PersonCacheHelper.getInstance().saveGroupMembers(persons, group);
                reLoadedGroup = Cache.loadGroup(group.groupId);
            }

            @Override
            public void onFail(Object value, AbsException ex) {
            }

            @Override
            public void onSuccess(Object value) {
                if (reLoadedGroup != null) {
                    group = reLoadedGroup;
                }
            }
        });
    }

    /**
     * 成员之间互相添加为外部联系人
     */
    private void inviteUnverifiedUsers(final List<PersonDetail> persons) {
        // Sends the selected people in one batch request and routes the returned ext ids. With a
        // bound group they are added to it. A single id opens a single chat. Two or more create a
        // group. An empty or null result does nothing.
        final String json = buildInviteJson(persons);
        if (StringUtils2.isEmpty(json)) {
            return;
        }
        CreateBatchUnverifiedUserRequest request =
                new CreateBatchUnverifiedUserRequest(new Response.ResponseCallback<UnverifiedUserList>() {
                    @Override
                    protected void onSuccess(UnverifiedUserList result) {
                        List<ExtPerson> extPersons = result.getExtIds();
                        if (extPersons != null && extPersons.size() > 0) {
                            String[] userIds = new String[extPersons.size()];
                            ArrayList<String> extIds = new ArrayList<>();
                            for (int i = 0; i < extPersons.size(); i++) {
                                userIds[i] = extPersons.get(i).getExtId();
                                extIds.add(extPersons.get(i).getExtId());
                            }

                            // A bound group takes priority over both chat paths, whatever the
                            // count.
                            if (group != null) {
                                addMembersToGroup(group, userIds, persons);
                                return;
                            }

                            // The selected person is passed as chat header only when exactly one
                            // was selected, so the header matches the one returned id. For
                            // example, 3 selected but 1 returned, because two had no phone, opens
                            // the chat with no header.
                            if (extPersons.size() == 1) {
                                if (persons.size() == 1) {
                                    openSingleChat(extPersons.get(0).getExtId(), persons.get(0));
                                } else {
                                    openSingleChat(extPersons.get(0).getExtId(), null);
                                }
                            } else {
                                createGroup(userIds, (Activity) context, extIds);
                            }
                        }
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        ToastUtils2.showMessage(context, error.getErrorMessage() + "");
                    }
                });
        // The JSON is Base64-encoded from its bytes in the platform default charset, which is
        // UTF-8 on Android.
        request.setUserStr(new String(Base64.encodeBase64(json.getBytes())));
        NetworkManager.getInstance().send(request);
    }

    /**
     * Loads phone contacts from the database and pushes them to the view; with needsync, it shows
     * a loading dialog and then syncs with the server. Without sync, the dialog is dismissed at
     * the end even though this call did not show it.
     */
    private void loadPhoneContacts(final boolean needsync) {
        if (needsync) {
            LoadingDialogHelper.getInstance().showLoading(context, "");
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            List<PersonDetail> details;
            List<PhonePeople> loadedPeoples;
            String tag = "";

            @Override
            public void run(Object value) throws AbsException {
                details = DatabaseManager.getInstance().queryPhoneContacts();
                // The index tag is built before the empty check, so it is set even when there are
                // no contacts; the view only receives it when some contacts were loaded.
                tag = IndexTagUtils.buildIndexTag(details);
                // With no rows, loadedPeoples stays null, so onSuccess leaves phonePeoples and the
                // view unchanged.
                if (details == null || details.isEmpty())
                    return;
                loadedPeoples = new ArrayList<>();

                for (int i = 0; i < details.size(); i++) {
                    PhonePeople phoneModel = toPhonePeople(details.get(i));//转换成内部的实体
                    if (phoneModel != null) {
                        loadedPeoples.add(phoneModel);
                    }
                }
            }

            @Override
            public void onFail(Object value, AbsException ex) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            public void onSuccess(Object value) {

                // Once the activity is finishing, the results are dropped and no dialog or sync
                // call is made.
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }

                if (loadedPeoples != null) {
                    // The list is cleared and refilled in place, so it stays the same object that
                    // searchContacts reads.
                    phonePeoples.clear();
                    phonePeoples.addAll(loadedPeoples);
                    view.onPhonePeopleLoaded(loadedPeoples, false);
                    view.showPhoneError(tag);
                }

                // With sync, the dialog stays open; syncContacts dismisses it, or reloads first if
                // this load was empty.
                if (needsync) {
                    syncContacts();
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

        });
    }

    /**
     * 添加外部联系人
     */

    private void addExtFriend(final PhonePeople people) {
        if (people == null) {
            return;
        }
        if (!people.isNeedAddExtF()) {
            return;
        }
        //处理加好友时
        final Map<String, String> map = new HashMap<String, String>();
        map.put(people.getNumberFixed(), people.getName());

        AccountCheck.addExtFriends((Activity) context, map, null, "", "CONTACT", new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                if (result.isSuccess()) {
                    view.onPhonePersonSelected(people);

                    AddExtFriendResponse cpResult = (AddExtFriendResponse) result;
                    ActivityIntentTools.handleAddExtFriendResult(context, cpResult.extFriendData);
                } else {
                    String errorMsg = context.getString(R.string.contact_error_server);
                    if (!StringUtils2.isEmpty(result.getError())) {
                        errorMsg = result.getError();
                    }

                    view.showPhoneHint(errorMsg);
                }
            }
        });
    }

    /**
     * 把会话ID对应的PersonDetail添加到group模型
     */
    private void addParticipants(final String[] userIds) {

        for (int i = 0; i < userIds.length; i++) {
            PersonDetail personDetail = Cache.getPersonDetail(userIds[i]);
            if (personDetail == null) {
                personDetail = new PersonDetail();
                personDetail.id = userIds[i];
            }
            group.paticipant.add(personDetail);
            group.paticipantIds.add(personDetail.id);
        }
    }

    @Override
    public void removeGroup(Group group) {
        // While a create is running, or when a group is given, this only loads and shares that
        // group's link. With the flag set and no group, loadGroupDetail returns at once, so the
        // call does nothing.
        if (creatingGroup.get() || group != null) {
            loadGroupDetail(group);
            return;
        }

        // The flag is cleared on create failure, on share-link failure, when the created group
        // comes back null or without an id, and after shareGroupLink runs.
        creatingGroup.set(true);
        CreateSingleGroupRequest createSingleGroupRequest = new CreateSingleGroupRequest(new Response.ResponseCallback<Group>() {
            @Override
            protected void onFail(NetworkException error) {
                // The view is cast to Activity for the toast, so the bound view must be an
                // activity.
                ToastUtils2.showMessage((Activity) view, error.getErrorMessage() + "");
                creatingGroup.set(false);
            }

            @Override
            protected boolean isCanceled() {
                // The request reports itself canceled whenever the view says all entries are
                // checked.
                return view.isAllChecked();
            }

            @Override
            protected void onSuccess(Group createdGrp) {
                handleCreatedGroup(createdGrp);
            }

            protected void handleCreatedGroup(Group createdGroup) {
                // A missing group or group id ends the flow here; otherwise loadGroupDetail shares
                // the new group's link and clears the flag.
                if (createdGroup == null || StringUtils2.isEmpty(createdGroup.groupId)) {
                    creatingGroup.set(false);
                    return;
                }
                loadGroupDetail(createdGroup);
            }
        });
        NetworkManager.getInstance().send(createSingleGroupRequest);
    }

    @Override
    public void addGroup(Group group) {
        // Stores the target group; later selections are then added to it instead of opening a
        // chat.
        this.group = group;
    }

    /**
     * Adds the user ids to targetGroup on the server. On success it saves the persons, adds the
     * ids to the group field's participants and opens targetGroup's chat. For the external-group
     * error code it hands off to AccountCheck, whose empty callbacks leave the screen unchanged.
     * Any other failure shows nothing.
     */
    public void addMembersToGroup(final Group targetGroup, final String[] userIds, final List<PersonDetail> persons) {
        if (targetGroup == null) {
            return;
        }
        AddGroupMemberRequest request = new AddGroupMemberRequest();
        request.setGroupId(targetGroup.groupId);
        for (int i = 0; i < userIds.length; i++) {
            request.addUserId(userIds[i]);
        }
        AddGroupMemberResponse addGroupMemberResponse = new AddGroupMemberResponse();
        NetClient.sendRequest((Activity) view, request, addGroupMemberResponse,
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResult(NetResponse result) {
                        // Results are dropped when no view is bound, or when the view reports all
                        // entries checked, the same test removeGroup's request uses for cancel.
                        if (view == null || view.isAllChecked()) {
                            return;
                        }

                        if (result.isSuccess()) {
                            if (persons != null) {
                                saveGroupMembers(persons);
                            }
                            addParticipants(userIds);
                            startChat((Activity) context, targetGroup, null);
                        } else if (ExceptionCodeMessage.isCreateExtGroup(result.getErrorCode())) {
                            AccountCheck.addMembersToGroup(targetGroup, userIds, new AccountCheck.GroupAddCallback() {
                                @Override
                                public void onSuccess(Group group) {
                                }

                                @Override
                                public void onError(String error) {
                                }
                            });

                        }
                    }
                });
    }


    @Override
    public void bindView(PhoneContactView view) {
        this.view = view;
    }

    /**
     * Deletes a group locally and on the server when its invite failed. It marks the group deleted
     * through helper 0, and also helper 4 for an external group. It then clears the first
     * participant's last-use time, broadcasts a recent-contacts refresh and sends the delete
     * request. The view gets a null group whatever that request returns.
     */
    @Override
    public void onInviteJoinGroupResult(boolean isSuccess, final Group group) {
        if (view == null) {
            return;
        }
        // A failed invite deletes the group made for it; a success, or no group, leaves all as is.
        if ((view == null || isSuccess || group == null)) {
            return;
        }

        Activity activity = (Activity) view;
        XTMessageDataHelper helper = new XTMessageDataHelper(activity, 0, null);
        helper.markGroupDeleted(group);
        if (group.isExtGroup()) {
            helper = new XTMessageDataHelper(activity, 4, null);
            helper.markGroupDeleted(group);
        }
        if (group.paticipant != null && group.paticipant.size() > 0) {
            PersonCacheHelper.getInstance().clearLastUseTime(group.paticipant.get(0).id);
        }
        activity.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
        DeleteGroupRequest request = new DeleteGroupRequest();
        request.setGroupId(group.groupId);
        DeleteGroupResponse response = new DeleteGroupResponse();
        NetClient.sendRequest(request, response, new NetCallback<NetResponse>() {

            @Override
            public void onResult(NetResponse result) {
                MobileContactSelectorPresenter.this.view.onGroupSelected(null);
            }
        });
    }

    /**
     * Despite its name, this fetches the current user's external-friend invite and shares it
     * through shareInvite. A null invite is ignored, and a failure shows the server error as a
     * toast.
     */
    @Override
    public void showLoading() {
        //分享
        GetExtFriendInviteRequest request = new GetExtFriendInviteRequest();
        request.personId = Me.get().id;
        GetExtFriendInviteResponse response = new GetExtFriendInviteResponse();
        NetClient.sendRequest((Activity) context, request, response, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                if (result.isSuccess()) {
                    ExtFriendInvite invite = ((GetExtFriendInviteResponse) result).invite;
                    if (invite != null)
                        shareInvite(invite);
                } else {
                    ToastUtils2.showMessage(context, result.getError());
                }
            }
        });
    }

    /**
     * Opens InvitesPhoneNumberActivity, marked as coming from the external-friend flow and not
     * from a create; the selector stays open.
     */
    @Override
    public void hideLoading() {
        //已绑定的手机通讯录邀请
        Intent intent = new Intent();
        intent.setClass(context, InvitesPhoneNumberActivity.class);
        intent.putExtra("extra_is_from_extraf", true);
        intent.putExtra("BUNDLE_FROMCREATE", false);
        context.startActivity(intent);
    }

    /**
     * Same as setEditable: resets the lists and reloads contacts with a server sync.
     */
    @Override
    public void clearAll() {
        initLists();
        loadPhoneContacts(true);
    }

    @Override
    public boolean containsPhone(final PhonePeople people, final List<PhonePeople> selectList) {

        if (people == null || selectList == null || selectList.size() <= 0) {
            return false;
        }
        if (StringUtils2.isEmpty(people.getId())) {
            return false;
        }
        final String id = people.getId();
        for (int j = 0; j < selectList.size(); j++) {
            final String sid = selectList.get(j).getId();
            if (StringUtils2.isEmpty(sid)) {
                continue;
            }
            if (sid.equals(id)) {

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsPerson(final PersonDetail people, final List<PersonDetail> selectList) {
        if (people == null || selectList == null || selectList.size() <= 0) {
            return false;
        }
        final String id = people.id;
        if (StringUtils2.isEmpty(id)) {
            return false;
        }
        for (int j = 0; j < selectList.size(); j++) {
            final String sid = selectList.get(j).id;
            if (StringUtils2.isEmpty(sid)) {
                continue;
            }
            if (sid.equals(id)) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void showMembers(List<PersonDetail> personDetails) {
        //邀请成员之间相互添加好友
        inviteUnverifiedUsers(personDetails);
    }

    @Override
    public PersonDetail toPersonDetail(PhonePeople other) {
        if (other == null) {
            return null;
        }
        PersonDetail person = new PersonDetail();
        person.defaultPhone = other.getNumberFixed();
        person.name = StringUtils2.isEmpty(other.getName()) ? other.getNumberFixed() : other.getName();
        person.id = other.getId();
        return person;
    }

    @Override
    public void setEditable(boolean flag) {
        initLists();
        loadPhoneContacts(true);
    }

    @Override
    public void setVisible(boolean flag) {
        // Only stores the flag; no shown path reads extEnabled.
        this.extEnabled = flag;
    }

    @Override
    public void invitePhonePeople(final PhonePeople people) {
        //检测是否可以添加为外部好友
        CanAddRequestNew request = new CanAddRequestNew(new Response.ResponseCallback<Void>() {

            @Override
            protected void onFail(NetworkException error) {
                String errorMsg = error.getErrorMessage();
                // Code 1000 shows a permission dialog with the server message, or a default text
                // when that message is empty. Code 1001 opens the apply dialog filled with the
                // number. Any other code shows a hint.
                if (error.getErrorCode() == 1000) {
                    String summary = errorMsg;
                    if (StringUtils2.isEmpty(errorMsg)) {
                        summary = ResourceUtils.getString(R.string.contact_add_extfriend_permission_error);
                    }
                    DialogUtils.showConfirmDialog((Activity) context,
                            ResourceUtils.getString(R.string.contact_add_extfriend_permission_error_title),
                            summary,
                            ResourceUtils.getString(R.string.contact_iknow), null);
                } else if (error.getErrorCode() == 1001) {
                    DialogFactory.createExtFriendApplyDialogDefaultType((Activity) context, "",
                            people.getNumberFixed(),
                            ResourceUtils.getString(R.string.dialog_extfriend_apply_cancel),
                            null, ResourceUtils.getString(R.string.dialog_extfriend_apply_send), null, false, false);
                } else {
                    String errMsg = errorMsg;
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errMsg = ResourceUtils.getString(R.string.request_server_error);
                    }
                    view.showPhoneHint(errMsg);
                }
            }

            @Override
            protected void onSuccess(Void result) {

                addExtFriend(people);
            }
        });
        request.setAccount(people.getNumberFixed());
        NetworkManager.getInstance().send(request);
    }

    @Override
    public void searchContacts(String key) {
        if (this.phonePeoples != null && this.phonePeoples.size() > 0) {
            if (StringUtils2.isEmpty(key)) {
                view.onPhonePeopleLoaded(this.phonePeoples, true);
            }
            List<PhonePeople> searchList = new ArrayList<PhonePeople>();
            for (int i = 0; i < this.phonePeoples.size(); i++) {
                String name = StringUtils2.isEmpty(this.phonePeoples.get(i)
                        .getName()) ? "" : this.phonePeoples.get(i)
                        .getName();
                String phone = StringUtils2.isEmpty(this.phonePeoples.get(i)
                        .getNumberFixed()) ? "" : this.phonePeoples.get(i)
                        .getNumberFixed();
                if (name.contains(key) || phone.contains(key)) {
                    searchList.add(this.phonePeoples.get(i));
                }
            }
            view.onPhonePeopleLoaded(searchList, true);
        }
    }

}
