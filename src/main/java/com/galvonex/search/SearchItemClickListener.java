/*
 * Handles taps on a search result list: the tapped position is resolved to a SearchInfo through
 * the adapter, the tap is optionally written to search history, and the result's searchType
 * selects one private handler. Several handlers branch on flags of the shared SearchParam. Person
 * mode hands a person to the hosting activity, search-info mode returns the result through
 * SearchManager, and forward modes hand back an Intent carrying the chosen Group. Otherwise the
 * handler navigates to a chat, detail, file or web page and logs analytics. Chat targets from
 * message hits are checked with loadGroup off the calling path first, and a group that cannot be
 * loaded shows a one-button dialog.
 */
package com.galvonex.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.NetworkTipUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.module.search.R;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.search.base.SearchActivityCallback;
import com.galvonex.search.base.SearchBaseAdapter;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.RobotSearchBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;
import com.galvonex.search.groupchat.SearchGroupChatRecordMoreActivity;
import com.galvonex.search.groupchat.model.remote.GroupSelectReportRequest;
import com.galvonex.search.history.SearchHistoryManager;
import com.galvonex.search.route.SearchRouter;
import com.galvonex.framework.router.Router;
import com.galvonex.service.appcenter.AppCenterServiceFacade;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 搜索项点击事件
 */
