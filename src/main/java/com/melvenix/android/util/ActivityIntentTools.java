/*
 * Builds the intents for the app's screens and starts them, alongside helpers that run during
 * navigation: login hand-off, syncing server-announced changes, caching traceless pictures and
 * detecting GIFs. Most public methods are thin entry points into a few private builders (intentOf,
 * personIntent, chatIntent, forwardIntent) and then into startIntent. startIntent adds
 * FLAG_ACTIVITY_NEW_TASK for a non-Activity context and turns a missing target into a false
 * result. Methods taking an Activity usually call its startActivity or startActivityForResult
 * directly and skip that guard. Most sync helpers keep their last-seen time in TeamPrefs or
 * UserPrefs and act only on a newer one.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.LoginHelper;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.event.RefreshEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.service.GroupSyncManager;
import com.melvenix.android.ui.activity.CompanyDetailsActivity;
import com.melvenix.android.ui.activity.FindCompanyActivity;
import com.melvenix.android.ui.activity.FindCompanySearchActivity;
import com.melvenix.android.ui.activity.InviteColleagueActivity;
import com.melvenix.android.ui.activity.JoinCompanyAfterRegister;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.activity.TeamAssociatedIntroduceActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.DialogShareChoiceActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.galvonex.account.login.activity.CreateEnterpriseActivity;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.checkin.activity.MoBileSignSetCheckPointActivity;
import com.galvonex.contact.helper.ContactManager;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.ui.activity.CompanyIntroduceActivity;
import com.galvonex.ui.iflytek.VoiceChangeTextActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.checkin.activity.DAttendSettingActivity;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.todonoticenew.TodoNoticeActivity;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's screens with the extras each of them reads, and the few app-wide steps that go
 * with moving between screens (login, company switch, forwarding). The extras are the keys the
 * opened activities read in onCreate.
 */
public final class ActivityIntentTools {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private ActivityIntentTools() {
    }

    // ---- starting activities ----

