/*
 * Runs a person-picker screen. It reads the launching Intent into mode flags, chooses a person
 * source and a presenter that load the candidates, and keeps the current selection in the parallel
 * lists selectedIds and selectedPersons, with outContacts and outContactIds holding the flagged
 * out-contact subset. Sub-pickers for outside friends, role groups, org structure, group list,
 * cloud hub and phone invite receive the selection through the ObjectHolder2 singleton, and
 * onActivityResult merges what they send back. Confirming dispatches by resultType: return a
 * person list to the caller, run a share or create-group operation through ShareTargetSelector, or
 * return the ids; in forward mode it opens a forward dialog instead. Callers must call setView and
 * setIntent before initAll, and release afterwards to cancel background loads and clear the static
 * blacklists.
 */
package com.galvonex.contact.personselected.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BitmapUtil;
import com.melvenix.android.util.ContactNameFormatter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.QrcodeShareInfoRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.GroupSelectListActivity;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.contact.CloudHubContactActivity;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.contact.personselected.compensate.PersonDetailLoader;
import com.galvonex.contact.personselected.presenter.PersonSelectPresenter;
import com.galvonex.contact.personselected.presenter.ShareTargetSelector;
import com.galvonex.contact.personselected.source.PersonSourceFactory;
import com.galvonex.contact.role.activitys.RoleGroupsMainActivity;
import com.galvonex.contact2.UnverifiedUserList;
import com.galvonex.domain.ExtPerson;
import com.galvonex.ecosystem.data.EcoEntryController;
import com.galvonex.ecosystem.request.IsShowEcoGroupChatRequest;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.im.chat.message.MessageItemFactory;
import com.galvonex.im.forward.ForwardDialog;
import com.galvonex.im.forward.ForwardDialogFactory;
import com.galvonex.im.forward.ForwardTarget;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateBatchUnverifiedUserRequest;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.request.CreateSingleGroupRequest;
import com.galvonex.request.IsCompanyHasRoleTagRequest;
import com.galvonex.ui.activity.ShareToWxCreateGroupActivity;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

/**
 * Receives callbacks from two places: the ShareTargetSelector, registered with setCallback(this),
 * and the PersonSelectPresenter, registered with setListener(this). The constructor only stores
 * the context and mode; nothing else works until setView, setIntent and initAll have run.
 */