public class SearchItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Host activity. It supplies localized strings, starts navigation, receives results and owns
     * dialogs. It is also cast to SearchActivityCallback wherever it implements that interface.
     */
    private Activity mActivity;
    /**
     * Source of the SearchInfo for a clicked list position.
     */
    private SearchBaseAdapter adapter;
    /**
     * Keyword and mode flags of the current search. Most handlers read it to choose a branch and
     * to fill analytics values.
     */
    private SearchParam searchParam;

    /**
     * Only stores the three references and checks none of them; onItemClick returns early if any
     * is null.
     */
    public SearchItemClickListener(Activity activity, SearchBaseAdapter adapter,
                                   SearchParam searchParam) {
        this.mActivity = activity;
        this.adapter = adapter;
        this.searchParam = searchParam;
    }

    /**
     * The three null guards come first, so a listener built with missing references ignores
     * clicks. The list position is passed on to handlers as the rank used in analytics and in the
     * group-select report.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mActivity == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        if (searchParam == null) {
            return;
        }

        // A null result for the position ends handling before anything is recorded or opened.
        SearchInfo searchInfo = adapter.getSearchInfo(position);
        if (searchInfo == null) {
            return;
        }

        // The tip is only shown; the click is still handled while it is visible.
        if (NetworkTipUtils.isNetworkTipNeeded(mActivity)) {
            NetworkTipUtils.showNetworkTip(mActivity);
        }

        // The history write is fire-and-forget on the io scheduler; a failed write is dropped. It is
        // started before routing, so a click is recorded even when the handler later returns
        // early.
        if (searchParam.isHistoryEnabled()) {
            SearchHistoryManager.INSTANCE.recordSearch(searchParam.getKeyWord(), searchInfo)
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .subscribe();
        }


        // RECENT_CONTACT and CONTACT share openColleague. Any other type falls to default, so only
        // the history write above takes effect.
        switch (searchInfo.searchType) {
            case SearchInfo.SEARCHTYPE_CHAT:
                openGroupSearch(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                dispatchMessage(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_MSG:
                openGroupChatRecord(searchInfo);
                break;
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
            case SearchInfo.SEARCHTYPE_CONTACT:
                openColleague(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                openExFriend(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_FILE:
                openFile(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                openKDrive(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                openDetail(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                openSubscription(searchInfo, position);
                break;
            case SearchInfo.SEARCH_TYPE_WEB_APP:
                openApplication(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_XT_ROBOT:
                openRobotChat(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                openKnowledgeDoc(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT:
                openPersonRecords(searchInfo, position);
                break;
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                handleSelection(searchInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Opens an app result. App managers get the app detail page, and other users open the app
     * directly. The success click is logged whichever way the app opens.
     */
    private void openApplication(SearchInfo searchInfo, int position) {
        HashMap<String, String> values = new HashMap<>();
        // Analytics pattern repeated by most handlers: the key is the localized label for the
        // result category and the value is the origin label. Message search wins if both origin
        // flags are set, and nothing is sent for search_result_open when neither is set.
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_light_app_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_light_app_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }

        AppEntity appEntity = searchInfo.getAppEntity();
        if (TeamPrefs.isAppManager()) {
            SearchRouter.openAppDetail(mActivity, appEntity);
        } else {
            AppCenterServiceFacade.openAppSimple(mActivity, appEntity);
        }
        AnalyticsUtils.trackSuccessClick("search_application_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
    }

    /**
     * Handles cooperation-person results. The mode checks run in a fixed order: person mode first,
     * then search-info mode, then forward-select. Only when none matches does it fall through to
     * opening an app page for the person.
     */
    private void handleSelection(SearchInfo searchInfo) {

        // The instanceof check means a host that is not a SearchActivityCallback gets nothing in
        // person mode, but the method still returns here.
        if (searchParam.isPersonMode()) {
            if (searchInfo != null && (mActivity instanceof SearchActivityCallback)) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPersonChecked(searchInfo.person, false);
            }
            return;
        }

        if (searchParam.isSearchInfoMode()) {
            openSearchInfo(searchInfo);
            return;
        }

        // Forward-select returns the chosen target as a Group in the result Intent under
        // "group_selected_choosed".
        if (searchParam.isForwardSelect()) {
            Group group = searchInfo.group;

            Intent intent = new Intent();

            if (searchInfo.group == null && searchInfo.person != null) {
                // 由于个人群的id和个人的id是相同的，如果接收到的是person为创建个人群
                group = new Group();
                group.groupId = searchInfo.person.id;
                group.groupName = searchInfo.person.name;
                group.headerUrl = searchInfo.person.photoUrl;
                group.isFake = true;
            }

            // The result is set on the activity before the callback runs, so a caller using
            // onActivityResult gets it even if the callback path finishes differently. Activities
            // that are not a SearchActivityCallback simply finish.
            intent.putExtra("group_selected_choosed", group);
            mActivity.setResult(Activity.RESULT_OK, intent);
            if (mActivity instanceof SearchActivityCallback) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPageResult(Activity.RESULT_OK, intent);
                callback.onIntentSelected(intent);
            } else {
                mActivity.finish();
            }
            return;
        }

        // Reached only when no mode flag matched. person must be non-null here because its userId
        // is read directly. For userId "u1" the query string is "personId=u1", passed with the
        // literal app id and an empty second argument.
        String personOpenId = "personId=" + searchInfo.person.userId;
        SearchManager.getInstance().openAppPage(mActivity, "10784", "", personOpenId);
    }

    /**
     * Handles external-person results with the same three mode branches as handleSelection. It
     * ends by logging analytics and opening the person detail page.
     */
    private void openExFriend(SearchInfo searchInfo, int position) {
        if (searchParam.isPersonMode()) {
            if (searchInfo != null && (mActivity instanceof SearchActivityCallback)) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPersonChecked(searchInfo.person, false);
            }
            return;
        }

        if (searchParam.isSearchInfoMode()) {
            openSearchInfo(searchInfo);
            return;
        }

        if (searchParam.isForwardSelect()) {
            Group group = searchInfo.group;

            Intent intent = new Intent();

            if (searchInfo.group == null && searchInfo.person != null) {
                // 由于个人群的id和个人的id是相同的，如果接收到的是person为创建个人群
                group = new Group();
                group.groupId = searchInfo.person.id;
                group.groupName = searchInfo.person.name;
                group.headerUrl = searchInfo.person.photoUrl;
                group.isFake = true;
            }

            intent.putExtra("group_selected_choosed", group);
            mActivity.setResult(Activity.RESULT_OK, intent);
            if (mActivity instanceof SearchActivityCallback) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPageResult(Activity.RESULT_OK, intent);
                callback.onIntentSelected(intent);
            } else {
                mActivity.finish();
            }
            return;
        }
        // Plain browsing path, reached only when no mode flag matched.
        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_ext_friend_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_ext_friend_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }

        // The success click is logged after the navigation call, with the origin flags and list
        // position.
        SearchRouter.openPersonDetail(mActivity, searchInfo.person);
        AnalyticsUtils.trackSuccessClick("search_exfriends_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
    }

    /**
     * Handles single-message hits. Before opening the chat at that message, it checks on the io
     * scheduler that the group can still be loaded.
     */
    private void openGroupChatRecord(final SearchInfo info) {
        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }
        // The group lookup runs on the io scheduler and the result is handled on the main thread,
        // because the dialog and navigation need the UI thread. A failed lookup shows the
        // exit-group dialog, as a missing group does.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // exist is true only when info, its group and a non-empty groupId are present and
                // loadGroup returns non-null. A loadGroup that throws goes to the error consumer
                // instead.
                boolean exist = info != null && info.group != null && !TextUtils.isEmpty(info.group.groupId) && SearchManager.getInstance().loadGroup(info.group.groupId) != null;
                // Only one value is emitted and it is never completed; the consumer acts on that
                // single value.
                emitter.onNext(exist);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // If the group exists but info.message is null, nothing is opened and no
                        // dialog is shown.
                        if (result) {
                            if (info.message != null) {
                                String msgId = info.message.msgId;
                                String sendTime = info.message.sendTime;
                                SearchRouter.openChatAtMessage(mActivity, info.group.groupId, msgId, sendTime);
                            }
                        } else {
                            showExitGroupDialog(mActivity.getString(R.string.m_search_exit_group_tips));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showExitGroupDialog(mActivity.getString(R.string.m_search_exit_group_tips));
                    }
                });
    }

    /**
     * Opens a file hit. Smart documents open as a web page built from paramJson, and every other
     * file opens in the file preview. searchInfo.message must be non-null because isSmartDoc is
     * called on it directly.
     */
    private void openFile(SearchInfo searchInfo, int position) {
        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }

        if (searchInfo.message.isSmartDoc()) {
            // With a blank paramJson nothing is opened, but the success click below is still
            // logged.
            if (!StringUtils2.isBlank(searchInfo.message.paramJson)) {
                // The empty default object lets parsing failures fall through. For paramJson
                // "{bad", the JSONException is printed, and all three optString calls return "",
                // so openWebPage gets empty arguments.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(searchInfo.message.paramJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString returns "" for a missing key, never null.
                String webpageUrl = jsonObject.optString("webpageUrl");
                String appName = jsonObject.optString("appName");
                String lightAppId = jsonObject.optString("lightAppId");
                SearchRouter.openWebPage(mActivity, webpageUrl, appName, lightAppId);
            }
        } else {
            SearchRouter.openFilePreview(mActivity, searchInfo);
        }
        AnalyticsUtils.trackSuccessClick("search_file_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
    }

    /**
     * Shared by all search-info mode branches. SearchManager decides how the result goes back to
     * the caller.
     */
    private void openSearchInfo(SearchInfo searchInfo) {
        SearchManager.getInstance().returnSearchResult(mActivity, searchInfo);
    }

    /**
     * Drive files use the same file label for analytics as openFile, but always open in the
     * preview and log their own success event.
     */
    private void openKDrive(SearchInfo searchInfo, int position) {
        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_file_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }
        SearchRouter.openFilePreview(mActivity, searchInfo);
        AnalyticsUtils.trackSuccessClick("search_kdrive_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
    }

    /**
     * Knowledge-file hits go straight to the preview. No analytics are sent and position is not
     * read.
     */
    private void openDetail(SearchInfo searchInfo, int position) {
        SearchRouter.openFilePreview(mActivity, searchInfo);
    }

    /**
     * Builds the document page address by formatting the configured host and the bean id into the
     * template. For host "H" and id "42" the result begins with "H" and ends with "id=42". docBean
     * must be non-null. The bean title is used as the page title, and the literal app id is passed
     * as-is.
     */
    private void openKnowledgeDoc(SearchInfo searchInfo, int position) {
        KnowledgeDocBean docBean = searchInfo.getKnowledgeDocBean();
        String urlTemplate = "%s/yzj-info/doc/detail?id=%s";
        String url = String.format(urlTemplate, AppConfig.getHost(), docBean.id);
        SearchRouter.openWebPage(mActivity, url, docBean.title, "10879");
    }

    /**
     * A result without a robot bean is ignored. Otherwise the bundle carries the robot's group id,
     * its robot id under "userId", and its name as "title" to the chat route.
     */
    private void openRobotChat(SearchInfo searchInfo, int position) {
        RobotSearchBean searchBean = searchInfo.getRobotSearchBean();
        if (searchBean == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", searchBean.groupId);
        bundle.putString("userId", searchBean.robotId);
        bundle.putString("title", searchBean.robotName);
        Router.navigate(mActivity, "cloudhub://chat/activity").withBundle(bundle).start();
    }

    /**
     * A hit count of 1 or less, including 0, opens the chat directly after a group check. For
     * example, 1 opens the message, while 3 opens the paged list of hits for that group.
     */
    private void dispatchMessage(SearchInfo searchInfo, int position) {
        if (searchInfo.messageNumFound <= 1) {
            checkGroupAndOpenMessage(searchInfo, position);
        } else {
            openGroupRecordMore(searchInfo, position);
        }
    }

    /**
     * Builds a fresh SearchParam for a paged search starting at offset 0. It carries over the
     * keyword, the hit count, the group and any person filter, and the new screen runs from it.
     */
    private void openGroupRecordMore(SearchInfo searchInfo, int position) {
        Intent intent = new Intent();
        SearchParam param = new SearchParam();
        param.setHasMore(false);
        param.setKeyWord(searchParam.getKeyWord());
        param.setOffset(0);
        param.setPaging(true);
        param.setMessageCount(searchInfo.messageNumFound);
        if (searchInfo.group != null) {
            param.setGroupId(searchInfo.group.groupId);
            param.setGroupName(searchInfo.group.groupName);
        }

        // The person filter of the current search is copied only when it has a personId, so a
        // person-scoped search stays scoped in the list.
        if (!TextUtils.isEmpty(searchParam.getPersonId())) {
            param.setPersonId(searchParam.getPersonId());
            param.setPersonName(searchParam.getPersonName());
        }

        intent.putExtra("search_param", param);

        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_chat_record_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }
        // The target depends on param.isGroupSearch(), as SearchParam computes it from the fields
        // set above, and on a non-empty group id. The common search activity is named by string,
        // so no compile-time reference to it is needed.
        if (param.isGroupSearch() && !TextUtils.isEmpty(param.getGroupId())) {
            intent.setClass(mActivity, SearchGroupChatRecordMoreActivity.class);
        } else {
            intent.setClassName(mActivity, "com.galvonex.search.forwardingselect.SearchCommonActivity");
        }
        // SEARCH_REQUEST_CODE lets the host's onActivityResult recognise the reply from the opened
        // screen.
        mActivity.startActivityForResult(intent, SearchInfo.SEARCH_REQUEST_CODE);
        AnalyticsUtils.trackSuccessClick("search_group_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
    }

    /**
     * BackgroundTask calls run with the SearchInfo and then onSuccess or onError. The anonymous
     * callback object holds the lookup result between run and onSuccess.
     */
    private void checkGroupAndOpenMessage(final SearchInfo searchInfo, final int position) {
        BackgroundTask.execute(searchInfo, new BackgroundTask.NetworkTaskCallback<SearchInfo>() {
            // Stays false when the group is null or loadGroup returns null, which routes
            // handleResult to the dialog.
            boolean groupLoaded = false;

            @Override
            public void run(SearchInfo searchInfo) throws AbsException {
                checkGroupLoaded(searchInfo);
            }

            @Override
            public void onSuccess(SearchInfo result) {
                handleResult(result);
            }

            @Override
            public void onError(SearchInfo error, AbsException exception) {
                showExitGroupDialog(mActivity.getString(R.string.m_search_exit_group_tips));
            }

            // loadGroup is called only when a group is present. An AbsException it throws reaches
            // onError, which shows the same dialog.
            void checkGroupLoaded(SearchInfo searchInfo) throws AbsException {
                if (searchInfo.group != null) {
                    groupLoaded = SearchManager.getInstance().loadGroup(searchInfo.group.groupId) != null;
                }
            }

            void handleResult(SearchInfo searchInfo) {
                String groupId = searchInfo.group != null ? searchInfo.group.groupId : null;

                // An unloaded group or an empty id both show the exit-group dialog instead of
                // opening a chat.
                if (!groupLoaded || TextUtils.isEmpty(groupId)) {
                    showExitGroupDialog(mActivity.getString(R.string.m_search_exit_group_tips));
                    return;
                }

                // A single message on the result takes precedence; otherwise the first entry of
                // messageList is used. The success click is logged only on the messageList path.
                if (searchInfo.message != null) {
                    String msgId = searchInfo.message.msgId;
                    String sendTime = searchInfo.message.sendTime;
                    SearchRouter.openChatAtMessage(mActivity, groupId, msgId, sendTime);
                } else if (searchInfo.messageList != null && !searchInfo.messageList.isEmpty()) {
                    SearchMsgInfo searchMsgInfo = searchInfo.messageList.get(0);
                    // A null first entry, or one without a message, ends handling silently.
                    if (searchMsgInfo == null || searchMsgInfo.message == null) {
                        return;
                    }
                    String msgId = searchMsgInfo.message.msgId;
                    String sendTime = searchMsgInfo.message.sendTime;
                    SearchRouter.openChatAtMessage(mActivity, groupId, msgId, sendTime);
                    AnalyticsUtils.trackSuccessClick("search_group_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
                }

            }
        });
    }

    /**
     * Opens all message hits for one person in the paged record screen. The new SearchParam
     * carries the keyword and hit count, and the person id and name when present. It uses
     * startActivity, so unlike openGroupRecordMore no result comes back.
     */
    private void openPersonRecords(SearchInfo searchInfo, int position) {
        SearchParam param = new SearchParam();
        param.setHasMore(false);
        param.setKeyWord(searchParam.getKeyWord());
        param.setOffset(0);
        param.setPaging(true);
        param.setMessageCount(searchInfo.messageNumFound);

        if (searchInfo.person != null) {
            param.setPersonId(searchInfo.person.id);
            param.setPersonName(searchInfo.person.name);
        }

        Intent intent = new Intent();
        intent.putExtra("search_param", param);

        intent.setClass(mActivity, SearchGroupChatRecordMoreActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * The success click is logged before the chat opens, unlike most handlers, which log it
     * afterwards.
     */
    private void openSubscription(final SearchInfo searchInfo, final int position) {

        HashMap<String, String> values = new HashMap<>();
        if (searchParam.isFromMessageSearch()) {
            values.put(mActivity.getString(R.string.search_subscription_text), mActivity.getString(R.string.search_file_from_msg_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        } else if (searchParam.isFromCollectSearch()) {
            values.put(mActivity.getString(R.string.search_subscription_text), mActivity.getString(R.string.search_file_from_col_text));
            AnalyticsUtils.trackOpen("search_result_open", values);
        }

        AnalyticsUtils.trackSuccessClick("search_subscription_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
        SearchRouter.openGroupChatForAdmin(mActivity, searchInfo.group);
    }

    /**
     * Handles group results. Here search-info mode is checked before person mode, the reverse of
     * the person handlers. The default path opens the group chat and reports the selection.
     */
    private void openGroupSearch(final SearchInfo searchInfo, final int position) {


        if (searchParam.isSearchInfoMode()) {
            openSearchInfo(searchInfo);
            return;
        }

        // In person mode the group is passed to the host as a PersonDetail built from its id, name
        // and adjusted avatar and flagged isFake. searchInfo.group must be non-null here.
        if (searchParam.isPersonMode()) {
            Group group = searchInfo.group;
            PersonDetail person = new PersonDetail();
            person.id = group.groupId;
            person.name = group.groupName;
            person.photoUrl = group.getAdjustedAvatarUrl();
            person.isFake = true;
            if (mActivity instanceof SearchActivityCallback) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPersonChecked(person, false);
            }
            return;
        }

        if (searchParam.isForwardSelect()) {
            Group group = searchInfo.group;

            Intent intent = new Intent();

            if (searchInfo.group == null && searchInfo.person != null) {
                // 由于个人群的id和个人的id是相同的，如果接收到的是person为创建个人群
                group = new Group();
                group.groupId = searchInfo.person.id;
                group.groupName = searchInfo.person.name;
                group.headerUrl = searchInfo.person.photoUrl;
                group.isFake = true;
            }

            // Unlike the colleague and friend paths, this branch does not call setResult or
            // finish. An activity that is not a SearchActivityCallback therefore stays open.
            intent.putExtra("group_selected_choosed", group);

            if (mActivity instanceof SearchActivityCallback) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPageResult(Activity.RESULT_OK, intent);
                callback.onIntentSelected(intent);
            }

            return;
        }


        // Forward mode adds the message to forward, the from-forward flag and the merge-message
        // group id from searchParam to the Intent. As in forward-select, it neither sets a result
        // nor finishes the activity.
        if (searchParam.isForwardMode()) {
            Group group = searchInfo.group;

            Intent intent = new Intent();
            intent.putExtra("group_selected_choosed", group);
            intent.putExtra("forward_msg", searchParam.getForwardMsg());
            intent.putExtra("is_from_forward", searchParam.isFromForward());
            intent.putExtra("shareMergeMsgGroupId", searchParam.getShareMergeMsgGroupId());

            if (mActivity instanceof SearchActivityCallback) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPageResult(Activity.RESULT_OK, intent);
                callback.onIntentSelected(intent);
            }

        } else {
            HashMap<String, String> values = new HashMap<>();
            if (searchParam.isFromMessageSearch()) {
                values.put(mActivity.getString(R.string.search_group_text), mActivity.getString(R.string.search_file_from_msg_text));
                AnalyticsUtils.trackOpen("search_result_open", values);
            } else if (searchParam.isFromCollectSearch()) {
                values.put(mActivity.getString(R.string.search_group_text), mActivity.getString(R.string.search_file_from_col_text));
                AnalyticsUtils.trackOpen("search_result_open", values);
            }
            // Three steps run in order: open the chat, log the success click, then send the
            // server-side selection report with the same position.
            AnalyticsUtils.trackEvent("serarch_initiate_conversation_click");
            SearchRouter.openGroupChat(mActivity, searchInfo.group);
            AnalyticsUtils.trackSuccessClick("search_message_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
            reportGroupSelect(searchInfo, position);
        }
    }

    /**
     * Sends the keyword, user id, group id and list rank of the opened group to the server. Any
     * exception, including a null group, is caught and dropped, so the chat opened just before is
     * unaffected.
     */
    private void reportGroupSelect(SearchInfo searchInfo, int position) {
        try {
            String groupId = searchInfo.group.groupId;
            String userId = Me.get().id;
            // Group ids ending in "_ext" report the user's external id. For example, "g1_ext"
            // sends Me.get().getExtId(), while "g1" sends Me.get().id.
            if (!TextUtils.isEmpty(groupId) && groupId.endsWith("_ext")) {
                userId = Me.get().getExtId();
            }
            GroupSelectReportRequest request = new GroupSelectReportRequest(null);
            request.criteria = searchParam.getKeyWord(); // 关键字
            request.userId = userId; // 个人ID
            request.groupId = searchInfo.group.groupId; // 群ID
            request.index = position; // 排名
            // The response is not read here; the request is only submitted.
            NetworkManager.getInstance().execute(request);
        } catch (Exception e) {

        }
    }

    /**
     * Same mode order as openExFriend, written as nested branches. Forward-select and the
     * detail-page path are mutually exclusive, and both are skipped in search-info mode.
     */
    private void openColleague(SearchInfo searchInfo, int position) {

        if (searchParam.isPersonMode()) {
            if (searchInfo != null && (mActivity instanceof SearchActivityCallback)) {
                SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                callback.onPersonChecked(searchInfo.person, false);
            }
            return;
        }

        if (searchParam.isSearchInfoMode()) {
            openSearchInfo(searchInfo);
        } else {
            if (searchParam.isForwardSelect()) {
                Group group = searchInfo.group;

                Intent intent = new Intent();

                if (searchInfo.group == null && searchInfo.person != null) {
                    // 由于个人群的id和个人的id是相同的，如果接收到的是person为创建个人群
                    group = new Group();
                    group.groupId = searchInfo.person.id;
                    group.groupName = searchInfo.person.name;
                    group.headerUrl = searchInfo.person.photoUrl;
                    group.isFake = true;
                }

                intent.putExtra("group_selected_choosed", group);
                mActivity.setResult(Activity.RESULT_OK, intent);
                if (mActivity instanceof SearchActivityCallback) {
                    SearchActivityCallback callback = (SearchActivityCallback) mActivity;
                    callback.onPageResult(Activity.RESULT_OK, intent);
                    callback.onIntentSelected(intent);
                } else {
                    mActivity.finish();
                }
            } else {
                HashMap<String, String> values = new HashMap<>();
                if (searchParam.isFromMessageSearch()) {
                    values.put(mActivity.getString(R.string.search_colleague_text), mActivity.getString(R.string.search_file_from_msg_text));
                    AnalyticsUtils.trackOpen("search_result_open", values);
                } else if (searchParam.isFromCollectSearch()) {
                    values.put(mActivity.getString(R.string.search_colleague_text), mActivity.getString(R.string.search_file_from_col_text));
                    AnalyticsUtils.trackOpen("search_result_open", values);
                }
                SearchRouter.openPersonDetail(mActivity, searchInfo.person);
                AnalyticsUtils.trackSuccessClick("search_colleague_success_click", searchParam.isFromMessageSearch(), searchParam.isFromCollectSearch(), position);
            }
        }
    }

    /**
     * Shows a message with a single confirm button whose null listener just dismisses the dialog.
     * It is built on mActivity and is called from the main-thread subscriber and from the
     * BackgroundTask callbacks.
     */
    private void showExitGroupDialog(String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setMessage(content)
                .setNegativeButton(mActivity.getString(R.string.m_search_text_confirm), null);
        alert.create().show();
    }
}