    public static boolean startIntent(Context context, Intent intent) {
        // A null context or intent starts nothing and reports false.
        if (context == null || intent == null) {
            return false;
        }
        // Starting an activity from an Application or Service context without NEW_TASK throws on
        // Android, so the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Only ActivityNotFoundException is caught; other failures such as a SecurityException
        // still reach the caller.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With a null bundle the intent carries no extras; otherwise the bundle's entries are added to
     * the intent's extras.
     */
    private static Intent intentOf(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * The boolean from startIntent is dropped, so callers of this and its aliases cannot tell
     * whether the screen opened.
     */
    public static void openActivity(Context context, Class<?> cls) {
        startIntent(context, new Intent(context, cls));
    }

    /**
     * Alias of openActivity.
     */
    public static void gotoActivity(Context context, Class<?> cls) {
        openActivity(context, cls);
    }

    public static void openActivityWithBundle(Context context, Class<?> cls, Bundle bundle) {
        startIntent(context, intentOf(context, cls, bundle));
    }

    /**
     * This, startActivity and startActivityWithExtras are aliases of openActivityWithBundle and
     * behave identically.
     */
    public static void gotoActivity(Context context, Class<?> cls, Bundle bundle) {
        openActivityWithBundle(context, cls, bundle);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        openActivityWithBundle(context, cls, bundle);
    }

    public static void startActivityWithExtras(Context context, Class<?> cls, Bundle bundle) {
        openActivityWithBundle(context, cls, bundle);
    }

    /**
     * Opens the screen on top of this task, bringing an open instance to the front.
     */
    public static void openActivityWithFlags(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = intentOf(context, cls, bundle);
        // With CLEAR_TOP plus SINGLE_TOP, an instance already in the task has the screens above it
        // finished and receives this intent in onNewIntent instead of being recreated; without
        // one, a new instance starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent(context, intent);
    }

    public static void openActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        // The result variants call the activity directly, so a missing target throws instead of
        // returning false.
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void openActivityWithBundleForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(intentOf(activity, cls, bundle), requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        openActivityWithBundleForResult(activity, cls, bundle, requestCode);
    }

    /**
     * Opens the screen and closes the calling one.
     */
    public static void startActivityOrFinish(Activity activity, Class<?> cls, Bundle bundle) {
        // The calling activity is finished right after the start request, using the same bundle
        // path as openActivityWithBundle.
        openActivityWithBundle(activity, cls, bundle);
        activity.finish();
    }

    public static void openActivityAndFinish(Context context, Class<?> cls) {
        openActivity(context, cls);
        finishActivity(context);
    }

    /**
     * A non-Activity context, or an activity already finishing, is left alone, so with such a
     * context openActivityAndFinish only opens the screen.
     */
    public static void finishActivity(Context context) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }

    /**
     * Opens the URI with whatever app handles it; false when none does.
     */
    public static boolean openUrl(Context context, Uri uri) {
        // False for a null URI, or when startIntent finds no app that handles the VIEW action.
        return uri != null && startIntent(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static boolean openUrl(Context context, String url) {
        // An empty string is refused before parsing; Uri.parse itself does no validation, so any
        // other string is passed on.
        return !TextUtils.isEmpty(url) && openUrl(context, Uri.parse(url));
    }

    /**
     * The app store's page of the package, or its web page when no store app is installed.
     */
    public static void openAppMarket(Context context, String packageName) {
        // The market scheme is tried first; only when no app handles it does the store's web
        // address open in a browser.
        if (!openUrl(context, Uri.parse("market://details?id=" + packageName))) {
            openUrl(context, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
    }

    /**
     * Whether a screen of this app is in front.
     */
    public static boolean isAppOnTop(Context context) {
        // Only the entry whose process name equals the package name is checked, so the main
        // process decides. The result is false when the service or that entry is missing.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Class name of the activity in front of the task the given activity is in.
     */
    public static String getTopActivityName(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists this app's own tasks, and the first one's top activity is taken. With
        // no task or no top activity, the given activity's own class name is returned.
        List<ActivityManager.AppTask> tasks = am == null ? null : am.getAppTasks();
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).getTaskInfo().topActivity != null) {
            return tasks.get(0).getTaskInfo().topActivity.getClassName();
        }
        return activity.getClass().getName();
    }

    // ---- persons ----

    /**
     * The profile of a colleague or external contact; ids of public accounts ("XT-", "EXT_") open
     * the public account's page.
     */
    public static void openUserInfoForResult(Activity activity, String userId, int requestCode) {
        openPersonForResult(activity, null, userId, null, requestCode);
    }

    private static Intent personIntent(Context context, String userId, PersonDetail person, HeaderController.Header header) {
        // An explicit userId wins; the person's id is used only when no userId is given.
        if (userId == null && person != null) {
            userId = person.id;
        }
        // The prefix decides the screen: "XT-7" or "EXT_7" opens PublicInfoActivity. Any other id,
        // including null, opens XTUserInfoFragmentNewActivity.
        Intent intent = new Intent(context, userId != null && (userId.startsWith("XT-") || userId.startsWith("EXT_"))
                ? PublicInfoActivity.class : XTUserInfoFragmentNewActivity.class);
        intent.putExtra("userId", userId);
        // header is preferred over person. The conditional mixes two types, so the cast picks the
        // Serializable overload of putExtra. When both are null, a null value is stored under
        // "header".
        intent.putExtra("header", (Serializable) (header != null ? header : person));
        return intent;
    }

    private static void openPersonForResult(Activity activity, PersonDetail person, String userId,
                                            HeaderController.Header header, int requestCode) {
        Intent intent = personIntent(activity, userId, person, header);
        // A negative requestCode means a plain start with no result; openUserInfo relies on this
        // by passing -1.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Goes through startIntent, so it works from a non-Activity context and fails quietly when the
     * screen is missing.
     */
    public static void openPersonInfo(Context context, PersonDetail person) {
        startIntent(context, personIntent(context, null, person, null));
    }

    public static void openPersonInfo(Activity activity, String userId, int requestCode) {
        openPersonForResult(activity, null, userId, null, requestCode);
    }

    /**
     * This, gotoPersonInfo, openPersonDetail and showPersonDetail are aliases of openPersonInfo.
     */
    public static void openPersonInfoActivity(Context context, PersonDetail person) {
        openPersonInfo(context, person);
    }

    public static void gotoPersonInfo(Context context, PersonDetail person) {
        openPersonInfo(context, person);
    }

    public static void openPersonDetail(Context context, PersonDetail person) {
        openPersonInfo(context, person);
    }

    public static void showPersonDetail(Context context, PersonDetail person) {
        openPersonInfo(context, person);
    }

    /**
     * Only the id is sent, so the profile screen has no header object to show until it loads the
     * person.
     */
    public static void openPersonInfoById(Context context, String userId) {
        startIntent(context, personIntent(context, userId, null, null));
    }

    /**
     * showPersonInfo, showPersonById and openExtUserInfo all route here; an external id with the
     * "EXT_" prefix therefore lands on the public account page.
     */
    public static void showPersonInfo(Context context, String userId) {
        openPersonInfoById(context, userId);
    }

    public static void showPersonById(Context context, String userId) {
        openPersonInfoById(context, userId);
    }

    public static void openExtUserInfo(Context context, String extId) {
        openPersonInfoById(context, extId);
    }

    public static void openUserInfo(Activity activity, String userId, HeaderController.Header header) {
        openPersonForResult(activity, null, userId, header, -1);
    }

    /**
     * The profile as a card that only shows the person, without opening a chat from it.
     */
    public static void openUserInfoNoOpen(Activity activity, String userId) {
        Intent intent = personIntent(activity, userId, null, null);
        // The profile screen reads "readOnly" to hide the chat entry.
        intent.putExtra("readOnly", true);
        activity.startActivity(intent);
    }

    public static void openPersonInfoForResult(Activity activity, PersonDetail person, int requestCode) {
        openPersonForResult(activity, person, null, null, requestCode);
    }

    /**
     * A person's profile opened from a chat: the group id goes along, and a group linked to
     * another space shows that space's view of the person.
     */
    public static void openPersonInfoInGroup(Activity activity, String userId, Group group) {
        Intent intent = personIntent(activity, userId, null, null);
        // Without a group only the user id is sent, and neither group extra is set.
        if (group != null) {
            intent.putExtra("groupId", group.groupId);
            intent.putExtra("isLinkSpaceGroup", group.isLinkSpaceGroup());
        }
        activity.startActivity(intent);
    }

    /**
     * A member of a group that is linked to another space shows the space's view of the person.
     */
    public static void openPersonInfoLinked(Activity activity, PersonDetail person, boolean linkedSpace) {
        Intent intent = personIntent(activity, null, person, null);
        intent.putExtra("isLinkSpaceGroup", linkedSpace);
        activity.startActivity(intent);
    }

    /**
     * sourceType tells the profile where it was opened from (for example a scanned code).
     */
    public static void openPersonProfile(Activity activity, String userId, int sourceType) {
        Intent intent = personIntent(activity, userId, null, null);
        intent.putExtra("extra_group_type", sourceType);
        activity.startActivity(intent);
    }

    public static void openPersonInfoFromFragment(Fragment fragment, PersonDetail person, int requestCode) {
        // The result is delivered to the fragment's onActivityResult rather than the host
        // activity's.
        fragment.startActivityForResult(personIntent(fragment.getActivity(), null, person, null), requestCode);
    }

    /**
     * startPersonDetailForResult and startPartnerDetailForResult are aliases of
     * openPersonInfoFromFragment.
     */
    public static void startPersonDetailForResult(Fragment fragment, PersonDetail person, int requestCode) {
        openPersonInfoFromFragment(fragment, person, requestCode);
    }

    public static void startPartnerDetailForResult(Fragment fragment, PersonDetail person, int requestCode) {
        openPersonInfoFromFragment(fragment, person, requestCode);
    }

    public static void openPublicInfo(Activity activity, String publicId, PersonDetail account) {
        // Unlike personIntent, no prefix check is made; any id opens the public account page with
        // the given account as header.
        Intent intent = new Intent(activity, PublicInfoActivity.class);
        intent.putExtra("userId", publicId);
        intent.putExtra("header", account);
        activity.startActivity(intent);
    }

    /**
     * Loads the persons that are not in the local cache from the server (on the calling thread);
     * false when the request failed.
     */
    public static boolean fetchPersonsByIds(List<String> personIds) {
        // A null or empty list counts as success without a request. Otherwise the whole list goes
        // to PersonLoader in one call, and its result is returned.
        return personIds == null || personIds.isEmpty() || PersonLoader.loadPersonsInChunks(personIds, 0);
    }

    public static boolean fetchMissingPersons(Group group, List<String> personIds) {
        // The group is not used; only the ids matter.
        return fetchPersonsByIds(personIds);
    }

    /**
     * The persons of the ids, fetched from the server first when they are not cached.
     */
    public static List<PersonDetail> fetchPersonDetails(List<String> personIds) {
        List<PersonDetail> result = new ArrayList<>();
        // A null id list gives an empty list, never null.
        if (personIds == null) {
            return result;
        }
        // Cached ids are skipped, so a single request covers only the missing ones.
        List<String> missing = new ArrayList<>();
        for (String id : personIds) {
            if (Cache.getPersonDetail(id) == null) {
                missing.add(id);
            }
        }
        // The fetch result is ignored; persons still absent afterwards are left out below. For
        // example, with ids a, b and c, where a is cached and only b is fetched, the result is a
        // then b.
        fetchPersonsByIds(missing);
        // The second pass keeps the order of the input ids.
        for (String id : personIds) {
            PersonDetail person = Cache.getPersonDetail(id);
            if (person != null) {
                result.add(person);
            }
        }
        return result;
    }

    // ---- chats ----

    private static Intent chatIntent(Context context, String groupId, String userId, String title) {
        Intent intent = new Intent(context, ChatActivity.class);
        // Empty values are left out rather than sent as empty strings, so the chat screen sees
        // those extras as absent.
        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("groupId", groupId);
        }
        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("userId", userId);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    /**
     * The single chat with the person, or the public account's chat for a public id; showMenu
     * shows the account's menu.
     */
    public static void openChatWithMenu(Context context, String userId) {
        Intent intent = chatIntent(context, null, userId, null);
        // Marks that the public account's menu should be shown in the chat.
        intent.putExtra("showMenu", true);
        startIntent(context, intent);
    }

    public static void openChatById(Context context, String userId) {
        startIntent(context, chatIntent(context, null, userId, null));
    }

    public static void openChatByGroupId(Context context, String groupId) {
        startIntent(context, chatIntent(context, groupId, null, null));
    }

    public static void openGroupWithName(Context context, String title, String userId) {
        startIntent(context, chatIntent(context, null, userId, title));
    }

    public static void openChatWithPerson(Context context, PersonDetail person, String draft) {
        // The person's name becomes the title, and the whole person object goes along as "header".
        Intent intent = chatIntent(context, null, person.id, person.name);
        intent.putExtra("header", person);
        if (!TextUtils.isEmpty(draft)) {
            intent.putExtra("draft", draft);
        }
        startIntent(context, intent);
    }

    /**
     * Opens the chat the intent describes (its extras name the group or person).
     */
    public static void openChat(Context context, Intent intent) {
        // setClass retargets the caller's own intent, keeping its extras and replacing any
        // component it named.
        intent.setClass(context, ChatActivity.class);
        startIntent(context, intent);
    }

    public static void gotoChat(Context context, String groupId, String userId, String title) {
        startIntent(context, chatIntent(context, groupId, userId, title));
    }

    /**
     * The chat scrolled to a message (msgId), or at its end when msgId is empty.
     */
    public static void openChatAtMessage(Context context, String groupId, String userId, String msgId) {
        Intent intent = chatIntent(context, groupId, userId, null);
        if (!TextUtils.isEmpty(msgId)) {
            // Without a msgId the chat opens at its end.
            intent.putExtra("msgId", msgId);
        }
        startIntent(context, intent);
    }

    /**
     * From a chat, opens the chat a message links to (extraId is the person for single chats).
     */
    public static void openChatDetail(Activity activity, String groupId, String extraId, boolean showMenu, String msgId) {
        Intent intent = chatIntent(activity, groupId, extraId, null);
        // Unlike openChatWithMenu, showMenu is sent even when false.
        intent.putExtra("showMenu", showMenu);
        if (!TextUtils.isEmpty(msgId)) {
            intent.putExtra("msgId", msgId);
        }
        activity.startActivity(intent);
    }

    public static void openPublicGroupMessages(Activity activity, Group group, String userId) {
        // A null group is allowed: group id and title are then left out, though a null "header" is
        // still put.
        Intent intent = chatIntent(activity, group == null ? null : group.groupId, userId,
                group == null ? null : group.groupName);
        intent.putExtra("header", group);
        activity.startActivity(intent);
    }

    /**
     * The list of a public account's or organisation's conversations (NewMsgActivity).
     */
    public static void openNewMsg(Activity activity, boolean showAll, String publicId, String title) {
        Intent intent = new Intent(activity, NewMsgActivity.class);
        // ShowType is 1 when all conversations are shown and 0 otherwise.
        intent.putExtra("ShowType", showAll ? 1 : 0);
        intent.putExtra("PublicId", publicId);
        intent.putExtra("GroupName", title);
        activity.startActivity(intent);
    }

    public static void openVoiceChangeText(Activity activity, String msgId, String text) {
        Intent intent = new Intent(activity, VoiceChangeTextActivity.class);
        // The message id and its text go to the voice-to-text screen under its own keys.
        intent.putExtra("extra_msgid", msgId);
        intent.putExtra("extra_translate", text);
        activity.startActivity(intent);
    }

    // ---- company ----

    /**
     * The company list; fromMe lets the page close by swiping back, fromLogin means it was opened
     * while logging in.
     */
    public static void openMyCompany(Activity activity, boolean fromMe, boolean fromLogin) {
        Intent intent = new Intent(activity, MyCompanyActivity.class);
        // Both flags are always sent, so the company list never falls back to its defaults.
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", fromMe);
        intent.putExtra("BUNDLE_COM_FROM_LOGIN", fromLogin);
        activity.startActivity(intent);
    }

    /**
     * The second parameter is not read. BUNDLE_MYCOMPANY_FROMMe is not sent, and CLEAR_TOP
     * finishes the screens above an existing company list.
     */
    public static void openMyCompanyAndClear(Activity activity, String unused, boolean fromLogin) {
        Intent intent = new Intent(activity, MyCompanyActivity.class);
        intent.putExtra("BUNDLE_COM_FROM_LOGIN", fromLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openCompanyPage(Activity activity, boolean fromMe, boolean fromLogin, boolean forResult,
                                       String title, int requestCode) {
        Intent intent = new Intent(activity, MyCompanyActivity.class);
        intent.putExtra("BUNDLE_MYCOMPANY_FROMMe", fromMe);
        intent.putExtra("BUNDLE_COM_FROM_LOGIN", fromLogin);
        intent.putExtra("title", title);
        // forResult chooses between a result start with requestCode and a plain start; requestCode
        // is ignored in the plain case.
        if (forResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openCreateEnterprise(Activity activity, String companyName, String fromWhere) {
        Intent intent = new Intent(activity, CreateEnterpriseActivity.class);
        intent.putExtra("BUNDLE_CREATE_COMPANY_NAME", companyName);
        intent.putExtra("INTENT_FROMWHERE", fromWhere);
        activity.startActivity(intent);
    }

    public static void openCreateEnterpriseDefault(Activity activity, String companyName) {
        // An empty fromWhere is sent when the caller names no origin.
        openCreateEnterprise(activity, companyName, "");
    }

    /**
     * openCreateCompany and gotoCreateTeam are aliases of openCreateEnterprise.
     */
    public static void openCreateCompany(Activity activity, String companyName, String fromWhere) {
        openCreateEnterprise(activity, companyName, fromWhere);
    }

    public static void gotoCreateTeam(Activity activity, String companyName, String fromWhere) {
        openCreateEnterprise(activity, companyName, fromWhere);
    }

    public static void openCompanyIntroduce(Activity activity, CompanyContact company, int fromType, String fromWhere) {
        Intent intent = new Intent(activity, CompanyIntroduceActivity.class);
        // The company object and both origin values go under the keys the introduce screen reads.
        intent.putExtra("BUNDLE_COMPANYCONTACT", company);
        intent.putExtra("BUNDLE_FROM_TYPE", fromType);
        intent.putExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
        activity.startActivity(intent);
    }

    public static void openFindCompany(Activity activity, String fromWhere) {
        Intent intent = new Intent(activity, FindCompanyActivity.class);
        intent.putExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
        activity.startActivity(intent);
    }

    public static void openJoinCompany(Activity activity, String fromWhere) {
        // openJoinCompany and startByAction both open the find-company screen.
        openFindCompany(activity, fromWhere);
    }

    public static void startByAction(Activity activity, String fromWhere) {
        openFindCompany(activity, fromWhere);
    }

    public static void openFindCompanySearch(Activity activity, String fromWhere) {
        Intent intent = new Intent(activity, FindCompanySearchActivity.class);
        intent.putExtra("BUNDLE_COMPANY_DETAILS_FROMWHERE", fromWhere);
        activity.startActivity(intent);
    }

    /**
     * Alias of openFindCompanySearch.
     */
    public static void gotoSearchCompany(Activity activity, String fromWhere) {
        openFindCompanySearch(activity, fromWhere);
    }

    public static void gotoTeamRelation(Activity activity) {
        openActivity(activity, TeamAssociatedIntroduceActivity.class);
    }

    /**
     * After a login that belongs to no company: join one or create one.
     */
    public static void gotoNoEnterprise(Activity activity) {
        openActivity(activity, JoinCompanyAfterRegister.class);
    }

    public static void enterCompanyIfJoined(Activity activity) {
        // Always opens the join-or-create screen; nothing here checks whether a company was
        // joined.
        gotoNoEnterprise(activity);
    }

    /**
     * Switches to the company (network) with this id.
     */
    public static void openSwitchCompany(Context context, String networkId, boolean fromLogin) {
        Intent intent = new Intent(context, SwitchCompanyActivity.class);
        // The switch itself happens in SwitchCompanyActivity, which reads the id under
        // "networkid".
        intent.putExtra("networkid", networkId);
        intent.putExtra("BUNDLE_COM_FROM_LOGIN", fromLogin);
        startIntent(context, intent);
    }

    public static void switchCompany(Context context, String networkId) {
        // switchCompany and gotoCompany always pass fromLogin false.
        openSwitchCompany(context, networkId, false);
    }

    public static void gotoCompany(Context context, String networkId) {
        openSwitchCompany(context, networkId, false);
    }

    public static void openInviteColleague(Activity activity, String fromWhere) {
        Intent intent = new Intent(activity, InviteColleagueActivity.class);
        // The origin goes under the lowercase key "fromwhere", not the company screens'
        // BUNDLE_COMPANY_DETAILS_FROMWHERE.
        intent.putExtra("fromwhere", fromWhere);
        activity.startActivity(intent);
    }

    /**
     * A company whose organisation is kept secret does not let its members invite or manage
     * colleagues.
     */
    public static boolean isCompanyLocked() {
        // Read from TeamPrefs each call, so it follows the current company after a switch.
        return TeamPrefs.isSecretOrg();
    }

    public static boolean isLimitedMode() {
        return isCompanyLocked();
    }

    /**
     * Tells the user when the company is locked; true means the caller must stop.
     */
    public static boolean showIfCompanyLocked(Activity activity) {
        // When the company is not locked nothing is shown and false lets the caller go on.
        if (!isCompanyLocked()) {
            return false;
        }
        ToastUtils2.showToast(activity, R.string.company_locked_tip);
        return true;
    }

    public static void showAdminMessageDialog(Activity activity) {
        DialogUtils.showSimpleDialog(activity, activity.getString(R.string.tip),
                activity.getString(R.string.invite_only_admin_tip), null);
    }

    /**
     * A profile field the company lets members change; when it may not be changed the user is
     * told so. Returns whether it may be changed.
     */
    public static boolean checkChangeSupported(Activity activity, boolean enabled) {
        // The toast appears only for a disabled field, and the flag passes through unchanged.
        if (!enabled) {
            ToastUtils2.showToast(activity, R.string.field_change_not_allowed);
        }
        return enabled;
    }

    /**
     * Invitations sent: tells how many went out.
     */
    public static void openInvitedMembers(Context context, List<?> results) {
        // A null list counts as zero; three results give the invite_sent_count text formatted with
        // 3.
        int count = results == null ? 0 : results.size();
        ToastUtils2.showToast(context, ResourceUtils.getFormattedString(R.string.invite_sent_count, count));
    }

    public static void openInvitedPersons(Context context, List<?> results) {
        openInvitedMembers(context, results);
    }

    public static void openInviteResults(Context context, List<?> results) {
        openInvitedMembers(context, results);
    }

    /**
     * The argument is not read; a fixed toast is shown. handleAddExtFriendResult behaves the same
     * way.
     */
    public static void showInviteResult(Context context, Object inviteInfo) {
        ToastUtils2.showToast(context, R.string.invite_sent);
    }

    public static void handleAddExtFriendResult(Context context, Object extFriendData) {
        ToastUtils2.showToast(context, R.string.invite_sent);
    }

    // ---- login and session ----

    public static void openLoginWithFragment(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // The login screen picks its fragment by the simple class name sent here.
        intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
        startIntent(context, intent);
    }

    /**
     * Restarts the app through its launcher (the alias of the company's ERP), passing the URI on.
     */
    public static void openErpApp(Context context, Uri uri) {
        // next stays null when there is no URI; otherwise it is a VIEW intent for it, handed to
        // StartActivity.start.
        Intent next = null;
        if (uri != null) {
            next = new Intent(Intent.ACTION_VIEW, uri);
        }
        StartActivity.start(next);
    }

    public static void openHomeWithUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, HomeMainFragmentActivity.class);
        intent.setData(uri);
        // An existing home screen in the task is reused and gets the URI in onNewIntent; the
        // screens above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * The server refused the session: the home screen clears the user's data and shows the login
     * with the server's message.
     */
    public static void kickOutBadToken(Context context, String error, boolean userInfoWiped) {
        Intent intent = new Intent(context, HomeMainFragmentActivity.class);
        intent.putExtra("bad_token_kick_out", true);
        intent.putExtra("bad_token_kick_out_error", error);
        intent.putExtra("bad_token_kick_out_is_user_info_wiped", userInfoWiped);
        // NEW_TASK lets a non-Activity context start the home screen. The call bypasses
        // startIntent, so a failure is not caught.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void clearAllData(Context context) {
        // Logout through LoginHelper, with the context it needs.
        LoginHelper.logout(context);
    }

    public static void clearSessionData() {
        // Only AppConfig2's shared values are reset; stored preferences are not touched here.
        com.melvenix.android.config.AppConfig2.reset();
    }

    /**
     * Runs the callback once the user is authorised: at once when no token URI is given or a session
     * is held, else after logging in with the token it carries.
     */
    public static void checkAuthAndOpen(final Context context, String uri, final SchemeRouter.AfterAuthCallback callback,
                                        boolean needHome, boolean showProgress) {
        // Either an empty URI or a stored token runs the callback at once. The token inside the
        // URI is used only when the user has none.
        if (TextUtils.isEmpty(uri) || !TextUtils.isEmpty(UserPrefs.getToken())) {
            if (callback != null) {
                callback.onAfterAuth();
            }
            return;
        }
        // The token is taken from the URI's "token" parameter and passed to SchemeRouter's login.
        SchemeRouter.loginWithToken(context, SchemeRouter.getUriParam(uri, "token"), null, new SchemeRouter.LoginCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onAfterAuth();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled login still runs the callback, just as a successful one does.
                if (callback != null) {
                    callback.onAfterAuth();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure only the error is shown; the callback is not run.
                ToastUtils2.showToast(context, error);
            }
        }, showProgress);
    }

    public static void handleLoginSuccess(final Context context, final String uri, final SchemeRouter.AfterAuthCallback callback,
                                          final boolean needHome, final boolean showProgress) {
        // the colleagues of the company logged in to are downloaded first, as after the login screens
        ContactManager.getInstance().syncContacts(new ContactManager.ContactListener() {
            @Override
            public void onSyncFinished(boolean loaded) {
                // The sync's loaded flag is not checked, so the auth step runs whether or not
                // contacts came down.
                checkAuthAndOpen(context, uri, callback, needHome, showProgress);
            }
        });
    }

    public static void runAfterAuth(Context context, String uri, SchemeRouter.AfterAuthCallback callback,
                                    boolean needHome, boolean showProgress) {
        // runAfterAuth, startHomeAfterAuth, afterLogin and openHomeWithAfterAuth are aliases of
        // checkAuthAndOpen.
        checkAuthAndOpen(context, uri, callback, needHome, showProgress);
    }

    public static void startHomeAfterAuth(Context context, String uri, SchemeRouter.AfterAuthCallback callback,
                                          boolean needHome, boolean showProgress) {
        checkAuthAndOpen(context, uri, callback, needHome, showProgress);
    }

    public static void afterLogin(Context context, String uri, SchemeRouter.AfterAuthCallback callback,
                                  boolean needHome, boolean showProgress) {
        checkAuthAndOpen(context, uri, callback, needHome, showProgress);
    }

    public static void openHomeWithAfterAuth(Context context, String uri, SchemeRouter.AfterAuthCallback callback,
                                             boolean needHome, boolean showProgress) {
        checkAuthAndOpen(context, uri, callback, needHome, showProgress);
    }

    // ---- forwarding and sharing ----

    /**
     * The forward target picker with one message to send ("ShareMsg").
     */
    private static Intent forwardIntent(Context context, SendMessageItem message, boolean showExtFriend,
                                        boolean multiSelect) {
        Intent intent = new Intent(context, ForwardingSelectActivity.class);
        // The picker reads the single message under "ShareMsg"; the two flags decide whether
        // external friends appear and whether several targets can be picked.
        intent.putExtra("ShareMsg", message);
        intent.putExtra("intent_extra_extfriend", showExtFriend);
        intent.putExtra("is_show_multi_forwarding", multiSelect);
        return intent;
    }

    public static void forwardMessage(Context context, SendMessageItem message, boolean showExtFriend,
                                      boolean multiSelect) {
        // Goes through startIntent, so any context works.
        startIntent(context, forwardIntent(context, message, showExtFriend, multiSelect));
    }

    /**
     * Forwards a received message; index picks the item of a multi-item (news) message.
     * canCopy lets the message be sent as a copy in the receiving chat.
     */
    public static void forwardRecordWithFlag(Activity activity, RecMessageItem message, int index, Group group,
                                             boolean canCopy) {
        SendMessageItem item = SendMessageItem.fromRecMsgForShare(message, index);
        // External friends are offered when there is no group or the source group is not external;
        // forwarding out of an external group hides them. Multi-select is always on here.
        Intent intent = forwardIntent(activity, item, group == null || !group.isExtGroup(), true);
        intent.putExtra("group", group);
        // The picker reads "allowCopy" to decide whether the forwarded message may be sent as a
        // copy.
        intent.putExtra("allowCopy", canCopy);
        activity.startActivity(intent);
    }

    public static void shareRecordMessage(Activity activity, RecMessageItem message, int index, Group group) {
        // Sharing always allows a copy.
        forwardRecordWithFlag(activity, message, index, group, true);
    }

    public static void shareRecordMessageExt(Activity activity, RecMessageItem message, int index, Group group,
                                             boolean showMsgTrace) {
        // showMsgTrace is passed through as the copy permission.
        forwardRecordWithFlag(activity, message, index, group, showMsgTrace);
    }

    public static void forwardMessageToGroup(Activity activity, RecMessageItem message, int index, Group group,
                                             boolean showExtFriend) {
        SendMessageItem item = SendMessageItem.fromRecMsgForShare(message, index);
        // Here the caller decides whether external friends appear, whatever the group's type.
        Intent intent = forwardIntent(activity, item, showExtFriend, true);
        intent.putExtra("group", group);
        activity.startActivity(intent);
    }

    public static void forwardRecordToGroup(Activity activity, RecMessageItem message, int index, Group group,
                                            boolean showExtFriend) {
        // Alias of forwardMessageToGroup.
        forwardMessageToGroup(activity, message, index, group, showExtFriend);
    }

    /**
     * A picture sent in a traceless chat is kept only in the app's private cache (not in the
     * gallery folders), under the message id: the file is copied there and the copy's path is
     * returned. When the copy fails the original path is returned.
     */
    public static String cacheRecordFile(Context context, RecMessageItem message, java.io.File file) {
        // A null file gives null, the only case that returns no path.
        if (file == null) {
            return null;
        }
        // Missing context or message, or a file that does not exist, gives back the original path
        // without copying.
        if (context == null || message == null || !file.exists()) {
            return file.getAbsolutePath();
        }
        // The name is the msgId, else the clientMsgId, else the current time in milliseconds.
        // msgId "m1" with file "a.jpg" becomes traceless/m1_a.jpg in the cache directory.
        String name = !android.text.TextUtils.isEmpty(message.msgId) ? message.msgId
                : (!android.text.TextUtils.isEmpty(message.clientMsgId) ? message.clientMsgId : String.valueOf(System.currentTimeMillis()));
        java.io.File dir = new java.io.File(context.getCacheDir(), "traceless");
        // A directory that cannot be created falls back to the original path.
        if (!dir.exists() && !dir.mkdirs()) {
            return file.getAbsolutePath();
        }
        java.io.File target = new java.io.File(dir, name + "_" + file.getName());
        try {
            // Commons IO copyFile overwrites an existing target, so a repeated call for the same
            // message replaces the earlier copy.
            org.apache.commons.io.FileUtils.copyFile(file, target);
            return target.getAbsolutePath();
        } catch (java.io.IOException e) {
            return file.getAbsolutePath();
        }
    }

    /**
     * Forwards the messages one by one ("BundleShareManyMsgAlone").
     */
    public static void forwardRecords(Activity activity, List<RecMessageItem> messages, int requestCode, Group group) {
        ArrayList<SendMessageItem> items = new ArrayList<>();
        // Each message is converted in order, so the picker sends them one by one in that order.
        for (RecMessageItem message : messages) {
            items.add(SendMessageItem.changeFromRecMessageItem(message));
        }
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        intent.putExtra("BundleShareManyMsgAlone", items);
        intent.putExtra("group", group);
        // The same rule as forwardRecordWithFlag: external friends are shown unless the source
        // group is external.
        intent.putExtra("intent_extra_extfriend", group == null || !group.isExtGroup());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards the messages merged into one chat record ("BundleShareMergeMsgs").
     */
    public static void forwardMergedRecords(Context context, List<RecMessageItem> messages, Group group, int requestCode) {
        Intent intent = new Intent(context, ForwardingSelectActivity.class);
        // The received items go as they are, in a new list, not converted to SendMessageItem as
        // forwardRecords does.
        intent.putExtra("BundleShareMergeMsgs", new ArrayList<>(messages));
        intent.putExtra("group", group);
        intent.putExtra("intent_extra_extfriend", group == null || !group.isExtGroup());
        // Only an Activity can get a result; for any other context requestCode is ignored and
        // startIntent is used.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            startIntent(context, intent);
        }
    }

    public static void forwardFile(Activity activity, KdFileInfo file, boolean showExtFriend, boolean multiSelect) {
        // The file becomes one shareable message for the single-message picker.
        forwardMessage(activity, SendMessageItem.fromFileForShare(file), showExtFriend, multiSelect);
    }

    public static void forwardFiles(Activity activity, List<KdFileInfo> files, boolean showExtFriend, boolean multiSelect) {
        // Each file becomes its own message under the same key forwardRecords uses, so they are
        // forwarded one by one.
        ArrayList<SendMessageItem> items = new ArrayList<>();
        for (KdFileInfo file : files) {
            items.add(SendMessageItem.fromFileForShare(file));
        }
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        intent.putExtra("BundleShareManyMsgAlone", items);
        intent.putExtra("intent_extra_extfriend", showExtFriend);
        intent.putExtra("is_show_multi_forwarding", multiSelect);
        activity.startActivity(intent);
    }

    /**
     * The picker that forwards the content of forwardIntent (an outside app's share) to several
     * chats.
     */
    public static void openMultiForwardSelect(Activity activity, Intent forwardIntent) {
        Intent intent = new Intent(activity, ForwardingSelectActivity.class);
        // The outside share intent travels whole inside this one, and the picker starts in
        // multi-select.
        intent.putExtra("forward_intent", forwardIntent);
        intent.putExtra("is_show_multi_forwarding", true);
        activity.startActivity(intent);
    }

    /**
     * Confirms sending the content of the calling screen's intent to the group.
     */
    public static void shareToGroup(Activity activity, Group group) {
        // Copying the calling screen's intent carries its shared content along, while setClass
        // points the copy at the confirm dialog.
        Intent intent = new Intent(activity.getIntent());
        intent.setClass(activity, DialogShareChoiceActivity.class);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("group", group);
        activity.startActivity(intent);
    }

    /**
     * Confirms sending a message to a person, or into the chat merged from several persons
     * (mergeGroupId, its name and type) when there is one.
     */
    public static void shareToPerson(Activity activity, SendMessageItem message, String personId, String groupId,
                                     String mergeGroupId, String mergeGroupName, int mergeGroupType,
                                     boolean notFinishItself) {
        Intent intent = new Intent(activity, DialogShareChoiceActivity.class);
        intent.putExtra("ShareMsg", message);
        intent.putExtra("userId", personId);
        // A merged chat wins: with mergeGroupId "g2" and groupId "g1", the dialog sends to "g2".
        intent.putExtra("groupId", !TextUtils.isEmpty(mergeGroupId) ? mergeGroupId : groupId);
        intent.putExtra("groupName", mergeGroupName);
        // The group type is sent as a string, such as "2" for type 2.
        intent.putExtra("groupClass", String.valueOf(mergeGroupType));
        intent.putExtra("not_finish_itself", notFinishItself);
        activity.startActivity(intent);
    }

    /**
     * Confirms sending a message (and any further messages) into the group.
     */
    public static void sendMessageToGroup(Activity activity, SendMessageItem message, Group group,
                                          List<SendMessageItem> moreMessages, int shareFlag, String title,
                                          String tag, boolean notFinishItself) {
        Intent intent = new Intent(activity, DialogShareChoiceActivity.class);
        intent.putExtra("ShareMsg", message);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("group", group);
        if (moreMessages != null && !moreMessages.isEmpty()) {
            // Further messages are sent only when there is at least one, so the dialog sees the
            // key absent otherwise.
            intent.putExtra("BundleShareManyMsgAlone", new ArrayList<>(moreMessages));
        }
        // The share flag, like the group type above, travels as a string.
        intent.putExtra("shareType", String.valueOf(shareFlag));
        intent.putExtra("title", title);
        intent.putExtra("tag", tag);
        intent.putExtra("not_finish_itself", notFinishItself);
        activity.startActivity(intent);
    }

    /**
     * The local action "signin": opens the check-in home page (type "home" by default, the one
     * check-in screen the tree routes to).
     */
    public static void checkCheckInThenOpen(Activity activity, String type) {
        // The type argument is not read; every call opens the same check-in home page.
        openActivity(activity, DailyAttendHomePageActivity.class);
    }

    /**
     * The intent that continues a forward chosen in search: the search's forward data with the
     * picker as target.
     */
    public static Intent checkCheckInThenOpen(Activity activity, Intent forwardData) {
        // A copy keeps the caller's intent unchanged, and a null one gives an empty intent. The
        // intent is returned, not started.
        Intent intent = forwardData == null ? new Intent() : new Intent(forwardData);
        intent.setClass(activity, DialogShareChoiceActivity.class);
        return intent;
    }

    // ---- sync of what the IM server announces ----

    /**
     * Company parameters are fetched again after a login.
     */
    public static void syncMCloudParams() {
        // The last stored update time goes along so the sync can ask only for newer parameters.
        GroupSyncManager.getInstance().syncMixCloudParams(UserPrefs.getMCloudParamLastUpdateTime());
    }

    /**
     * After a login the IM link is (re)connected, which starts the sync of groups and messages.
     */
    public static void refreshSyncState() {
        // connect is called each time; whether an open link is kept is up to ImClientManager.
        ImClientManager.getInstance().connect();
    }

    public static void runSyncTask() {
        // Asks the IM client for one poll named "cross_network_msg".
        ImClientManager.getInstance().pollOnce("cross_network_msg");
    }

    public static void updateTodoNotice(long updateTime) {
        // Stored without comparing to the old value, then a RefreshEvent is posted on the main
        // thread so listeners redraw.
        TeamPrefs.putLong("todo_notice_update_time", updateTime);
        BusProvider.postOnMain(new RefreshEvent());
    }

    public static void updateColleagueUnread(long updateTime, int unreadCount) {
        // An equal time still updates, so a repeated announcement refreshes the count. With stored
        // 100 and incoming 100, the count is saved and an event posted.
        if (updateTime >= TeamPrefs.getLong("colleague_unread_update_time")) {
            TeamPrefs.putLong("colleague_unread_update_time", updateTime);
            TeamPrefs.putIntSetting("colleague_unread_count", unreadCount);
            BusProvider.postOnMain(new RefreshEvent());
        }
    }

    /**
     * Group call state changed: the groups are fetched again.
     */
    public static void updateGroupNotice(long updateTime) {
        // Strictly newer only: a repeated time triggers no second group sync.
        if (updateTime > TeamPrefs.getLong("group_notice_update_time")) {
            TeamPrefs.putLong("group_notice_update_time", updateTime);
            ImClientManager.getInstance().syncGroupList(false, Me.get().open_eid);
        }
    }

    /**
     * True (and remembered) when the address book changed after the last change seen.
     */
    public static boolean isNewerThanCached(Context context, String lastUpdateTime) {
        String cached = TeamPrefs.getString("addressbook_last_update_time");
        // Times are compared as strings with compareTo, so the order holds only when they share
        // one format. An empty cache accepts any non-empty time. The context is not read.
        if (TextUtils.isEmpty(lastUpdateTime) || (!TextUtils.isEmpty(cached) && lastUpdateTime.compareTo(cached) <= 0)) {
            return false;
        }
        TeamPrefs.putString("addressbook_last_update_time", lastUpdateTime);
        return true;
    }

    public static void sendRecentContactsBroadcast(Context context) {
        // A global broadcast on the custom action, not a local one.
        context.sendBroadcast(new Intent("com.dornemex.xt.recent_contacts"));
    }

    /**
     * Public accounts changed after the last change seen: the changed accounts are loaded again.
     */
    public static void updateIfNewer(String lastUpdateTime, String pubAcctIds) {
        String cached = UserPrefs.getPublicAccountLastUpdateTime();
        // Same newer-than check as isNewerThanCached, against the public account time in
        // UserPrefs.
        if (TextUtils.isEmpty(lastUpdateTime) || (!TextUtils.isEmpty(cached) && lastUpdateTime.compareTo(cached) <= 0)) {
            return;
        }
        List<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(pubAcctIds)) {
            // The ids are split on commas, trimmed, and blanks dropped: "a, ,b" gives a and b.
            for (String id : pubAcctIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        // The time is saved only after a successful load, so a failed one is retried at the next
        // announcement. An empty id list counts as success and saves the time at once.
        if (fetchPersonsByIds(ids)) {
            UserPrefs.savePublicAccountLastUpdateTime(lastUpdateTime);
        }
    }

    /**
     * Members of the group who are not cached yet are loaded in the background.
     */
    public static void syncGroupParticipants(final Group group) {
        if (group == null || group.paticipantIds == null || group.paticipantIds.isEmpty()) {
            return;
        }
        // The ids are copied before going to the background, so later changes to the group's list
        // do not affect this load.
        final List<String> ids = new ArrayList<>(group.paticipantIds);
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void run(Object param) {
                fetchPersonDetails(ids);
            }
        });
    }

    // ---- other screens ----

    /**
     * Whether the file (path or content URI) is a GIF: by its extension, else by its header.
     */
    public static boolean isGifUri(Context context, String path) {
        if (path == null) {
            return false;
        }
        // Lowercasing with Locale.ROOT avoids locale-specific case rules, so "A.GIF" matches.
        if (path.toLowerCase(java.util.Locale.ROOT).endsWith(".gif")) {
            return true;
        }
        // A content URI is opened through the resolver, anything else as a file path, and
        // try-with-resources closes the stream.
        try (java.io.InputStream in = path.startsWith("content://")
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new java.io.FileInputStream(path)) {
            byte[] head = new byte[3];
            // A file is a GIF when it starts with the standard "GIF" signature. A read shorter
            // than three bytes, or a null stream, counts as not a GIF.
            return in != null && in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
        } catch (Exception e) {
            // Any failure to open or read, such as a missing file, is treated as not a GIF.
            return false;
        }
    }

    /**
     * The check-point map of attendance, for a new point (fromWhere "fromAdd") or an existing one.
     */
    public static void openCheckPointMap(Activity activity, Bundle bundle, String fromWhere, Serializable checkPoint,
                                         int requestCode) {
        // The caller's bundle is merged first, then fromWhere is put and overrides any value of
        // that key from the bundle.
        Intent intent = intentOf(activity, MoBileSignSetCheckPointActivity.class, bundle);
        intent.putExtra("fromWhere", fromWhere);
        if (checkPoint != null) {
            // With no check point, that key is left out and the map starts without one.
            intent.putExtra("setcheckpointinfokey", checkPoint);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * "cloudhub://share?text=..": the person picker, sending the text to whom is picked.
     */
    public static void openContactSelect(Context context, Uri uri) {
        Intent intent = new Intent(context, ForwardingSelectActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text query parameter becomes the shared text; without it EXTRA_TEXT is null.
        intent.putExtra(Intent.EXTRA_TEXT, uri.getQueryParameter("text"));
        startIntent(context, intent);
    }

    /**
     * A to-do that is done opens the to-do list; the URI carries the to-do's type.
     */
    public static void checkDoneType(Context context, Uri uri) {
        Intent intent = new Intent(context, TodoNoticeActivity.class);
        String type = uri.getQueryParameter("type");
        // A type TextUtil.isDigits accepts is parsed, otherwise 0 is sent: "3" gives 3, "x" gives
        // 0.
        intent.putExtra("intent_key_todo_type", TextUtil.isDigits(type) ? Integer.parseInt(type) : 0);
        startIntent(context, intent);
    }

    public static void openWifiAutoSignSetting(Context context, Uri uri) {
        // The URI is not read; the attendance settings open as they are.
        openActivity(context, DAttendSettingActivity.class);
    }

    /**
     * "cloudhub://filepreview?fileId=..&fileName=..": previews the file.
     */
    public static void openFilePreview(Context context, Uri uri) {
        KdFileInfo file = new KdFileInfo();
        // The id, name and extension come straight from the query; any that is absent stays null.
        file.setFileId(uri.getQueryParameter("fileId"));
        file.setFileName(uri.getQueryParameter("fileName"));
        file.setFileExt(uri.getQueryParameter("fileExt"));
        Intent intent = new Intent(context, FilePreviewActivity.class);
        intent.putExtra("previewfile", file);
        startIntent(context, intent);
    }

    public static void openContactSelect(Context context, String uri) {
        // These string overloads parse the text with Uri.parse and defer to the Uri versions.
        openContactSelect(context, Uri.parse(uri));
    }

    public static void checkDoneType(Context context, String uri) {
        checkDoneType(context, Uri.parse(uri));
    }

    public static void openWifiAutoSignSetting(Context context, String uri) {
        openWifiAutoSignSetting(context, Uri.parse(uri));
    }

    public static void openFilePreview(Context context, String uri) {
        openFilePreview(context, Uri.parse(uri));
    }

    /**
     * A web page titled title (subTitle, logo and the business it belongs to go along as URL
     * parameters); its result comes back on requestCode.
     */
    public static void openWithParams(Activity activity, String title, String subTitle, String url, String logo,
                                      String businessType, String businessId, int requestCode) {
        // The URL is extended, not replaced, and appendQueryParameter encodes each value. Empty
        // values are skipped.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(subTitle)) {
            builder.appendQueryParameter("subTitle", subTitle);
        }
        if (!TextUtils.isEmpty(logo)) {
            builder.appendQueryParameter("logo", logo);
        }
        if (!TextUtils.isEmpty(businessType)) {
            builder.appendQueryParameter("businessType", businessType);
        }
        if (!TextUtils.isEmpty(businessId)) {
            builder.appendQueryParameter("businessId", businessId);
        }
        // The built URL and title go to WebLauncher, which returns the page's result on
        // requestCode.
        WebLauncher.openUrlForResult(activity, builder.build().toString(), title, requestCode);
    }

    /**
     * A public account's chat, with the event that opened it.
     */
    public static void showPublicNumsMessage(Context context, PersonDetail account, String eventData) {
        // The account's id and name become the chat's user and title, and the account object goes
        // along as "header".
        Intent intent = chatIntent(context, null, account.id, account.name);
        intent.putExtra("header", account);
        intent.putExtra("intent_eventdata_from_customer_service", eventData);
        // Marks the chat as opened from customer service, alongside the event data above.
        intent.putExtra("intent_is_from_customer_service", true);
        startIntent(context, intent);
    }
}