public class PersonSelectController implements PersonSelectCallback, PersonListListener {
    /**
     * Mode string compared against "A" and "B". In "B" every added person gets the general-contact
     * sort label. In "A" the recent list is shown unless forward mode is on. readIntent and
     * setupTitle can force it back to "A".
     */
    private String selectMode = "A";
    private boolean fromChatting = false;
    private String shareGroupId = "";
    private boolean isFromAssignLeader = false;
    /**
     * Ids handed to the presenter as excluded ids, so these people are not listed.
     */
    private ArrayList<String> chosenWbUserIds;
    private boolean fromDeptAddPeople = false;
    private boolean fromFindAppAdmin = false;
    private boolean showExtRecentList = false;
    private boolean showExtRecentListWithoutMe = false;
    private boolean comeFromCreateGroup = false;
    private boolean fromDeptAddManager = false;
    private boolean createExtGroupRemind = false;
    private boolean fromCreateGroupChat = false;
    /**
     * When false, togglePerson clears the whole selection before adding, so at most one person
     * stays selected.
     */
    private boolean multipleChoice = true;
    private boolean orgHiddenMode = false;
    /**
     * Computed by initFilter and passed to the sub-pickers. isShowMe below is the raw intent
     * value, used only in initFilter's last fallback branch.
     */
    private boolean showMeFlag = false;
    private boolean isShowMe = false;
    private String groupClass;
    private boolean forwardMultiMode = false;
    /**
     * A value of 1 selects the multi-message forward path in decideResultType and
     * confirmMultiSelect. confirmMultiSelect also sets it to 1 whenever share messages exist.
     */
    private int actionType = 0;
    /**
     * Starts as an empty list in initLists. confirmMultiSelect falls back to
     * selectController.shareObjects while it is empty.
     */
    private ArrayList<Object> shareMessages;
    private boolean notFinishItself;
    private Bundle extras;
    private boolean lightAppSelectPerson = false;
    private String selectRange = null;
    private PersonContactResultBackType resultBackType;
    private PersonContactUIInfo uiInfo;
    private String appid = "";
    private String orgId = "";
    private boolean showSelectAll = true;
    /**
     * Default label. readIntent restores it whenever uiInfo supplies an empty text, so it never
     * ends up empty through that path.
     */
    private String bottomBtnText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);
    /**
     * Stays -1 unless uiInfo provides a value. It is passed to SelectLimitChecker in togglePerson
     * and to each sub-picker.
     */
    private int maxSelect = -1;
    /**
     * Set to "create" by a non-empty appId, by groupClass "sale" and by a "share" URI host. It is
     * cleared once a group id is known in createGroup or handleGroupOrShare.
     */
    private String groupAction = "";
    private Uri mUri;
    private String fromType;
    private String groupId;
    /**
     * Set after createGroup obtains a group id; confirmMultiSelect then opens the group-member
     * screen instead of creating again.
     */
    private boolean groupCreated;
    private List<PersonDetail> cachedPersons;
    private ArrayList<String> leaderIds1;
    /**
     * Launch intent supplied by setIntent. readIntent, initSelectController, autoForward and every
     * sub-picker read it, so it must be set before initAll.
     */
    Intent intent;
    public boolean extFriendMode = false;
    /**
     * When true, setAdminResult returns the chosen admins and finishes the activity.
     */
    private boolean setAdminMode;
    private List<SendMessageItem> sendMessageItems = new ArrayList<>();

    /**
     * Shows the two-button confirm dialog; its confirm button calls finishWithResult, while cancel
     * leaves the screen open.
     */
    private void handleDialogJson(JSONObject dialogJson) {
        int dialogType = dialogJson.optInt("type");
        String title = "";
        String desc = "";
        showConfirmDialog(title, desc);
    }

    /**
     * selectedPersons and selectedIds are kept in the same order, so index i of one matches index
     * i of the other. togglePerson removes by shared index and relies on this.
     */
    private List<PersonDetail> selectedPersons;
    private List<String> selectedIds;
    /**
     * Subset of the selection whose pinyin equals AppConfig.OUT_CONTACT_FLAG. It is rebuilt by
     * rebuildOutContacts and setSelectedList, and appended to by createGroupWithUsers.
     */
    private ArrayList<PersonDetail> outContacts;
    /**
     * Subset of selected persons for which isExtPerson() is true. Only togglePerson maintains it.
     */
    private List<PersonDetail> extPersons = new ArrayList<>();
    private ArrayList<String> outContactIds;

    /**
     * Returns false at once when the light-app blacklist is null or empty, or when the person is
     * null. Otherwise it matches the person's oid against that list, then the id against the
     * server list from isBlackPerson. Example: list ["o1"], person oid "o1" gives true. A person
     * with oid "o2" whose id is in blackPersonIds also gives true. Because of the early return,
     * blackPersonIds is consulted only while the light-app list is non-empty.
     */
    public static boolean isInBlacklist1(PersonDetail person) {
        if (lightAppBlacklistIds1 == null || lightAppBlacklistIds1.isEmpty() ||
                person == null) {
            return false;
        }
        String oid = person.oid;
        if (!StringUtils2.isEmpty(oid) && lightAppBlacklistIds1.contains(oid)) {
            return true;
        } else if (isBlackPerson(person)) {//判断是否在后台返回的黑名单中
            return true;
        }
        return false;
    }

    /**
     * 根据服务器返回黑名单是否包含此人
     */
    public static boolean isBlackPerson(PersonDetail person) {
        // Short-circuits to false when the list is null or empty. Otherwise person.id is read, so
        // person must be non-null at that point.
        return blackPersonIds != null && !blackPersonIds.isEmpty()
                && blackPersonIds.contains(person.id);
    }


    /**
     * Static, so it is shared by every controller instance. readIntent replaces it and release
     * clears it.
     */
    private static ArrayList<String> lightAppBlacklistIds1;

    /**
     * Static as well. It is filled from uiInfo in readIntent and cleared in release.
     */
    private static List<String> blackPersonIds;

    /**
     * Whitelist ids from the intent. initAll passes them to loadCompensatePersons, which adds them
     * to the selection.
     */
    private ArrayList<String> lightAppWhitelistIds;

    /**
     * Builds a selectable person from the phone-invite result (request 30). The id is the current
     * millis plus "_yzjend", the suffix confirmSelectedGroup and createGroupWithUsers use to find
     * manually added people. The name falls back to the phone number: name "" and phone "123" give
     * the name "123".
     */
    private void addTempPerson(Intent data) {
        String name = data.getStringExtra("result_name_back");
        String phoneNumber = data.getStringExtra("result_phone_back");
        PersonDetail tempPerson = new PersonDetail();
        tempPerson.id = System.currentTimeMillis() + "_yzjend";
        tempPerson.defaultPhone = phoneNumber;
        tempPerson.name = StringUtils2.isEmpty(name) ? phoneNumber : name;
        // Goes through togglePerson, so the single-choice, forward-cap and max-select rules apply
        // to the temporary person too.
        togglePerson(tempPerson.id, tempPerson, 1, false, 0);
    }

    /**
     * Copies every launch flag into fields and returns early on a null intent. It calls into the
     * view, so setView must come first.
     */
    private void readIntent(Intent intent) {
        if (intent == null) return;

        extFriendMode = intent.getBooleanExtra("intent_extra_extfriend", false);
        shareGroupId = intent.getStringExtra("intent_extra_groupid");
        // Overwrites the static list, replacing any list another instance set.
        lightAppBlacklistIds1 = intent.getStringArrayListExtra("extra_blacklist_lightapp");

        lightAppWhitelistIds = intent.getStringArrayListExtra("extra_whitelist_lightapp");
        isFromAssignLeader = intent.getBooleanExtra("intent_is_from_assign_leader", false);
        leaderIds1 = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
        chosenWbUserIds = intent.getStringArrayListExtra("intent_extra_chosen_wbUserIds");
        fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
        fromChatSettingExtGroup = intent.getBooleanExtra("is_from_chatsetting_and_ext_group", false);
        fromDeptAddPeople = intent.getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
        fromFindAppAdmin = intent.getBooleanExtra("is_from_find_app_admin", false);
        showExtRecentList = intent.getBooleanExtra("is_show_ext_recent_list", false);
        showExtRecentListWithoutMe = intent.getBooleanExtra("is_show_ext_recent_list_without_me", false);
        comeFromCreateGroup = intent.getBooleanExtra("is_come_from_create_group", false);
        fromDeptAddManager = intent.getBooleanExtra("IS_FROM_DEPT_ADD_MANAGER", false);
        createExtGroupRemind = intent.getBooleanExtra("CREATE_EXT_GROUP_REMIND", false);
        fromCreateGroupChat = intent.getBooleanExtra("is_from_create_groupchat", false);
        groupClass = intent.getStringExtra("groupClass");
        newMsgFragmentSelect = intent.getBooleanExtra("is_new_msg_fragment_to_select", false);
        forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
        notFinishItself = intent.getBooleanExtra("not_finish_itself", false);
        orgHiddenMode = intent.getBooleanExtra("intent_is_org_hidden_mode", false);
        isShowMe = intent.getBooleanExtra("intent_is_showMe", false);
        orgId = intent.getStringExtra("OrgId");
        // Both department modes force mode "A" and show the group entry, whatever mode the
        // constructor received.
        if (fromDeptAddPeople || fromDeptAddManager) {
            selectMode = "A";
            view.setShowGroup(true);
        }
        uiInfo = (PersonContactUIInfo) intent.getSerializableExtra("intent_personcontact_select_personcontactuiinfo");
        // A non-null uiInfo supplies the server blacklist, the select-all switch, the button text
        // and maxSelect.
        if (uiInfo != null) {
            blackPersonIds = uiInfo.getBlackPersonIds();
            showSelectAll = uiInfo.isShowSelectAll();
            bottomBtnText = uiInfo.getBottomBtnText();
            if (TextUtils.isEmpty(bottomBtnText)) {
                bottomBtnText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);
            }
            maxSelect = uiInfo.getMaxSelect();
        }
        mUri = intent.getData();
        extras = intent.getExtras();
        actionType = intent.getIntExtra("ActionType", 0);
        multipleChoice = intent.getBooleanExtra("is_multiple_choice", true);
        initSelectOnCreate = intent.getBooleanExtra("is_initselectpersononcreate_choice", false);
        // With extras present, the appId and range come from them. Otherwise the appId comes from
        // the data URI query. In both paths handleAppId turns a non-empty appId into the "create"
        // action.
        if (extras != null) {
            groupAction = extras.getString("grouplist");
            appid = extras.getString("appId");
            fromType = extras.getString("intent_is_from_type_key");
            lightAppSelectPerson = extras.getBoolean("intent_isfrom_light_app_selectPerson", false);
            selectRange = extras.getString("js_selectpersons_range");
            handleAppId();
        } else {
            if (mUri != null) {
                appid = mUri.getQueryParameter("appId");
                handleAppId();
            }
        }

        // groupClass "sale" forces the operate result and the "create" action. decideResultType
        // runs next and may overwrite resultType; with no resultBackType it lands on operate again
        // because groupAction is "create".
        if (TextUtils.equals(groupClass, "sale")) {
            resultType = resultTypeOperate;
            groupAction = "create";
        }
        // The order matters: setupTitle may reset selectMode to "A" before initFilter reads it,
        // and decideResultType needs extras, actionType, groupAction and mUri, all assigned above.
        setupTitle();
        decideResultType();
        setupForwardTopBtn();
    }

    /**
     * When true, loadFromExtras preselects the list held in ObjectHolder2 (except in department
     * add-people mode).
     */
    private boolean initSelectOnCreate;

    /**
     * 初始化容器
     */
    private void initLists() {
        // Replaces every selection list with a new empty one. initAll runs it first because
        // readIntent and the loaders below expect these lists to be non-null.
        candidatePersons = new ArrayList<PersonDetail>();
        unusedPersons = new ArrayList<PersonDetail>();
        cachedPersons = new ArrayList<PersonDetail>();
        shareMessages = new ArrayList<Object>();
        selectedPersons = new ArrayList<PersonDetail>();
        selectedIds = new ArrayList<String>();
        outContacts = new ArrayList<PersonDetail>();
        outContactIds = new ArrayList<String>();
    }

    //混合选择器群+人

    @SuppressWarnings("unchecked")
    private void shareToChat(Activity activity, Intent data, List<PersonDetail> finalSelectedPersons) {
        // Returns quietly when there is no launch intent, the activity is gone or finishing, or
        // there is neither data nor a person list.
        if (intent == null || activity == null || activity.isFinishing()) return;
        if (data == null && finalSelectedPersons == null) return;
        boolean forwardMultiSend = data != null && data.getBooleanExtra("forward_multi_send", false);
        // The share messages come from the launch intent, not from data; data only decides whether
        // to look for them. When both are absent, data is swapped for the launch intent's
        // forward_intent extra, which may be null.
        SendMessageItem shareMsg = data == null ? null : (SendMessageItem) intent.getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMessages = data == null ? null : (List<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
        if (shareMsg == null && shareMessages == null) {
            data = (Intent) intent.getParcelableExtra("forward_intent");
        }

        // The person list comes from the argument, or from ObjectHolder2 when the argument is
        // null, and the holder is then emptied. An empty result keeps the current selection. A
        // non-empty result replaces both lists and relabels every person with the recent-chat sort
        // letter.
        List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<>();
        if (finalSelectedPersons == null) {
            finalSelectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        }
        if (finalSelectedPersons != null) {
            tempAllfinalSelectedPersons.addAll(finalSelectedPersons);
        }
        ObjectHolder2.getInstance().setObject(null);
        if (tempAllfinalSelectedPersons.size() <= 0) {
            tempAllfinalSelectedPersons = selectedPersons;
        } else {
            selectedIds.clear();
            for (PersonDetail person : tempAllfinalSelectedPersons) {
                selectedIds.add(person.id);
                person.sortLetter = ResourceUtils.getString(R.string.contact_recent_chat);
            }
            selectedPersons.clear();
            selectedPersons.addAll(tempAllfinalSelectedPersons);
        }
        // The view is refreshed even when the forward_multi_send flag is off, in which case the
        // method stops right after.
        view.setSelectedPersons(tempAllfinalSelectedPersons, selectedIds, 1);
        if (forwardMultiSend == false) {
            return;
        }
        if (tempAllfinalSelectedPersons == null) return;
        // Caps forwarding at 9 targets, the same cap togglePerson enforces: with 10 selected a
        // toast is shown and no dialog opens.
        if (tempAllfinalSelectedPersons.size() > 9) {
            ToastUtils2.showToast(activity, activity.getString(R.string.forward_max_count));
        } else {
            // With pending share messages, data is replaced by a new intent carrying send items
            // built for groupId plus the toChat flag from the launch intent.
            if (this.shareMessages != null && this.shareMessages.size() > 0) {
                List<SendMessageItem> messageItems = MessageItemFactory.createSendItemsForGroup(this.shareMessages, groupId);
                Intent sendIntent = new Intent();
                sendIntent.putExtra("BundleShareManyMsgAlone", (Serializable) messageItems);
                sendIntent.putExtra("toChat", intent.getBooleanExtra("toChat", false));
                data = sendIntent;
            }
            List<ForwardTarget> targets = new ArrayList<>();
            targets.addAll(tempAllfinalSelectedPersons);
            // The dialog is built with request code 5, and onActivityResult case 5 hands results
            // back to it. It is held weakly, and case 5 checks that it still exists and is
            // showing.
            ForwardDialog dialog = ForwardDialogFactory.create(activity, targets, data, 5);
            forwardDialogRef = new WeakReference<ForwardDialog>(dialog);

        }


    }

    private WeakReference<ForwardDialog> forwardDialogRef;

    /**
     * Handles results of the sub-pickers (request 291 outside forward mode, and request 31). A
     * group in data routes straight to chat or message sending. Otherwise the returned persons
     * become the selection, either synchronously or through loadPersonsAsync, depending on
     * TeamPrefs.
     */
    private void handleGroupOrShare(Intent data, Activity activity, List<PersonDetail> finalSelectedPersons) {
        if (data == null) {
            return;
        }
        // This local shareGroupId shadows the field. A non-empty value retargets the operate
        // result at that group but leaves the field unchanged.
        String shareGroupId = data != null ? data.getStringExtra("shareGroupId") : "";
        if (!TextUtils.isEmpty(shareGroupId)) {
            groupId = shareGroupId;
            groupAction = "";
            resultType = resultTypeOperate;
        }
        Group group = data != null ? (Group) data.getSerializableExtra("is_from_shareobjects") : null;
        SendMessageItem msg = data != null ? (SendMessageItem) data.getSerializableExtra("intent_sendlocalfile_sharemsg") : null;
        // A returned Group plus a message sends the message to that group through
        // ActivityIntentTools, using the selector's merge settings. A Group alone opens its chat.
        if (group != null) {
            if (msg != null) {
                ActivityIntentTools.sendMessageToGroup(activity, msg, group, selectController.mergeMessages, selectController.mergeGroupType,
                        selectController.mergeGroupName, selectController.mergeGroupId, notFinishItself);
            } else {
                selectController.openChatWithGroup(activity, group);
            }
        } else {
            List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<>();
            // From request 291 the caller has already emptied ObjectHolder2, so an empty list
            // stays empty. From request 31 the list argument is null and the holder supplies it.
            if (finalSelectedPersons == null || finalSelectedPersons.isEmpty()) {
                finalSelectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            }
            if (finalSelectedPersons != null) {
                tempAllfinalSelectedPersons.addAll(finalSelectedPersons);
            }
            ObjectHolder2.getInstance().setObject(null);
            // In admin mode this sets the result and finishes the activity, but the code below
            // still runs.
            setAdminResult(activity, tempAllfinalSelectedPersons);
            // The picker's intent_is_confirm_to_end flag means the returned list is final: after
            // updating the selection the result is dispatched at once.
            boolean commitSelections = data != null ? data.getBooleanExtra("intent_is_confirm_to_end", false) : false;
            if (TextUtils.equals(selectMode, "B")) {
                // In "B" mode the loaded candidates are relabelled with the general-contact sort
                // letter, the same label addPersons gives selected persons.
                if (candidatePersons != null && !candidatePersons.isEmpty()) {
                    final int canSize = candidatePersons.size();
                    for (int i = 0; i < canSize; i++) {
                        candidatePersons.get(i).sortLetter = ResourceUtils.getString(R.string.contact_general_contact);
                    }
                }
            }

            // The old style adds with reset, then dispatches. The new style dedupes off the main
            // thread and dispatches inside the async callback.
            if (!TeamPrefs.isNewContactSelectedStyle()) {
                addPersons(tempAllfinalSelectedPersons, true);
                if (commitSelections) {
                    setSelectedList(tempAllfinalSelectedPersons);
                    dispatchResult();
                }
            } else {
                loadPersonsAsync(tempAllfinalSelectedPersons, commitSelections);
            }
        }
    }

    //分享到群
    @SuppressWarnings("deprecation")
    private void shareToWx(ShareInfoResponse shareLinkResp, String shareSource) {
        // SharedUtil is created lazily and kept for later shares.
        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(context);
        }
        ShareData shareData = new ShareData();
        shareData.shareTarget = 2;
        shareData.isShareToFriendCircle = (false);
        shareData.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        shareData.shareUrl = shareLinkResp.url;
        shareData.shareTitle = shareLinkResp.weixinTitle;
        shareData.shareContent = shareLinkResp.weixinDesc;
        // 微信分享icon为应用icon
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_icon);
        if (null != bitmap) {
            shareData.thumbData = BitmapUtil.toPngBytes(bitmap, true);
        }
        sharedUtil.shareByTarget(shareData, shareSource);
    }

    /**
     * 结果返回给调用页面 并结束自己
     */
    private void finishWithResult(Activity activity) {
        // The result intent carries no extras: the selected persons travel through ObjectHolder2,
        // and the caller must read them from there. The router callback registered under the
        // launch intent's callback_id fires after finish.
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        activity.setResult(Activity.RESULT_OK, intent);
        finishActivity(activity);
        Router.sendCallback(this.intent.getStringExtra("callback_id"), null);
    }

    /**
     * Any selected id ending in "_yzjend" (a person added by phone) sends the whole selection
     * through shareAfterUnverified so those people are created first. Otherwise the
     * external-person check runs with fromCreateGroupChat as its switch.
     */
    private void confirmSelectedGroup(Activity activity) {
        //混合选择器 群+人 确定
        List<PersonDetail> l = new ArrayList<>();
        if (selectedPersons != null && selectedPersons.size() > 0) {
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (selectedPersons.get(i).id.endsWith("_yzjend")) {
                    l.add(selectedPersons.get(i));
                }
            }
        }
        if (l.size() > 0) {//若包含手动添加的用户
            selectController.shareAfterUnverified(false, selectedIds, selectedPersons, outContactIds, outContacts);
        } else {
            checkExtPersonDialog(fromCreateGroupChat, selectedPersons);
        }
    }

    /**
     * Finishes the host activity; both branches end in finish().
     */
    private void finishActivity(Activity activity) {
        if (activity instanceof PersonContactsSelectActivity) {
            ((PersonContactsSelectActivity) activity).finish();
        } else {
            activity.finish();
        }
    }

    /**
     * Handles the operate result in priority order: a multi-message forward when actionType is 1,
     * then the "create" action, then adding members to a group just created, then sharing to an
     * existing groupId. With none of these set, nothing happens.
     */
    private void confirmMultiSelect() {
        if (shareMessages == null || shareMessages.size() == 0) {
            shareMessages = selectController.shareObjects;
        }
        if (shareMessages != null && shareMessages.size() > 0) {//转发多条消息的情况
            // Sets the same value on the controller and on the selector, keeping their forward
            // mode in step.
            actionType = selectController.actionType = 1;
            List<SendMessageItem> sendMessageItems = MessageItemFactory.createSendItems(shareMessages, this.context);
            // autoClose is turned off when there are no messages, or when the first built send
            // item has msgType 2.
            if (sendMessageItems.size() > 0 && sendMessageItems.get(0).msgType == 2) {
                selectController.autoClose = false;
            }
        } else {
            selectController.autoClose = false;
        }
        if (1 == actionType) {
            if (selectedPersons != null && selectedPersons.size() > 0) {
                String title = ResourceUtils.getString(R.string.personcontact_select_make_sure_share_to_new_group);
                int size = selectedPersons.size();
                String contents = "";
                // Joins the selected names with "、" and no trailing separator: [Ann, Bo] gives
                // "Ann、Bo".
                for (int i = 0; i < size; i++) {
                    if (i != size - 1) {
                        contents += selectedPersons.get(i).name + "、";
                    } else {
                        contents += selectedPersons.get(i).name;
                    }
                }

                selectController.forward(title, contents, false, selectedIds, selectedPersons, outContactIds, outContacts, 5);
            }
        } else if (!StringUtils2.isNullOrEmpty(groupAction) && "create".equals(groupAction)) {
            // selectedIds and the out-contact lists are rebuilt from selectedPersons, so all three
            // agree before the create call.
            rebuildOutContacts();
            if (!StringUtils2.isNullOrEmpty(appid)) {
                // Casts the context, so the controller must be built with an Activity.
                Activity activity = (Activity) context;
                selectController.openShareChoice(activity, selectedIds.toArray(new String[selectedIds.size()]), selectedPersons);
            } else {
                selectController.createUnverifiedUsers(selectedIds, selectedPersons, outContactIds, outContacts, false);
            }
            if (extFriendMode) {
                AnalyticsUtils.trackEvent("new_businesschat_confirm");
            }
        } else if (groupCreated) {
            // Passes the selected ids, persons and any out-contact ids to the select activity
            // along with the new group. A group missing from Cache is replaced by a bare Group
            // carrying only groupId.
            Intent intent = new Intent();
            intent.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
            intent.putExtra("intent_from_selectReplyContact_addGroupUsers", (Serializable) selectedPersons);
            if (outContactIds != null && !outContactIds.isEmpty()) {
                intent.putExtra("personIdOutContact", outContactIds);
            }
            Group group = Cache.loadGroup(groupId);
            if (group == null) {
                group = new Group();
                group.groupId = groupId;
            }
            view.startSelectActivity(intent, group, 2, null, true);
        } else if (!TextUtils.isEmpty(groupId)) {
            selectController.shareAfterUnverified(true, selectedIds, selectedPersons, outContactIds, outContacts);
        }
    }

    /**
     * Rebuilds selectedIds from selectedPersons, then collects persons whose pinyin equals
     * OUT_CONTACT_FLAG into outContacts and outContactIds. A null out-contact list is recreated;
     * an existing one is cleared in place.
     */
    private void rebuildOutContacts() {
        if (outContactIds == null) {
            outContactIds = new ArrayList<>();
        } else {
            outContactIds.clear();
        }
        if (outContacts == null) {
            outContacts = new ArrayList<>();
        } else {
            outContacts.clear();
        }
        selectedIds.clear();
        for (PersonDetail temp : selectedPersons) {
            selectedIds.add(temp.id);
            if (AppConfig.OUT_CONTACT_FLAG.equals(temp.pinyin)) {
                outContacts.add(temp);
                outContactIds.add(temp.id);
            }
        }
        if (fromDeptAddPeople){
            AnalyticsUtils.trackEvent("contact_mem_add_confirm");
            AnalyticsUtils.traceEvent("contact_mem_add_tap","联系人");
        }
    }

    /**
     * 按结果类型分发选择结果
     */
    private void dispatchResult() {
        // Routes the confirmed selection by resultType: person list back to the caller (possibly
        // after a dialog), operate flow, or id return through confirmSelectedGroup. Code that
        // reaches it from a background callback relies on the context being an Activity.
        switch (resultType) {
            case resultTypePerson: {
                finishOrDialog((Activity) context);
            }
            break;
            case resultTypeOperate: {
                confirmMultiSelect();
            }
            break;
            case resultTypeSelectId: {
                confirmSelectedGroup((Activity) context);
            }
            break;
        }
    }

    /**
     * Result kinds numbered 1 to 4 (person, operate, group, select id). They are compile-time
     * constants, so they can serve as switch labels.
     */
    private final int resultTypePerson = 1;
    private final int resultTypeOperate = resultTypePerson + 1;
    private final int resultTypeGroup = resultTypeOperate + 1;
    private final int resultTypeSelectId = resultTypeGroup + 1;

    private PersonSourceFactory personFilter;
    private PersonSelectPresenter personListHelper;
    private ShareTargetSelector selectController;
    private int resultType = resultTypePerson;
    private PersonSelectView view;
    private SharedUtil sharedUtil = null;
    private boolean newMsgFragmentSelect = false;

    /**
     * Cast to Activity in many places (dialogs, startActivityForResult, dispatchResult), so it
     * must be an Activity.
     */
    Context context;

    /**
     * Stores only the context and the initial mode. Flags, lists and helpers are set up by
     * initAll.
     */
    public PersonSelectController(Context context, String selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    /**
     * Runs only when fromCreateGroupChat is set or uiInfo asks to filter empty header entries. The
     * background step counts orgs, external friends and groups, and the callbacks turn those
     * counts into visibility flags on uiInfo.
     */
    private void loadUiInfo() {
        if (!fromCreateGroupChat && (uiInfo == null || !uiInfo.isFilterEmptyHeaderView())) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            boolean hideOrganization = false;
            boolean hideExtraFriend = false;
            boolean hideGroup = false;

            @Override
            public void run(Object o) throws AbsException {
                // Each hide flag is true when its source is empty. The flags start false, so a
                // failure partway through run leaves the remaining sections visible in onError.
                if (Cache.isOrgEmpty()) {
                    hideOrganization = true;
                } else {
                    hideOrganization = false;
                }
                //检测是否有外部联系人
                if (PersonCacheHelper.getInstance().countExtFriends() > 0) {
                    hideExtraFriend = false;
                } else {
                    hideExtraFriend = true;
                }
                //查询群信息
                if (XTMessageDataHelper.getGroupCount() <= 0) {
                    hideGroup = true;
                } else {
                    hideGroup = false;
                }
            }

            @Override
            public void onSuccess(Object o) {
                // An absent uiInfo is created here, so later readers such as loadWhitePersons may
                // see a non-null uiInfo only after this callback.
                if (uiInfo == null) {
                    uiInfo = new PersonContactUIInfo();
                }
                if (hideOrganization) {
                    uiInfo.setShowOrganizationView(false);
                } else if (uiInfo.isShowOrganizationView() || fromCreateGroupChat) {
                    uiInfo.setShowOrganizationView(true);
                }
                if (hideGroup) {
                    uiInfo.setShowGroupView(false);
                } else if (uiInfo.isShowGroupView() || fromCreateGroupChat) {
                    uiInfo.setShowGroupView(true);
                }

                if (hideExtraFriend) {
                    uiInfo.setShowExtraFriendView(false);
                } else if (uiInfo.isShowExtraFriendView()) {
                    uiInfo.setShowExtraFriendView(true);
                }
                if (fromCreateGroupChat) {
                    uiInfo.setShowNavOrgActivityRoleTags(false);
                    uiInfo.setShowHeaderCompanyRoleTags(false);
                }
                view.setContactUIInfo(uiInfo);
            }

            @Override
            public void onError(Object o, AbsException exception) {
                // On error a fresh UI info is built from the hide flags alone, discarding the
                // launch uiInfo's other settings, with both role-tag switches off.
                PersonContactUIInfo tempUIInfo = new PersonContactUIInfo();
                if (hideOrganization) {
                    tempUIInfo.setShowOrganizationView(false);
                } else {
                    tempUIInfo.setShowOrganizationView(true);
                }
                if (hideGroup) {
                    tempUIInfo.setShowGroupView(false);
                } else {
                    tempUIInfo.setShowGroupView(true);
                }

                if (hideExtraFriend) {
                    tempUIInfo.setShowExtraFriendView(false);
                } else {
                    tempUIInfo.setShowExtraFriendView(true);
                }
                tempUIInfo.setShowNavOrgActivityRoleTags(false);
                tempUIInfo.setShowHeaderCompanyRoleTags(false);
                view.setContactUIInfo(tempUIInfo);
            }
        });
    }

    /**
     * When uiInfo turns off header company role tags, the outside entry is hidden without a
     * request. Otherwise, including when uiInfo is null, the server decides, and a request error
     * hides it.
     */
    private void loadRoleTagInfo() {
        if (uiInfo != null && !uiInfo.isShowHeaderCompanyRoleTags()) {
            view.setShowOutside(false);
            return;
        }

        IsCompanyHasRoleTagRequest request = new IsCompanyHasRoleTagRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onError(NetworkException error) {
                view.setShowOutside(false);
            }

            @Override
            protected void onSuccess(Boolean result) {
                applyRoleTag(result);
            }

            protected void applyRoleTag(Boolean isShow) {
                view.setShowOutside(isShow);
            }
        });

        NetworkManager.getInstance().execute(request);
    }

    /**
     * 加载生态圈信息
     */
    private void loadEcoEntry() {
        // The view gets the server's EcoEntryController on success and a default-constructed one
        // on error.
        IsShowEcoGroupChatRequest request = new IsShowEcoGroupChatRequest(new Response.ResponseCallback<EcoEntryController>() {
            @Override
            protected void onError(NetworkException error) {
                view.setEcoController(new EcoEntryController());
            }

            @Override
            protected void onSuccess(EcoEntryController result) {
                handleEcoController(result);
            }

            protected void handleEcoController(EcoEntryController controller) {
                view.setEcoController(controller);
            }
        });
        NetworkManager.getInstance().execute(request);
    }

    /**
     * Sets forward_multi_send on the launch intent itself, then runs shareToChat with that intent
     * as data. With a null person list, the holder or the current selection becomes the forward
     * targets.
     */
    private void autoForward() {
        if (intent.getBooleanExtra("multi_forward_and_finish", false)) {
            intent.putExtra("forward_multi_send", true);
            shareToChat((Activity) context, intent, null);
        }
    }

    /**
     * Returns the input list itself when there is nothing to filter. Otherwise it returns a new
     * list without blacklisted persons. Persons on the server list are dropped only while the
     * light-app blacklist is non-empty, since isInBlacklist1 returns early otherwise.
     */
    public static List<PersonDetail> filterBlacklist(List<PersonDetail> persons) {
        if (persons == null || persons.isEmpty() ||
                lightAppBlacklistIds1 == null || lightAppBlacklistIds1.isEmpty()) {
            return persons;
        }
        List<PersonDetail> filtered = new ArrayList<>();
        for (PersonDetail p : persons) {
            if (!isInBlacklist1(p)) {
                filtered.add(p);
            }
        }
        return filtered;
    }

    /**
     * Needs personFilter from initFilter and the intent flags. Source-only mode follows
     * forwardMultiMode but is forced on in personal space and in find-app-admin mode.
     */
    private void initPersonSelectHelper() {
        personListHelper = new PersonSelectPresenter(context, selectMode, fromChatting, isFromAssignLeader, leaderIds1);
        personListHelper.setExcludedIds(chosenWbUserIds);//设置不需要展示的人员ID
        personListHelper.setPersonSource(personFilter);
        personListHelper.setListener(this);
        personListHelper.setCacheKey(shareGroupId);
        personListHelper.setUseSourceOnly(forwardMultiMode);
        if (UserPrefs.isPersonalSpace()|| fromFindAppAdmin) {
            personListHelper.setUseSourceOnly(true);
        }
        personListHelper.start();
    }

    private void initSelectController() {
        // Reads the launch intent, so setIntent must have been called. The selector reports back
        // through this controller's PersonSelectCallback methods.
        selectController = new ShareTargetSelector(intent, context);
        selectController.setCallback(this);
        selectController.init();
        selectController.handleShareExtras();
        selectController.setGroupClass(groupClass);
        selectController.setNewChatConfirm(newMsgFragmentSelect);
    }

    /**
     * Chooses the person source by priority; the first matching case wins. Personal space beats
     * every flag, and for example department add-people with showExtRecentList also set still
     * picks source 1. Several branches also set showMeFlag for the sub-pickers.
     */
    private void initFilter() {
        if (UserPrefs.isPersonalSpace()) {
            personFilter = new PersonSourceFactory(7);
        } else if (fromFindAppAdmin) {
            personFilter = new PersonSourceFactory(9);
        } else if (fromDeptAddPeople) {
            showMeFlag = true;
            personFilter = new PersonSourceFactory(1);
        } else if (fromDeptAddManager) {
            showMeFlag = true;
            personFilter = new PersonSourceFactory(2);
        } else if (!StringUtils2.isEmpty(selectRange)) {
            personFilter = new PersonSourceFactory(4, selectRange);
        } else if (showExtRecentList) {
            // Only in "B" mode does the source get an extra argument: "true" for the recent list,
            // and the extFriendMode value for the list without me.
            if ("B".equals(selectMode)) {
                personFilter = new PersonSourceFactory(5, "true");
            } else {
                personFilter = new PersonSourceFactory(5);
            }
        } else if (showExtRecentListWithoutMe) {
            showMeFlag = true;
            if ("B".equals(selectMode)) {
                personFilter = new PersonSourceFactory(8, String.valueOf(extFriendMode));
            } else {
                personFilter = new PersonSourceFactory(8);
            }
        } else if (forwardMultiMode) {
            personFilter = new PersonSourceFactory(6);
        } else {
            // The last fallback: uiInfo's show-me flag picks source 2 and shows the group entry.
            // Otherwise source 3 is used and showMeFlag copies the intent's isShowMe.
            if (uiInfo != null && uiInfo.isShowMe()) {
                showMeFlag = true;
                personFilter = new PersonSourceFactory(2);
                view.setShowGroup(true);
            } else {
                showMeFlag = isShowMe;
                personFilter = new PersonSourceFactory(3);
            }
        }
    }

    /**
     * Applies only in forward mode and only when the view is the PersonContactsSelectActivity. The
     * right title button then becomes a single-choice switch that closes the screen and clears
     * ObjectHolder2.
     */
    private void setupForwardTopBtn() {
        if (!forwardMultiMode) return;
        PersonContactsSelectActivity act = null;
        if (view != null && (view instanceof PersonContactsSelectActivity)) {
            act = (PersonContactsSelectActivity) view;
        }
        if (act == null) {
            return;
        }
        act.getTitleBar().setRightBtnStatus(0);
        act.getTitleBar().setRightBtnText(ResourceUtils.getString(R.string.personcontact_select_single_choice));
        final PersonContactsSelectActivity activityRef = act;
        act.getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEvent("msg_forward_single");//统计单选转发
                activityRef.finish();
                ObjectHolder2.getInstance().clear();
            }
        });
    }

    /**
     * Department add-people shows the unallotted-persons label. A non-empty selectRange forces
     * mode "A", shows the org entry and sets the assign-person label.
     */
    private void setupTitle() {
        if (fromDeptAddPeople) {
            view.onKeywordChanged(context.getResources().getString(R.string.personcontactselect_unallot_persons));
        } else if (!StringUtils2.isEmpty(selectRange)) {
            selectMode = "A";
            view.setShowOrg(true);
            view.onKeywordChanged(context.getResources().getString(R.string.personcontactselect_person_assing_person));
        }
    }

    /**
     * A resultBackType from extras decides by its first true flag; if none is true, resultType
     * keeps its previous value. Without one, actionType 1 or the "create" action gives operate,
     * else person. A data URI with host "share" overrides everything: even a needPersonListBack
     * request becomes operate with "create".
     */
    private void decideResultType() {
        if (extras != null) {
            resultBackType = (PersonContactResultBackType) extras
                    .getSerializable("personcontactselect_needresult_type");
        }
        if (resultBackType == null) {
            if (1 == actionType
                    || (!StringUtils2.isNullOrEmpty(groupAction) && "create".equals(groupAction))) {
                resultType = resultTypeOperate;
            } else {
                resultType = resultTypePerson;// 默认只返回personlist
            }
        } else {
            if (resultBackType.isNeedPersonListBack()) {
                resultType = resultTypePerson;
            } else if (resultBackType.isNeedOperateBusinessBack()) {
                resultType = resultTypeOperate;
            } else if (resultBackType.isNeedGroupBack()) {
                resultType = resultTypeGroup;
            } else if (resultBackType.isNeedSelectPersonId()) {
                resultType = resultTypeSelectId;
            }
        }
        if (mUri != null) {
            String uriHost = mUri.getHost();
            if ("share".equals(uriHost)) {
                groupAction = "create";
                resultType = resultTypeOperate;
            }
        }
    }

    /**
     * A non-empty appId switches to the "create" action and hands the activity to SchemeRouter.
     * This runs inside readIntent, before decideResultType reads groupAction.
     */
    private void handleAppId() {
        if (!StringUtils2.isNullOrEmpty(appid)) {
            groupAction = "create";
            SchemeRouter.handleIntent((Activity) context);
        }
    }

    /**
     * With the common dialog enabled and content present, the content is parsed as JSON and a
     * confirm dialog decides when to finish. Empty content, or any exception while parsing or
     * showing, finishes straight away.
     */
    private void finishOrDialog(Activity activity) {
        if (uiInfo != null && uiInfo.isShowCommonDialog()) {
            try {
                if (!StringUtils2.isEmpty(uiInfo.getCommonDialogContent())) {
                    JSONObject jsonObject = new JSONObject(uiInfo.getCommonDialogContent());
                    handleDialogJson(jsonObject);
                } else {
                    finishWithResult(activity);
                }
            } catch (Exception e) {
                finishWithResult(activity);
                return;
            }
        } else {
            finishWithResult(activity);
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog. Confirm finishes with the result using
     * the controller's own context.
     */
    private void showConfirmDialog(String title, String desc) {
        DialogUtils.showTwoButtonDialog((Activity) context, title, desc,
                ResourceUtils.getString(R.string.cancel), null,
                ResourceUtils.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        finishWithResult((Activity) PersonSelectController.this.context);
                    }
                }, false, false);
    }

    /**
     * Clears both selection lists before the null check, so a null argument leaves an empty
     * selection and the out-contact lists untouched. Otherwise it rebuilds all four lists from the
     * argument, with out-contacts chosen by the pinyin flag.
     */
    private void setSelectedList(List<PersonDetail> selectedPersonsFromPersonsSelectActivity) {
        selectedIds.clear();
        selectedPersons.clear();
        if (selectedPersonsFromPersonsSelectActivity == null) return;
        if (outContactIds == null) {
            outContactIds = new ArrayList<>();
        } else {
            outContactIds.clear();
        }
        if (outContacts == null) {
            outContacts = new ArrayList<>();
        } else {
            outContacts.clear();
        }
        for (PersonDetail p : selectedPersonsFromPersonsSelectActivity) {
            selectedIds.add(p.id);
            selectedPersons.add(p);
            if (AppConfig.OUT_CONTACT_FLAG.equals(p.pinyin)) {
                outContacts.add(p);
                outContactIds.add(p.id);
            }
        }
    }

    /**
     * Handles request 4. With the "Finish" flag, the persons in ObjectHolder2 become the result
     * and the screen closes. Without it, both selection lists are replaced from the holder and the
     * view is refreshed. The holder is emptied in both paths.
     */
    private void handleFinishIntent(Activity activity, Intent data) {
        if (data == null) return;
        boolean needFinish = data.getBooleanExtra("Finish", false);
        if (needFinish) {
            List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<PersonDetail>();
            List<PersonDetail> persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (persons != null) {
                tempAllfinalSelectedPersons.addAll(persons);
            }
            ObjectHolder2.getInstance().setObject(null);
            selectedPersons.clear();
            selectedPersons.addAll(tempAllfinalSelectedPersons);
            // finishOrDialog may already finish the activity. The second finish call then repeats
            // the close, and is skipped while the common dialog is on so the dialog can finish.
            finishOrDialog((Activity) context);
            if (uiInfo == null || !uiInfo.isShowCommonDialog()) {
                finishActivity(activity);
            }
        } else {
            List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<PersonDetail>();
            List<PersonDetail> persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (persons != null) {
                tempAllfinalSelectedPersons.addAll(persons);
            }
            ObjectHolder2.getInstance().setObject(null);
            selectedPersons.clear();
            selectedIds.clear();
            selectedPersons.addAll(tempAllfinalSelectedPersons);
            for (PersonDetail person : tempAllfinalSelectedPersons) {
                selectedIds.add(person.id);
            }
            view.setSelectedPersons(selectedPersons, selectedIds, 1);
        }
    }

    /**
     * In admin mode, returns wbUserIds and names as comma-joined strings, each with a trailing
     * comma: persons w1/"A" and w2/"B" give "w1,w2," and "A,B,". The activity is then finished;
     * callers keep running afterwards.
     */
    private void setAdminResult(Activity activity, List<PersonDetail> tempAllfinalSelectedPersons) {
        if (setAdminMode) {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (PersonDetail p : tempAllfinalSelectedPersons) {
                ids.append(p.wbUserId).append(",");
                names.append(p.name).append(",");
            }
            Intent intent = new Intent();
            intent.putExtra("key_set_admins", ids.toString());
            intent.putExtra("key_set_adminsnames", names.toString());
            activity.setResult(Activity.RESULT_OK, intent);
            finishActivity(activity);
        }
    }

    /**
     * Asks for share info for the group, sending the current user's ext id. Any response refreshes
     * the list. A failure clears the group display. A success shows the group, retargets the
     * controller at that group id when it is non-empty, and shares the returned link through
     * shareToWx.
     */
    private void createGroup(Group group, String shareSource) {
        QrcodeShareInfoRequest req = new QrcodeShareInfoRequest();
        req.groupId = null == group ? null : group.groupId;
        req.extId = Me.get().getExtId();
        final ShareInfoResponse response = new ShareInfoResponse();
        NetClient.send((Activity) context, req, response, new NetCallback() {
            @Override
            public void onResult(Object object) {
                onResponse((NetResponse) object);
            }

            public void onResponse(NetResponse resp) {
                view.refreshList();
                if (resp.isSuccess()) {
                    view.showGroup(group);
                    ShareInfoResponse shareLinkResp = (ShareInfoResponse) resp;
                    String groupId = group != null ? group.groupId : null;
                    if (!TextUtils.isEmpty(groupId)) {
                        // From here on confirmMultiSelect takes the groupCreated branch, because
                        // groupAction is empty and resultType is operate.
                        PersonSelectController.this.groupId = groupId;
                        groupAction = "";
                        PersonSelectController.this.resultType = resultTypeOperate;
                        groupCreated = true;
                        shareGroupId = PersonSelectController.this.groupId;
                        // The presenter is rebuilt with the current selection as extra persons
                        // before the selection is cleared below, and the view then shows an empty
                        // selection.
                        initSelectHelperWithList(selectedPersons);
                        if (selectedIds != null) {
                            selectedIds.clear();
                        }
                        if (selectedPersons != null) {
                            selectedPersons.clear();
                        }

                        view.setSelectedPersons(selectedPersons, selectedIds, 1);
                    }
                    shareToWx(shareLinkResp, shareSource);
                } else {
                    view.showGroup(null);
                }
            }
        });
    }

    /**
     * Only runs when uiInfo lists white person ids. It loads them from the person cache in the
     * background and adds them without reset; errors are ignored. The task id is stored so release
     * can cancel it.
     */
    private void loadWhitePersons(PersonContactUIInfo uiInfo) {
        if (uiInfo != null && uiInfo.getWhitePersonIds() != null && uiInfo.getWhitePersonIds().size() > 0) {
            whiteTaskId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                List<PersonDetail> persons = null;

                @Override
                public void run(Object o) throws AbsException {
                    persons = PersonCacheHelper.getInstance().getPersonDetails(uiInfo.getWhitePersonIds());
                }

                @Override
                public void onSuccess(Object o) {
                    if (persons != null && !persons.isEmpty()) {
                        addPersons(persons, false);
                    }
                }

                @Override
                public void onError(Object o, AbsException exception) {

                }
            });
        }
    }

    /**
     * Same as loadWhitePersons but looks persons up by wbUserId, including external friends when
     * uiInfo shows that view.
     */
    private void loadWhiteWbUsers(PersonContactUIInfo uiInfo) {
        if (uiInfo != null && uiInfo.getWhiteWbUserId() != null && uiInfo.getWhiteWbUserId().size() > 0) {
            whiteTaskId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

                List<PersonDetail> persons = null;

                @Override
                public void run(Object o) throws AbsException {
                    persons = PersonCacheHelper.getInstance().getByWbUserIds(uiInfo.getWhiteWbUserId(), uiInfo.isShowExtraFriendView());
                }

                @Override
                public void onSuccess(Object o) {
                    if (persons != null && !persons.isEmpty()) {
                        addPersons(persons, false);
                    }
                }

                @Override
                public void onError(Object o, AbsException exception) {

                }
            });
        }
    }

    /**
     * Persons added by phone (the "_yzjend" ids) are first registered as unverified users. The
     * returned ids replace them in the selection before the group step runs. With no such persons,
     * the method goes straight to the group step: the Wx share-group screen when
     * shouldShareGroupToWx is true, otherwise createGroupRequest. An empty registration string
     * stops the flow.
     */
    private void createGroupWithUsers(final boolean shouldShareGroupToWx, final String wxShareGroupId, final String shareSource) {
        List<PersonDetail> list = ShareTargetSelector.filterYzjEnd(selectedPersons);
        String userStr = "";
        if (list != null && list.size() > 0) {
            userStr = ShareTargetSelector.buildRegisterJson(list);
            if (!StringUtils2.isEmpty(userStr)) {

                CreateBatchUnverifiedUserRequest req = new CreateBatchUnverifiedUserRequest(new Response.ResponseCallback<UnverifiedUserList>() {

                    @Override
                    protected void onSuccess(UnverifiedUserList unverifiedUserList) {
                        handleUnverifiedUsers(unverifiedUserList);
                    }

                    protected void handleUnverifiedUsers(UnverifiedUserList unverifiedUserList) {
                        List<ExtPerson> extIds = unverifiedUserList.getExtIds();
                        // An empty returned list ends the flow here: no group is created and the
                        // list is not refreshed.
                        if (extIds == null || extIds.isEmpty()) {
                            return;
                        }
                        List<PersonDetail> persons = new ArrayList<>();
                        List<String> finalSelectedIds = new ArrayList<>();
                        final int size = extIds.size();
                        for (int i = 0; i < size; i++) {
                            // Each returned entry is converted, then swapped for the cached record
                            // when one exists. Otherwise the converted entry is saved to the
                            // cache, so later lookups by id succeed.
                            PersonDetail detailTemp = ShareTargetSelector.toPersonDetail(extIds.get(i));
                            if (detailTemp != null) {
                                PersonDetail detailDB = PersonCacheHelper.getInstance().getPersonDetail(detailTemp.id);
                                if (detailDB != null) {
                                    detailTemp = detailDB;
                                } else {
                                    PersonCacheHelper.getInstance().save(detailTemp);
                                }
                                // Appends to the out-contact lists without clearing them first.
                                outContacts.add(detailTemp);
                                persons.add(detailTemp);
                                outContactIds.add(detailTemp.id);
                                finalSelectedIds.add(detailTemp.id);
                            }
                        }
                        List<PersonDetail> tempSelectPerson = new ArrayList<>();
                        List<String> tempSelectIds = new ArrayList<>();
                        // Keeps the non-temporary selections in order and appends the registered
                        // persons: [A, t1_yzjend] with returned [X] becomes [A, X], and
                        // selectedIds follows the same order.
                        final int pSize = selectedPersons.size();
                        for (int i = 0; i < pSize; i++) {
                            if (!selectedPersons.get(i).id.endsWith("_yzjend")) {
                                tempSelectPerson.add(selectedPersons.get(i));
                                tempSelectIds.add(selectedPersons.get(i).id);
                            }
                        }
                        if (persons != null && persons.size() > 0) {
                            tempSelectPerson.addAll(persons);
                        }
                        if (finalSelectedIds.size() > 0) {
                            tempSelectIds.addAll(finalSelectedIds);
                        }
                        if (selectedPersons != null) {
                            selectedPersons.clear();
                            selectedPersons.addAll(tempSelectPerson);
                        }

                        if (selectedIds != null) {
                            selectedIds.clear();
                            selectedIds.addAll(tempSelectIds);
                        }
                        if (shouldShareGroupToWx) {
                            view.refreshList();
                            Intent wxGroupintent = new Intent(context, ShareToWxCreateGroupActivity.class);
                            wxGroupintent.putExtra("wx_share_group_id", wxShareGroupId);
                            // The share-group screen reads the selected ids from ObjectHolder2,
                            // not from the intent.
                            ObjectHolder2.getInstance().setObject(selectedIds);
                            context.startActivity(wxGroupintent);
                        } else {
                            createGroupRequest(shareSource);
                        }
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        // A registration error only refreshes the list; the selection keeps its
                        // temporary persons.
                        view.refreshList();
                    }
                });
                // The JSON is sent Base64-encoded (Apache Commons Codec) from the platform-default
                // byte encoding of the string.
                req.setUserStr(new String(Base64.encodeBase64(userStr.getBytes())));
                req.setCreateSpace(1);
                NetworkManager.getInstance().execute(req);
            }
        } else {
            if (shouldShareGroupToWx) {
                view.refreshList();
                Intent wxGroupintent = new Intent(context, ShareToWxCreateGroupActivity.class);
                wxGroupintent.putExtra("wx_share_group_id", wxShareGroupId);
                ObjectHolder2.getInstance().setObject(selectedIds);
                context.startActivity(wxGroupintent);
            } else {
                createGroupRequest(shareSource);
            }
        }
    }


    /**
     * Replaces personListHelper with a new presenter built like initPersonSelectHelper, plus the
     * given extra persons. It picks up shareGroupId as the cache key, so createGroup sets that
     * field first.
     */
    private void initSelectHelperWithList(List<PersonDetail> persons) {

        personListHelper = new PersonSelectPresenter(context, selectMode, fromChatting, isFromAssignLeader, leaderIds1);
        personListHelper.setExcludedIds(chosenWbUserIds);//设置不需要展示的人员ID
        personListHelper.setExtraPersons(persons);
        personListHelper.setPersonSource(personFilter);
        personListHelper.setListener(this);
        personListHelper.setCacheKey(shareGroupId);
        personListHelper.setUseSourceOnly(forwardMultiMode);
        if (UserPrefs.isPersonalSpace()|| fromFindAppAdmin) {
            personListHelper.setUseSourceOnly(true);
        }
        personListHelper.start();
    }

    /**
     * When true, the external-person warning dialog is skipped and the result returns directly.
     */
    private boolean fromChatSettingExtGroup = false;

    //检查并检查外部人员
    private void checkExtPersonDialog(boolean createExtGroupRemind, List<PersonDetail> selectedPersonsFromPersonsSelectActivity) {
        List<PersonDetail> l = new ArrayList<>();
        if (createExtGroupRemind && selectedPersonsFromPersonsSelectActivity != null && selectedPersonsFromPersonsSelectActivity.size() > 0) {
            for (int i = 0; i < selectedPersonsFromPersonsSelectActivity.size(); i++) {
                if (selectedPersonsFromPersonsSelectActivity.get(i).isExtPerson()) {
                    l.add(selectedPersonsFromPersonsSelectActivity.get(i));
                }
                if (l.size() == 2) {
                    break;
                }
            }
        }

        if (l.size() > 0 && !fromChatSettingExtGroup) {
            PersonDetail p = l.get(0);
            boolean tep = l.size() > 1;
            StringBuilder content = new StringBuilder();
            content.append(ResourceUtils.getString(R.string.contact_reason)).append(p.name);
            if (tep) {
                content.append(ResourceUtils.getString(R.string.contact_so_on));
            }
            content.append(ResourceUtils.getString(R.string.personcontact_select_create_a_group_because_extperson));
            DialogUtils.showTwoButtonDialog((Activity) context, "", content.toString(),
                    ResourceUtils.getString(R.string.cancel), null,
                    ResourceUtils.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            returnResult((Activity) context, true);
                        }
                    }, false, false);
        } else {
            returnResult((Activity) context, false);
        }
    }

    /**
     * Returns the ids as a String array, the need-create flag and any out-contact ids in the
     * intent, while the persons travel through ObjectHolder2. Then it finishes.
     */
    private void returnResult(Activity activity, boolean needCreateGroup) {
        Intent intent = new Intent();
        //组装数据;将选择的人员返回调用方
        intent.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
        intent.putExtra("intent_from_group_setting_need_create_group", needCreateGroup);
        ObjectHolder2.getInstance().setObject(selectedPersons);
        if (outContactIds != null && !outContactIds.isEmpty()) {
            intent.putExtra("personIdOutContact", outContactIds);
        }

        activity.setResult(Activity.RESULT_OK, intent);
        finishActivity(activity);
    }

    /**
     * Exactly one selected id uses the single-group request with selectedIds alone. Any other
     * count uses the group request with the current user's ext id first: [u1, u2] sends [me, u1,
     * u2]. selectedIds.size() is read after the null check, so it must be non-null. Both callbacks
     * treat the request as cancelled while the view reports a selection limit.
     */
    private void createGroupRequest(final String shareSource) {
        List<String> persons = new ArrayList<>();
        persons.add(Me.get().getExtId());
        if (selectedIds != null) {
            persons.addAll(selectedIds);
        }
        if (selectedIds.size() == 1) {
            CreateSingleGroupRequest request = new CreateSingleGroupRequest(new Response.ResponseCallback<Group>() {

                @Override
                protected void onSuccess(Group group) {
                    handleGroup(group);
                }

                protected void handleGroup(Group group) {
                    // A null group only refreshes the list. A real one is shown and passed to
                    // continueCreateGroup, which then fetches the share info.
                    if (group != null) {
                        view.showGroup(group);
                        continueCreateGroup(group, shareSource);
                    }
                    view.refreshList();
                }

                @Override
                protected void onError(NetworkException error) {
                    view.refreshList();
                    // Errors are shown in the title with the network error message.
                    view.showTitle(error.getErrorMessage());
                }

                @Override
                protected boolean isCanceled() {
                    return view.hasSelectionLimit();
                }
            });
            request.setParam("", selectedIds);
            NetworkManager.getInstance().execute(request);
        } else {
            CreateGroupRequest request = new CreateGroupRequest(new Response
                    .ResponseCallback<CreateGroupRequest.CreateGroupResult>() {

                @Override
                protected void onSuccess(CreateGroupRequest.CreateGroupResult result) {
                    handleCreateGroupResult(result);
                }

                protected void handleCreateGroupResult(CreateGroupRequest.CreateGroupResult createGroupResult) {
                    if (createGroupResult != null && createGroupResult.group != null) {
                        view.setMultiSelect(true);
                        view.showGroup(createGroupResult.group);
                        continueCreateGroup(createGroupResult.group, shareSource);
                    }
                    view.refreshList();
                }

                @Override
                protected void onError(NetworkException error) {
                    view.refreshList();
                    view.showTitle(error.getErrorMessage());
                }

                @Override
                protected boolean isCanceled() {
                    return view.hasSelectionLimit();
                }
            });
            request.setParams("", "", persons, true, null);
            NetworkManager.getInstance().execute(request);
        }
    }


    /**
     * Dedupes the given persons by id off the main thread, then replaces the selection on the main
     * thread. A loading dialog appears for 1000 or more persons and is dismissed in the callback.
     * A null list clears the selection at once with no dialog. With finish set, setSelectedList
     * receives the original list and the result is dispatched.
     */
    private void loadPersonsAsync(final List<PersonDetail> persons, final boolean finish) {
        if (persons != null && persons.size() >= 1000) {
            LoadingDialogHelper.getInstance().showLoading(context, "");
        }
        if (persons == null) {
            selectedIds.clear();
            selectedPersons.clear();
            return;
        }
        final List<String> loadedIds = new ArrayList<>();
        final List<PersonDetail> loadedPersons = new ArrayList<>();
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                //过滤人员
                List<PersonDetail> tempList = new ArrayList<>();
                if (persons != null) {
                    tempList.addAll(persons);
                }
                // A null list is handled before this task starts and leaves the selection empty.
                if (persons == null) return;

                // The first occurrence of each id is kept: [A(id1), B(id2), A'(id1)] yields ids
                // [id1, id2]. In "B" mode, skipped duplicates are relabelled too, since the label
                // is set before the check.
                for (PersonDetail person : tempList) {
                    if (selectMode.equals("B")) {
                        person.sortLetter = ResourceUtils.getString(R.string.contact_general_contact);
                    }
                    if (loadedIds.contains(person.id)) {
                        continue;
                    }
                    loadedIds.add(person.id);
                    loadedPersons.add(person);

                }
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        }, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The lists filled on the worker thread are copied into the selection here, on the
                // thread the consumer runs on.
                selectedIds.clear();
                selectedIds.addAll(loadedIds);
                selectedPersons.clear();
                selectedPersons.addAll(loadedPersons);
                view.setSelectedPersons(selectedPersons, selectedIds, 1);

                LoadingDialogHelper.getInstance().dismissLoading();
                if (finish) {
                    setSelectedList(persons);
                    dispatchResult();
                }
            }
        });
    }

    /**
     * Starts the Wx share-group path only with a context and a non-empty group id. Temporary
     * persons are registered first.
     */
    public void createGroupFromShare(String wxShareGroupId, String wxShareGroupOwner, String shareSource) {
        if (context != null && !TextUtils.isEmpty(wxShareGroupId)) {
            createGroupWithUsers(true, wxShareGroupId, shareSource);
        }
    }

    /**
     * Routes results by request code: 1 finishes on OK; 291 comes from the outside-friends,
     * role-group, group-list and org sub-pickers; 4 carries the finish intent; 5 is the forward
     * dialog; 6 goes to the selector; 30 is the phone invite; 31 is the cloud hub.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1:
                if (Activity.RESULT_OK != resultCode) {
                    break;
                } else {
                    finishActivity(activity);
                }
                break;
            case 291: {
                List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<PersonDetail>();
                // For 291 the holder is read and emptied before branching, whatever resultCode is.
                // The handlers below therefore get the list as an argument.
                List<PersonDetail> persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if (persons != null) {
                    tempAllfinalSelectedPersons.addAll(persons);
                }
                ObjectHolder2.getInstance().setObject(null);
                if (forwardMultiMode) {
                    shareToChat(activity, data, tempAllfinalSelectedPersons);
                } else {
                    handleGroupOrShare(data, activity, tempAllfinalSelectedPersons);
                }
                break;
            }
            case 4:
                if (data == null || Activity.RESULT_OK != resultCode) {
                    break;
                }
                handleFinishIntent(activity, data);
                break;
            case 5:
                if (Activity.RESULT_OK == resultCode && data != null) {

                    // The forward dialog gets the result only while it still exists and is
                    // showing. The selector is told in both cases.
                    if (forwardDialogRef != null && forwardDialogRef.get() != null && forwardDialogRef.get().isShowing()) {
                        forwardDialogRef.get().handleResult(data);
                    }
                    if (selectController != null) {
                        selectController.onForwardResult(data);
                    }
                }
                break;
            case 6:
                if (selectController != null) {
                    selectController.onActivityResult(resultCode, data);
                }
                break;
            case 30:
                if (data == null || Activity.RESULT_OK != resultCode) {
                    break;
                }
                addTempPerson(data);
                break;
            case 31:
                if (data == null || Activity.RESULT_OK != resultCode) {
                    break;
                }
                handleGroupOrShare(data, activity, null);
                break;
        }
    }

    /**
     * With a selection, shows a creating label and runs user registration and group creation. With
     * none, it goes straight to fetching share info for the given group.
     */
    public void createGroupOrContinue(Group group, String shareSource) {
        if (selectedIds != null && selectedIds.size() > 0) {
            view.showGroup(null);
            view.onSearchText(ResourceUtils.getString(R.string.personcontact_select_group_creating));
            createGroupWithUsers(false, "", shareSource);
        } else {
            continueCreateGroup(group, shareSource);
        }
    }

    /**
     * Must be set before initAll: readIntent, initFilter, setupTitle and the loaders call the
     * view.
     */
    public void setView(PersonSelectView view) {
        this.view = view;
    }

    /**
     * Takes the caller's list objects as the new selection rather than copying them, so later
     * changes here also change the caller's lists. Null arguments keep the current lists.
     */
    @Override
    public void applySelection(List<String> ids, List<PersonDetail> persons, ArrayList<String> outContactIds, ArrayList<PersonDetail> outContacts) {
        if (persons != null) {
            selectedPersons = persons;
        }
        if (ids != null) {
            selectedIds = ids;
        }
        if (outContactIds != null) {
            this.outContactIds = outContactIds;
        }
        if (outContacts != null) {
            this.outContacts = outContacts;
        }
    }

    /**
     * Passes the current selection through ObjectHolder2 and the launch intent as forward_intent.
     * The result returns as request 291.
     */
    public void openOutsideFriends(Activity activity) {
        if (forwardMultiMode) {
            AnalyticsUtils.trackEvent("forward_more_friends");
        }
        Intent intent1 = new Intent();
        intent1.putExtra("isEditModle", true);
        intent1.setClass(activity, OutSideFriendsActivity.class);
        intent1.putExtra("is_multiple_choice", multipleChoice);
        intent1.putExtra("intent_is_from_person_select", true);
        intent1.putExtra("is_show_ext_recent_list", showExtRecentList);
        intent1.putExtra("is_come_from_create_group", comeFromCreateGroup);
        intent1.putExtra("is_from_create_groupchat", fromCreateGroupChat);
        intent1.putExtra("forward_intent", intent);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null && uiInfo.isShowBottomBtnEmptySelected());
        intent1.putExtra("intent_maxselect_person_count", maxSelect);
        ObjectHolder2.getInstance().setObject(selectedPersons);
        if (fromChatting) {
            intent1.putExtra("intent_extra_from_chatting", fromChatting);
            intent1.putExtra("intent_extra_groupid", shareGroupId);
        }
        if (isFromAssignLeader) {
            intent1.putExtra("intent_is_from_assign_leader", true);
            intent1.putExtra("intent_leaderid_list", leaderIds1);
        }
        intent1.putExtra("forward_multi_mode", forwardMultiMode);
        intent1.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intent1, 291);
    }

    /**
     * 确认选择传文件给自己
     */
    public void confirmFileHelper(Activity activity) {
        // forward is called while selectedPersons is empty; the saved persons are put back
        // afterwards. selectedIds is passed unchanged.
        List<PersonDetail> tempAllfinalSelectedPersons = new ArrayList<>();
        if (selectedPersons != null && selectedPersons.size() > 0) {
            tempAllfinalSelectedPersons.addAll(selectedPersons);
            selectedPersons.clear();
        }
        String title = activity.getResources().getString(R.string.personcontactselect_confirm_tofilehelper_title);
        String content = activity.getResources().getString(R.string.personcontactselect_confirm_filehelper_content);
        selectController.forward(title, content, true, selectedIds, selectedPersons, outContactIds, outContacts, 5);
        if (tempAllfinalSelectedPersons.size() > 0) {
            selectedPersons.addAll(tempAllfinalSelectedPersons);
        }
    }

    /**
     * Unlike openOutsideFriends, only the share message extras are copied into a fresh forward
     * intent, not the whole launch intent. The result returns as request 291.
     */
    public void openRoleGroups(Activity activity) {
        Intent intent1 = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent1.setClass(context, RoleGroupsMainActivity.class);
        intent1.putExtra("intent_is_showme", showMeFlag);
        intent1.putExtra("is_multiple_choice", multipleChoice);
        intent1.putExtra("intent_is_show_selectAll", showSelectAll);
        intent1.putExtra("intent_from_personcontact_selected", true);
        Intent foward = new Intent();
        SendMessageItem shareMsg = (SendMessageItem) intent
                .getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMessages = (List<SendMessageItem>) intent
                .getSerializableExtra("ShareMergeMsgs");
        if (shareMsg != null) {
            foward.putExtra("ShareMsg", shareMsg);
        }
        if (shareMessages != null) {
            foward.putExtra("ShareMergeMsgs", (Serializable) shareMessages);
        }
        intent1.putExtra("forward_intent", foward);
        intent1.putExtra("intent_maxselect_person_count", maxSelect);

        intent1.putExtra("forward_multi_mode", forwardMultiMode);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        intent1.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intent1, 291);
    }

    /**
     * The result returns as request 30 and becomes a temporary person in addTempPerson.
     */
    public void openInvitePhone() {
        Intent intent1 = new Intent();
        intent1.setClass(context, InvitesPhoneNumberActivity.class);
        intent1.putExtra("intent_is_from_mobilecontactselector", true);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        ((Activity) context).startActivityForResult(intent1, 30);
    }

    /**
     * Preselects the extras' selected_person_key list with reset, except in chat mode. Then, when
     * initSelectOnCreate is set outside department add-people mode, the list in ObjectHolder2
     * replaces the selection and the holder is cleared.
     */
    public void loadFromExtras() {
        if (extras != null) {
            fromType = extras.getString("intent_is_from_type_key");
            List<PersonDetail> selectedPersons = (List<PersonDetail>) extras.getSerializable("selected_person_key");
            if (!fromChatting) {
                addPersons(selectedPersons, true);
            }
        }
        // 如果是页面跳转过来的,则默认选中跳转页面传过来的列表
        if (initSelectOnCreate) {
            if (!fromDeptAddPeople) {
                List<PersonDetail> l = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                ObjectHolder2.getInstance().clear();
                setSelectedList(l);
                addPersons(l, true);
            }
        }
    }

    /**
     * The selection goes through ObjectHolder2 and the result returns as request 31 to
     * handleGroupOrShare.
     */
    public void openCloudHub() {
        Intent intent1 = new Intent();
        intent1.setClass(context, CloudHubContactActivity.class);
        intent1.putExtra("intent_isfrom_personcontactselect", true);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent1.putExtra("intent_is_selected_model", true);
        intent1.putExtra("intent_from_extfriend_activity", true);
        intent1.putExtra("intent_is_multi", multipleChoice);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        intent1.putExtra("intent_is_show_myself", showMeFlag);
        intent1.putExtra("intent_extra_groupid", shareGroupId);
        intent1.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        ((Activity) context).startActivityForResult(intent1, 31);

    }


    /**
     * Sends the selected ids, persons and out-contact ids, with the group from Cache (or a bare
     * Group with groupId), to the select activity. This matches the groupCreated branch of
     * confirmMultiSelect.
     */
    @Override
    public void finishSelection() {
        Intent intent = new Intent();
        //组装数据;将选择的人员返回调用方
        intent.putExtra("personId", selectedIds.toArray(new String[selectedIds.size()]));
        intent.putExtra("intent_from_selectReplyContact_addGroupUsers", (Serializable) selectedPersons);
        if (outContactIds != null && !outContactIds.isEmpty()) {
            intent.putExtra("personIdOutContact", outContactIds);
        }
        Group group = Cache.loadGroup(groupId);
        if (group == null) {
            group = new Group();
            group.groupId = groupId;
        }
        view.startSelectActivity(intent, group, 2, null, true);
    }

    /**
     * The order is required. Lists must exist before anything fills them. The filter needs the
     * intent flags, and the presenter needs the filter. The loaders read uiInfo. The selector and
     * autoForward run last, after the selection from the extras is in place.
     */
    public void initAll() {
        initLists();
        readIntent(intent);
        initFilter();
        initPersonSelectHelper();
        loadUiInfo();
        loadRoleTagInfo();
        loadEcoEntry();
        // These three background loads add to the selection without reset when they finish, so
        // they keep whatever loadFromExtras set synchronously.
        loadCompensatePersons(lightAppWhitelistIds);//加载服务器返回的白名单
        loadWhitePersons(uiInfo);//前端传递过来的白名单
        loadWhiteWbUsers(uiInfo);//人员wbUserId白名单
        loadFromExtras();
        initSelectController();
        autoForward();
    }

    /**
     * Cancels the background tasks by their stored ids. Unstarted tasks keep their negative
     * defaults. It then clears the static blacklists, which also affects any other controller
     * instance.
     */
    public void release() {
        BackgroundTask.getInstance().getManager().cancel(taskId, true);
        BackgroundTask.getInstance().getManager().cancel(compensateTaskId, true);
        BackgroundTask.getInstance().getManager().cancel(whiteTaskId, true);
        if (lightAppBlacklistIds1 != null) {
            lightAppBlacklistIds1.clear();
            lightAppBlacklistIds1 = null;
        }
        if (blackPersonIds != null) {
            blackPersonIds.clear();
            blackPersonIds = null;
        }
    }

    /**
     * Redisplays the full candidate list and its name-derived tab text, undoing a search filter.
     */
    public void refreshPersonList() {
        view.showPersons(candidatePersons);
        view.onTabChanged(ContactNameFormatter.formatNames(candidatePersons));
    }

    /**
     * 确认选择
     */
    public void confirmSelect() {
        // Forward mode marks the launch intent for multi-send and forwards to the current
        // selection. Otherwise it applies any admin result and then dispatches by resultType.
        if (forwardMultiMode) {
            intent.putExtra("forward_multi_send", true);
            shareToChat((Activity) context, intent, null);
        } else {
            setAdminResult((Activity) context, selectedPersons);
            dispatchResult();
        }
    }

    /**
     * Only forwards to createGroup, which fetches share info and retargets the controller at the
     * group.
     */
    public void continueCreateGroup(Group group, String shareSource) {
        createGroup(group, shareSource);
    }

    /**
     * Negative placeholders so release can cancel before any task has started. The background
     * calls overwrite them.
     */
    private int taskId = -1;
    private int compensateTaskId = -2;
    private int whiteTaskId = -3;
    public int catalogPage = 0;
    private final int defaultCatalogPage = 0;

    /**
     * Toggles one person in three cases. If the id is selected, the person at that id's index is
     * removed, along with the id and any external-person entry, and parents are told to unselect.
     * If only the object is selected, the same index is removed from both lists. Otherwise the
     * person is added, subject to single choice, the 9-item forward cap and maxSelect. Example:
     * forward mode with 9 selected and a tenth tapped shows a toast and returns without refreshing
     * the view.
     */
    public void togglePerson(String id, PersonDetail p, int singleSelect,
                             boolean hasGroupId, int position) {
        if (selectedIds.contains(id)) {
            int index = selectedIds.indexOf(id);
            selectedPersons.remove(index);
            // The String argument selects remove(Object), which drops the first matching id.
            selectedIds.remove(id);
            if (extPersons.contains(p)) {
                extPersons.remove(p);
            }
            SelectedPersonsNotifier.unselectParentsOf(p);
        } else if (null != p
                && (null != selectedPersons && selectedPersons.contains(p))) {
            int index = selectedPersons.indexOf(p);
            if (index >= 0) {
                selectedPersons.remove(index);
                // The int argument selects remove(int), which drops by position to stay aligned
                // with selectedPersons.
                selectedIds.remove(index);
            }
            if (extPersons.contains(p)) {
                extPersons.remove(p);
            }
        } else if (p != null) {
            if (!multipleChoice) {
                selectedIds.clear();
                selectedPersons.clear();
                extPersons.clear();
            }
            if (forwardMultiMode && selectedIds.size() >= 9) {
                ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString(R.string.forward_max_count));
                return;
            }
            if (SelectLimitChecker.getInstance().warnMaxSelected(context, maxSelect, selectedPersons)) {
                return;
            }
            // Added to both lists in the same step, keeping their indexes aligned.
            selectedIds.add(id);
            selectedPersons.add(p);
            if (p.isExtPerson()) {
                extPersons.add(p);
            }
        }
        view.setSelectedPersons(selectedPersons, selectedIds, singleSelect);
    }

    /**
     * The route result is cast to a person list and added without reset. A null result returns
     * from addPersons before the view update.
     */
    public void openRouteEco(Activity activity, Bundle bundle) {
        Router.route(activity, "cloudhub://eco/main")
                .withBundle(bundle)
                .start(new RouterCallback() {
                    @Override
                    public void onRouteResult(boolean succ, Object extras) {
                        List<PersonDetail> final_item = (List<PersonDetail>) extras;
                        addPersons(final_item, false);
                    }
                });
    }

    /**
     * Copies a non-null list into candidatePersons, so later searches in filterPersons use it. The
     * recent entry shows in personal space, or in mode "A" outside forward mode; && binds tighter
     * than || here. A null list is passed to the view as is.
     */
    @Override
    public void onDataLoaded(List<PersonDetail> persons) {
        if (persons != null) {
            if (candidatePersons != null) {
                candidatePersons.clear();
            } else {
                candidatePersons = new ArrayList<>();
            }
            candidatePersons.addAll(persons);
            view.onTabChanged(ContactNameFormatter.formatNames(candidatePersons));
            view.showPersons(candidatePersons);
            if (UserPrefs.isPersonalSpace() || "A".equals(selectMode) && !forwardMultiMode) {
                view.setShowRecent(true);
            } else {
                view.setShowRecent(false);
            }
        } else {
            view.showPersons(persons);
        }
    }

    @Override
    public void onSelectedLoaded(List<PersonDetail> selectedPersons) {
        if (selectedPersons != null) {
            view.showBottomPersons(selectedPersons);
        }
    }

    /**
     * The finish flag closes the activity without setting a result.
     */
    @Override
    public void setSingleSelect(boolean finish) {
        if (finish) {
            finishActivity((Activity) context);
        }
    }

    /**
     * Uses the createExtGroupRemind intent flag as the switch, while confirmSelectedGroup uses
     * fromCreateGroupChat.
     */
    @Override
    public void setCheckable(boolean commitSelection) {
        if (commitSelection) {
            checkExtPersonDialog(createExtGroupRemind, selectedPersons);
        }
    }

    public void setSetAdminsMode(boolean setAdminMode) {
        this.setAdminMode = setAdminMode;
    }

    /**
     * Copies every extra of the launch intent, then overrides the picker keys. The forward intent
     * reuses the launch intent's forward_intent when present, and the merge group id is added
     * alongside either share extra. The result returns as request 291.
     */
    public void openGroupSelect(Activity activity, boolean is) {
        if (forwardMultiMode) {
            AnalyticsUtils.trackEvent("forward_more_groups");
        }
        Intent intent1 = new Intent();
        intent1.putExtras(intent);
        intent1.putExtra("is_multiple_choice", multipleChoice);
        intent1.putExtra("intent_is_from_person_select", true);
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent1.putExtra("appId", appid);
        intent1.putExtra("intent_sendlocalfile_object", shareMessages);

        intent1.putExtra("is_from_forward", is);
        intent1.putExtra("forward_multi_mode", forwardMultiMode);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        if (fromChatting) {
            intent1.putExtra("intent_extra_from_chatting", fromChatting);
            intent1.putExtra("intent_extra_groupid", shareGroupId);
        }
        if (isFromAssignLeader) {
            intent1.putExtra("intent_is_from_assign_leader", true);
            intent1.putExtra("intent_leaderid_list", leaderIds1);
        }
        intent1.putExtra("intent_is_show_selectAll_bigger_100", uiInfo != null ? uiInfo.isShowGroupSelectAllBigger100() : true);


        Intent foward = (Intent) intent.getParcelableExtra("forward_intent");
        if (foward == null) {
            foward = new Intent();
        }
        SendMessageItem shareMsg = (SendMessageItem) intent
                .getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMessages = (List<SendMessageItem>) intent
                .getSerializableExtra("ShareMergeMsgs");
        if (shareMsg != null) {
            foward.putExtra("ShareMsg", shareMsg);
            foward.putExtra("shareMergeMsgGroupId", intent.getStringExtra("shareMergeMsgGroupId"));
        }
        if (shareMessages != null) {
            foward.putExtra("ShareMergeMsgs", (Serializable) shareMessages);
            foward.putExtra("shareMergeMsgGroupId", intent.getStringExtra("shareMergeMsgGroupId"));
        }
        intent1.putExtra("forward_intent", foward);
        intent1.putExtra("is_from_find_app_admin", fromFindAppAdmin);
        intent1.putExtra("intent_is_show_selectAll", showSelectAll);
        intent1.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        intent1.putExtra("intent_maxselect_person_count", maxSelect);
        intent1.setClass(activity, GroupSelectListActivity.class);
        activity.startActivityForResult(intent1, 291);
    }

    /**
     * In department modes intent_is_showMe is written a second time as true, and the later put
     * replaces showMeFlag. The result returns as request 291.
     */
    public void openOrgStructure(Activity activity, boolean is) {
        if (forwardMultiMode) {
            AnalyticsUtils.trackEvent("forward_more_structure");
        }
        Intent intent1 = new Intent();
        intent1.setClass(activity, OrganStructureActivity.class);
        intent1.putExtra("is_multiple_choice", multipleChoice);
        intent1.putExtra("intent_is_selectmodel", true);
        intent1.putExtra("intent_is_from_person_select", true);
        intent1.putExtra("forward_intent", intent);
        intent1.putExtra("fromwhere", "organization");
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent1.putExtra("intent_isfrom_light_app_selectPerson", lightAppSelectPerson);
        intent1.putExtra("intent_is_show_selectAll", showSelectAll);
        intent1.putExtra("is_show_bottom_btn_selected_empty", uiInfo != null ? uiInfo.isShowBottomBtnEmptySelected() : false);
        intent1.putExtra("intent_is_showMe", showMeFlag);
        intent1.putExtra("intent_maxselect_person_count", maxSelect);
        intent1.putExtra("intent_is_org_hidden_mode", orgHiddenMode);
        if (fromChatting) {
            intent1.putExtra("intent_extra_from_chatting", fromChatting);
            intent1.putExtra("intent_extra_groupid", shareGroupId);
        }
        if (fromDeptAddPeople || fromDeptAddManager) {
            intent1.putExtra("intent_is_showMe", true);
            intent1.putExtra("IS_FROM_DEPT_ADD_MANAGER", fromDeptAddManager);
        }
        if (fromDeptAddPeople) {
            intent1.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);
        }
        if (isFromAssignLeader) {
            intent1.putExtra("intent_is_from_assign_leader", true);
            intent1.putExtra("intent_leaderid_list", leaderIds1);
        }
        intent1.putExtra("forward_multi_mode", forwardMultiMode);
        intent1.putExtra("intent_personcontact_bottom_text", bottomBtnText);
        activity.startActivityForResult(intent1, 291);
    }

    /**
     * Copies the input first, then clears the selection when reset is set, even for a null input.
     * It appends only ids not yet selected: with [id1] selected, adding [id1, id2] gives [id1,
     * id2]. In "B" mode the passed person objects get the general-contact label. A null input
     * returns before the view is refreshed.
     */
    public void addPersons(List<PersonDetail> persons, boolean reset) {

        List<PersonDetail> tempList = new ArrayList<>();
        if (persons != null) {
            tempList.addAll(persons);
        }
        if (reset) {
            selectedIds.clear();
            selectedPersons.clear();
        }
        if (persons == null) return;

        for (PersonDetail person : tempList) {
            if (selectMode.equals("B")) {
                person.sortLetter = ResourceUtils.getString(R.string.contact_general_contact);
            }
            if (selectedIds.contains(person.id)) {
                continue;
            }
            selectedIds.add(person.id);
            selectedPersons.add(person);
        }
        view.setSelectedPersons(selectedPersons, selectedIds, 1);
    }

    /**
     * Loads the whitelist ids in the background and adds the persons without reset. A null or
     * empty id list makes both steps no-ops, and errors are ignored.
     */
    public void loadCompensatePersons(ArrayList<String> value) {
        compensateTaskId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            List<PersonDetail> persons = null;

            @Override
            public void run(Object o) throws AbsException {
                if (value != null && !value.isEmpty()) {
                    persons = PersonDetailLoader.loadPersons(value);
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (persons != null && !persons.isEmpty()) {
                    addPersons(persons, false);
                }
            }

            @Override
            public void onError(Object o, AbsException exception) {

            }
        });
    }

    /**
     * Full candidate list from the presenter's last onDataLoaded. filterPersons searches it and
     * refreshPersonList redisplays it.
     */
    private List<PersonDetail> candidatePersons;
    private List<PersonDetail> unusedPersons;

    /**
     * Must be called before initAll; readIntent, the selector and autoForward all read this
     * intent.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * Does nothing without candidates. Otherwise it clears the tab text and shows people whose
     * name, default phone or pinyin contains the text (case-sensitive String.contains). An empty
     * search shows an empty list, not all candidates. Example: "13" matches a phone of "13800". &&
     * binds tighter than ||, so the name test is "non-empty and contains".
     */
    public void filterPersons(String trim) {
        if (candidatePersons != null && !candidatePersons.isEmpty()) {
            String search = trim;
            List<PersonDetail> result = new ArrayList<>();
            view.onTabChanged("");
            if (!StringUtils2.isEmpty(search)) {
                for (int i = 0; i < candidatePersons.size(); i++) {
                    PersonDetail p = candidatePersons.get(i);
                    if (!StringUtils2.isEmpty(p.name) && p.name.contains(search)
                            || (!StringUtils2.isEmpty(p.defaultPhone) && p.defaultPhone.contains(search))
                            || (!StringUtils2.isEmpty(p.pinyin) && p.pinyin.contains(search))) {
                        result.add(p);
                    }
                }
            }
            view.showPersons(result);
        }
    }
}
