/*
 * Presenter for a contact list screen that loads cached group members, syncs extra contacts,
 * supplies the index letters, runs contact-only keyword searches and handles taps, external-friend
 * requests and invites. The constructor's type picks the data source: type 3 uses DatabaseManager,
 * type 2 on a team account uses SecretPersonCacheDao, and anything else uses PersonCacheHelper.
 * Call setView, and for the cache load setGroupId and setLoadFromCache, before onCreate or
 * searchPersons, because most callbacks call view without a null check. A tap on a person with no
 * id first runs a phone-number lookup, then caches the merged result and routes it by the event's
 * type.
 */
package com.galvonex.contact.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.DeletePersonEvent;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.dao.SecretPersonCacheDao;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.view.InviteSource;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OpenServerResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.contact.view.ContactView;
import com.galvonex.contact.helper.PersonInfoQuery;
import com.galvonex.contact.helper.ExtraPersonLoader;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.search.SearchParam;
import com.galvonex.search.data.SearchDispatcher;
import com.galvonex.search.data.SearchPresenter;
import com.galvonex.search.data.SearchRequester;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.utils.PersonLoader;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class ContactListPresenter {
    /**
     * Built lazily by initSearchConfig on the first searchPersons call and stays null until then.
     */
    private SearchParam searchConfig;
    /**
     * Constructor overwrites this default; 3 selects DatabaseManager, 2 with a team account
     * selects SecretPersonCacheDao, and other values select PersonCacheHelper (flag true only for
     * 1).
     */
    private int type = 2;
    private String groupId;
    /**
     * Gates the cache read in loadCachedMembers, so it has to be set before onCreate for
     * cachedMembers to be filled.
     */
    private boolean loadFromCache = false;
    private boolean showAllMembers = false;
    /**
     * Written by the background cache load and read by isMember; while it is null, isMember
     * returns false.
     */
    List<PersonDetail> cachedMembers = null;
    private List<PersonDetail> persons;

    ContactView view;
    //对searchview的操作要在主线程中
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 3) {
                if (view != null) {
                    view.onLoadingChanged(true);
                }
            }
        }
    };
    private SearchPresenter searchExecutor;
    Context context;
    /**
     * Converts search hits to PersonDetail, skipping hits whose person is null; e.g. three hits
     * where the second has no person give a list of two.
     */
    private SearchDispatcher.SearchCallback searchCallback = new SearchDispatcher.SearchCallback() {
        @Override
        public void onResult(String keyword, int pageIndex, List<SearchInfo> searchInfo, boolean cache, boolean isLast) {
            if (searchInfo != null) {
                List<PersonDetail> list = new ArrayList<>();
                PersonDetail p;
                for (int i = 0; i < searchInfo.size(); i++) {
                    p = searchInfo.get(i).person;
                    if (null != p) {
                        list.add(p);
                    }
                }
                view.updatePersons(list, false);
            }
        }

        @Override
        public void onError(int errCode, String error) {
        }
    };

    public ContactListPresenter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Reads the group's persons for groupId only when loadFromCache is set, and reports them only
     * when the read produced a non-null list.
     */
    private void loadCachedMembers() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void run(Object param) throws AbsException {
                if (loadFromCache) {
                    cachedMembers = Cache.getGroupPersons(groupId);
                }
            }

            @Override
            public void onSuccess(Object param) {
                if (cachedMembers != null) {
                    view.onPersonsLoaded(cachedMembers);
                }
            }

            @Override
            public void onError(Object param, AbsException exception) {
            }
        });
    }

    /**
     * Refreshes extra contacts in the background; the loading indicator is turned on only when the
     * local store for this type is empty, and it is turned off on success and on error alike.
     */
    private void syncContacts() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void run(Object param) throws AbsException {
                if (isLocalDataEmpty()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                String data = UserPrefs.getContactExtFriendUpdateTime();
                // isEmpty is true for both null and "", so a missing stored update time becomes ""
                // and a stored one is passed through as the incremental start point.
                if (TextUtils.isEmpty(data)) {
                    ExtraPersonLoader.getInstance().loadExtraPersons("");
                } else {
                    ExtraPersonLoader.getInstance().loadExtraPersons(data);
                }
            }

            @Override
            public void onSuccess(Object param) {
                view.onLoadComplete();
                view.onLoadingChanged(false);
            }

            @Override
            public void onError(Object param, AbsException exception) {
                // On failure the exception's message is toasted before the same completion calls
                // as the success path.
                ToastUtils2.showToast(context, exception.getMsg());
                view.onLoadComplete();
                view.onLoadingChanged(false);
            }
        });
    }

    public void setView(ContactView view) {
        this.view = view;
    }

    /**
     * Same lookup as a tap, but the caller supplies the openId and oid values.
     */
    public void findPerson(String openId, String oid, DeletePersonEvent event) {
        lookupPerson(openId, oid, event);
    }

    /**
     * Relies on PersonDetail equality through List.contains, and returns false when either
     * argument is null.
     */
    public boolean containsPerson(PersonDetail person, List<PersonDetail> persons) {
        return person != null && persons != null && persons.contains(person);
    }

    /**
     * Computes the sort-letter string in a background task from the store selected by type, then
     * hands it to the view, with "" replacing null or empty.
     */
    public void loadMemberIds() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            String letter;

            @Override
            public void run(Object param) throws AbsException {
                if (type == 3) {
                    letter = DatabaseManager.getInstance().getSortLetters();
                } else {
                    // The team-account check only applies to type 2; type 1 reads
                    // PersonCacheHelper with true, and any other type reads it with false.
                    if (TeamPrefs.isTeamAccount() && type == 2) {
                        letter = SecretPersonCacheDao.getInstance().getSortLetters();
                    } else {
                        letter = type == 1 ? PersonCacheHelper.getInstance().getSortLetters(true) : PersonCacheHelper.getInstance().getSortLetters(false);
                    }
                }
            }

            @Override
            public void onSuccess(Object param) {
                view.onSearchTextChanged(!TextUtils.isEmpty(letter) ? letter : "");
            }

            @Override
            public void onError(Object param, AbsException exception) {
                Logger.d("outsidefriendAcivity error==", exception.getMessage());
            }
        });

    }

    /**
     * A person without an id has to be fetched by phone before it can be shown; one with an id is
     * shown directly.
     */
    public void onPersonClick(DeletePersonEvent event) {
        if (event == null || event.personDetail == null) {
            return;
        }
        if (TextUtils.isEmpty(event.personDetail.id)) {
            lookupPerson("TEL", "TXLSHOUQUAN", event);
        } else {
            showPersonDetail(event.personDetail);
        }
    }

    private void showPersonDetail(PersonDetail person) {
    }

    /**
     * Queries person info with defaultPhone passed as both arguments. It takes only the first
     * result, merges it into the event's detail, caches and stores it, then acts on
     * event.getType(): 1 shows it, 2 stores it in the event and checks permission, 3 opens the
     * info activity, and other types do nothing.
     */
    private void lookupPerson(String openId, String oId, DeletePersonEvent event) {
        if (event == null || event.getPersonDetail() == null) {
            return;
        }
        PersonInfoQuery query = new PersonInfoQuery(context, openId, oId, new PersonInfoQuery.ResultCallback() {

            @Override
            public void onPersonInfos(List<PersonInfo> persons) {
                // No result ends the lookup silently, with nothing saved and no screen opened.
                if (persons == null || persons.isEmpty()) {
                    return;
                }
                PersonDetail p = event.getPersonDetail();
                PersonInfo info = persons.get(0);
                PersonDetail parse = info.parserToPerson(p);
                // Copies these three fields back from the event's detail so the saved record keeps
                // the locally held contact name, its pinyin and its status.
                parse.contactName = event.getPersonDetail().contactName;
                parse.contactNamePY = event.getPersonDetail().contactNamePY;
                parse.contactUserStatus = event.getPersonDetail().contactUserStatus;
                // true writes the merged person to both the cache and the database.
                savePerson(parse, true);
                switch (event.getType()) {
                    case 1:
                        showPersonDetail(parse);
                        break;
                    case 2:
                        event.setPersonDetail(parse);
                        checkExtPersonPermission(event);
                        break;
                    case 3:
                        ActivityIntentTools.openPersonInfoActivity((Activity) context, parse);
                        break;
                    default:
                        break;
                }
            }
        });
        query.query(event.getPersonDetail().defaultPhone, event.getPersonDetail().defaultPhone);
    }

    /**
     * Shows a loading dialog, then loads the person by id. The person info opens directly only
     * when the loaded person is non-null and is either not external or already an external friend.
     * A null result or a failed load goes on to requestAddExtFriend, whose callbacks dismiss the
     * dialog.
     */
    private void checkExtPersonPermission(final DeletePersonEvent event) {
        LoadingDialogHelper.getInstance().showLoading(context, "");
        PersonDetail person = event.personDetail;
        new PersonLoader(context, person.id, null, new PersonLoader.PersonLoadCallback() {

            @Override
            public void onLoaded(PersonDetail person, String message) {
                if (person != null && (!person.isExtPerson() || person.isExtFriend())) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    ActivityIntentTools.openPersonInfo((Activity) context, person);
                } else {
                    requestAddExtFriend(event.personDetail);
                }
            }

            @Override
            public void onFailed(PersonDetail person) {
                requestAddExtFriend(event.personDetail);
            }
        }).loadPerson();
    }

    /**
     * context is cast to Activity, so callers must pass an Activity; only the right button has a
     * listener, and it opens the phone binding screen.
     */
    public void showBindPhoneDialog(final Context context) {
        //邀请联系人前需要先绑定手机号
        String message = context.getString(R.string.personcontactselect_bindphone);
        String title = context.getString(R.string.personcontatselect_bindphone_title);
        String btnLeft = context.getString(R.string.personcontactselect_bindphone_later);
        String btnRight = context.getString(R.string.personcontactselect_bindphone_right_now);
        DialogUtils.showConfirmDialog((Activity) context, message, title, btnLeft, null, btnRight, new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                Intent intent = new Intent(context, MobileBindInputActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only acts when type is 3; an id-less person is looked up first with "MSG" as openId, and
     * otherwise the permission check runs directly.
     */
    public void doAddExtFriends(DeletePersonEvent event) {
        if (event == null) {
            return;
        }
        if (event.personDetail == null) {
            return;
        }
        if (type != 3) {
            return;
        }
        if (TextUtils.isEmpty(event.personDetail.id)) {
            lookupPerson("MSG", "TXLSHOUQUAN", event);
        } else {
            checkExtPersonPermission(event);
        }
    }

    /**
     * Asks the server whether the person's defaultPhone account can be added. Success goes on to
     * applyExtFriend. Error code 1000 shows an error dialog, 1001 shows the apply dialog, and any
     * other code opens the person info. The loading dialog is dismissed first on every error.
     */
    private void requestAddExtFriend(PersonDetail person) {
        CanAddRequestNew request = new CanAddRequestNew(new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException error) {
                LoadingDialogHelper.getInstance().dismissLoading();
                String errorMessage = error.getErrorMessage();
                if (error.getErrorCode() == 1000) {//提示错误信息
                    // A blank server message is replaced with the default permission-error string.
                    if (StringUtils2.isBlank(errorMessage)) {
                        errorMessage = ResourceUtils.getString(R.string.contact_add_extfriend_permission_error);
                    }
                    DialogUtils.showConfirmDialog((Activity) context, ResourceUtils.getString(R.string.contact_add_extfriend_permission_error_title), errorMessage, ResourceUtils.getString(R.string.contact_iknow), null);
                } else if (error.getErrorCode() == 1001) {//提示申请
                    DialogFactory.createExtFriendApplyDialogDefaultType((Activity) context, person.id, person.defaultPhone, ResourceUtils.getString(R.string.dialog_extfriend_apply_cancel), null, ResourceUtils.getString(R.string.dialog_extfriend_apply_send), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                        }
                    }, false, false);
                } else {
                    ActivityIntentTools.openPersonInfo((Activity) context, person);
                }
            }

            @Override
            protected void onSuccess(Void response) {//直接添加
                applyExtFriend(person);
            }

        });

        request.setAccount(person.defaultPhone);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Runs the checks in order: company lock, then admin or invitation role "1", then the field's
     * contents. A valid phone number in the field invites by phone; a null field or any other text
     * opens the colleague invite screen.
     */
    public void onInviteClick(EditText f_content) {
        if (ActivityIntentTools.showIfCompanyLocked((Activity) context)) {
            return;
        }

        boolean isAdmin = com.dornemex.eas.eclite.model.Me.get().isAdmin();
        String role = CurrentUser.getInstance().getInvitation();
        if (!(isAdmin || "1".equals(role))) {
            ActivityIntentTools.showAdminMessageDialog((android.app.Activity) context);
            return;
        }
        if ((f_content != null) && (ImageCaptureUtil.isValidPhoneNumber(f_content.getText().toString()))) {
            openInviteByPhone(f_content);
        } else {
            ActivityIntentTools.openInviteColleague((Activity) context, InviteSource.CONTACT);
        }
    }

    /**
     * The current user must have a bound phone before inviting by phone; without one, the bind
     * dialog is shown instead of the invite screen.
     */
    private void openInviteByPhone(EditText f_content) {
        String phone = UserPrefs.getBindPhone();
        String approvalId = CurrentUser.getInstance().getInviteApprove();
        if (TextUtils.isEmpty(phone)) {
            showBindPhoneDialog(context);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, InvitesPhoneNumberActivity.class);
            intent.putExtra("key_isinvitation_approve", approvalId);
            if (f_content != null) {
                intent.putExtra("extra_f_content", f_content.getText().toString());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Sends an invitation for this single openId. On success it dismisses the loading dialog,
     * opens the returned URL, sets extstatus to 1 and saves to the cache only. On failure it
     * toasts the server error, or a default string when that error is blank.
     */
    private void applyExtFriend(final PersonDetail person) {
        ArrayList<String> openIds = new ArrayList<String>(1);
        openIds.add(person.id);
        AccountCheck.inviteMembersFrom((Activity) context, null, openIds,
                null, new NetCallback() {
                    public void onResponse(NetResponse netResponse) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        if (netResponse.isSuccess()) {
                            OpenServerResponse response = (OpenServerResponse) netResponse;
                            ActivityIntentTools.openUrl(context, response.data);
                            person.extstatus = 1;
                            savePerson(person, false);
                        } else {
                            String error = ResourceUtils.getString(R.string.contact_error_server);
                            if (!StringUtils2.isBlank(netResponse.getError())) {
                                error = netResponse.getError();
                            }
                            ToastHelper.showMessage(context, error);
                        }
                    }

                    // Casts to NetResponse and forwards to the typed overload; a response of
                    // another class would throw ClassCastException.
                    @Override
                    public void onResponse(Object netResponse) {
                        onResponse((NetResponse) netResponse);
                    }
                });
    }

    /**
     * @param persist 为 true 时同时存入本地数据库
     */
    private void savePerson(final PersonDetail person, final boolean persist) {
        // A null person is dropped before any background task is queued.
        if (person == null)
            return;
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void run(Object param) throws AbsException {
                // The cache write always happens and comes before the optional database write.
                PersonCacheHelper.getInstance().save(person);
                if (persist)
                    DatabaseManager.getInstance().save(person);
            }

            @Override
            public void onSuccess(Object param) {
            }

            @Override
            public void onError(Object param, AbsException exception) {
            }
        });
    }

    public void setLoadFromCache(boolean loadFromCache) {
        this.loadFromCache = loadFromCache;
    }

    public void setShowAllMembers(boolean showAllMembers) {
        this.showAllMembers = showAllMembers;
    }

    /**
     * Resets persons; only type 3 starts the cache load and the sync, as two separate background
     * tasks.
     */
    public void onCreate() {
        persons = new ArrayList<>();
        if (type == 3) {
            loadCachedMembers();
            syncContacts();
        }
    }

    /**
     * Configures a contacts-only person search that shows department and phone, hides groups and
     * self, and returns 50 results per page.
     */
    private void initSearchConfig() {
        searchConfig = new SearchParam();
        searchConfig.setShowGroups(false);
        searchConfig.setShowMe(false);
        searchConfig.setShowGroups(false);
        searchConfig.setSearchPerson(true);
        searchConfig.setShowDepartment(true);
        searchConfig.setShowPhone(true);
        searchConfig.setPageSize(50);
        searchConfig.setOnlyContacts(true);
    }

    /**
     * The config is built once and reused by all later searches.
     */
    public void searchPersons(String keyword) {
        if (searchConfig == null) {
            initSearchConfig();
        }
        doSearch(keyword);
    }

    private void doSearch(String keyword) {
        // The requester is created once with the config and callback and then reused, while
        // bindView is called before every search.
        if (searchExecutor == null) {
            searchExecutor = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_CONTACT, searchCallback);
        }
        searchExecutor.bindView();
        SearchRequest request = new SearchRequest();
        request.keyword = keyword;
        request.pageSize = searchConfig.getPageSize();
        //只显示本部门时加上该参数
        if (searchConfig.isOnlyShowMyDepartment()) {
            request.putParam("limitType", "department");
        }
        searchExecutor.search(request);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Membership is checked only against cachedMembers, so it is false until the cache load has
     * produced a non-empty list.
     */
    public boolean isMember(PersonDetail person) {
        if (person != null && cachedMembers != null && !cachedMembers.isEmpty()) {
            return cachedMembers.contains(person);
        }
        return false;
    }

    /**
     * Counts rows for type 3 or for type 2 on a team account; any other case leaves size at 0 and
     * reports empty, e.g. type 1 always returns true.
     */
    private boolean isLocalDataEmpty() {
        long size = 0;
        if (type == 3) {
            size = DatabaseManager.getInstance().getCount();
        } else if (TeamPrefs.isTeamAccount() && type == 2) {
            size = SecretPersonCacheDao.getInstance().getCount();
        }
        return size <= 0;
    }
}
