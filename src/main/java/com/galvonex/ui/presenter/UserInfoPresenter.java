/*
 * Loads a person's card and feeds the parts of it to an XtUserInfoView. showStatus is the entry
 * point: it fetches the person on a background task, keeps the first returned PersonInfo and its
 * derived PersonDetail in fields and caches the detail. Back on the callback it fans out into
 * loads on a colleague model (contacts, org info, leaders, medals, blacklist) or an
 * external-person model (remarks, extra items, accept detail). Both models report back through the
 * listener methods here, which pass each result to the view and mostly call showXtEmpty. bindView
 * has to be called before any load, since every result path writes to view. Work-status events
 * refresh only the card that is currently shown.
 */
package com.galvonex.ui.presenter;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.event.StatusChangeEvent;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.ExtPersonListResponse;
import com.dornemex.eas.eclite.message.openserver.GetExtPersonsByExtIdsRequest2;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByIdsRequest;
import com.dornemex.eas.eclite.message.openserver.PersonListResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.contact.domain.BlackListSetInfo;
import com.galvonex.contact.request.CheckNetworkHideTypeRequest;
import com.galvonex.contact.status.StatusManager;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;
import com.galvonex.contact.xtuserinfo.model.PersonCardInfo;
import com.galvonex.contact.xtuserinfo.model.PersonInfoHolder;
import com.galvonex.contact.xtuserinfo.model.UserInfoItem;
import com.galvonex.contact.xtuserinfo.model.UserMessage;
import com.galvonex.contact2.MedalInfo;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.contract.PersonCardContract;
import com.galvonex.ui.model.XTUserInfoColleagueModel;
import com.galvonex.ui.model.XTUserInfoExtPersonModel;
import com.galvonex.ui.view2.XtUserInfoView;
import com.galvonex.utils.EventReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserInfoPresenter implements PersonCardContract, XTUserInfoColleagueModel.ColleagueModelListener, XTUserInfoExtPersonModel.ExtPersonCallback {
    /**
     * Built by bindDetail for external persons and handed to view.onTagsLoaded.
     */
    private PersonInfoHolder personModel;
    private FragmentActivity activity;
    /**
     * Passed to buildDetailItems when an external person's detail items are built.
     */
    private boolean canEdit;

    private XtUserInfoView view;
    private XTUserInfoColleagueModel colleagueModel;
    private XTUserInfoExtPersonModel extPersonModel;
    //用户详情
    private PersonDetail personDetail;
    /**
     * Set together with personDetail by showStatus's background run; when the response has no
     * persons, both keep their earlier values, null on the first load.
     */
    private PersonInfo personInfo;
    /**
     * The card currently shown; onStatusChangeEvent compares against it to skip events for other
     * people and cards replaced while the database read runs.
     */
    private PersonCardInfo currentDetailModel;

    /**
     * Both models report to this presenter from construction on, but view is still null until
     * bindView.
     */
    public UserInfoPresenter(FragmentActivity activity, boolean canEdit) {
        this.activity = activity;
        colleagueModel = new XTUserInfoColleagueModel(activity);
        colleagueModel.setListener(this);
        extPersonModel = new XTUserInfoExtPersonModel(activity);
        extPersonModel.setCallback(this);
        this.canEdit = canEdit;
    }

    /**
     * A null detail becomes a blank one with gender 0 and the given id, so an external id with no
     * fetched detail still yields a holder.
     */
    private void bindDetail(String extraId, PersonDetail detail, PersonInfo personInfo) {
        personModel = new PersonInfoHolder();
        if (detail == null) {
            detail = new PersonDetail();
            detail.gender = 0;
            detail.id = extraId;
        }
        personModel.setPersonDetail(detail);
        personModel.setPersonInfo(personInfo);
        view.onTagsLoaded(personModel);
    }

    private void loadExtInfo(String wbUserId, int gender) {
        extPersonModel.loadAcceptDetail(wbUserId, gender);
    }

    /**
     * 有领导信息时加载领导和指定领导
     */
    private void updateLeaderInfo(PersonInfo personInfo, boolean isSelect) {
        if (personInfo == null) {
            return;
        }
        // Leaders load only when either leader list has entries; both loads then run with isSelect
        // false.
        if ((personInfo.assignLeaderList != null && !personInfo.assignLeaderList.isEmpty())
                || (personInfo.defaultLeaderList != null && !personInfo.defaultLeaderList.isEmpty())) {
            setFollow(personInfo, false);
            setStar(personInfo, false);
        }
    }

    private void updatePhoto(PersonInfo personInfo) {
        // The picture id is stored on the external model and passed to view.showXtError.
        extPersonModel.extraText = personInfo.picId;
        view.showXtError(extPersonModel.extraText);
    }

    private void loadWbUserInfo(String wbUserId) {
        colleagueModel.loadMedals(wbUserId);
    }

    @Override
    public void showDetail(PersonDetail detail) {
        colleagueModel.deleteFriend(detail);
    }

    @Override
    public void showCard(PersonDetail detail) {
        colleagueModel.addFriend(detail);
    }

    @Override
    public void showInfo(PersonInfo info, int state, boolean flag) {
        // A null person is ignored; state 1 or 2 selects the contact list, which onContacts routes
        // to the first or second item section.
        if (info == null) {
            return;
        }
        colleagueModel.loadLoginContacts(info, state, flag);
    }

    @Override
    public void bindInfo(PersonInfo currentPersonInfo, PersonDetail personDetail) {
        extPersonModel.moveToCrm(currentPersonInfo, personDetail);
    }

    @Override
    public void bindInfoWithFlag(PersonInfo personInfo, PersonDetail personDetail, boolean push) {
        extPersonModel.showMoreMenu(personInfo, personDetail, push);
    }

    @Override
    public void setInfoFlag(PersonInfo personInfo, boolean hideMobil) {
        if (personInfo == null) {
            return;
        }
        // The hide-type check is asynchronous; on error org info loads with the hide flag true, on
        // success with the server's value.
        CheckNetworkHideTypeRequest checkHideInfoRequest = new CheckNetworkHideTypeRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onError(NetworkException error) {
                colleagueModel.loadOrgInfo(personInfo, hideMobil, true);
            }

            @Override
            protected void onSuccess(Boolean isNetWorkHide) {
                onHideTypeLoaded(isNetWorkHide);
            }

            protected void onHideTypeLoaded(Boolean isNetWorkHide) {
                colleagueModel.loadOrgInfo(personInfo, hideMobil, isNetWorkHide);
            }
        });
        NetworkManager.getInstance().enqueue(checkHideInfoRequest);
    }

    @Override
    public void bindView(XtUserInfoView view) {
        this.view = view;
    }

    @Override
    public void showAvatar(final String id, final PersonDetail detail, final int flag, BitmapDrawable bitDrawable) {
        // For a null detail, ids ending in the external suffix get a blank holder, and any other
        // id gets an empty card with gender 0.
        if (detail == null) {
            if (!StringUtils2.isNullOrEmpty(id) && id.endsWith(AppConfig.extSuffix)) {
                bindDetail(id, detail, personInfo);
            } else {
                currentDetailModel = new PersonCardInfo();
                currentDetailModel.setGender(0);
                view.onExtraLoaded(currentDetailModel);
            }
            return;
        }
        // External persons get the tag holder instead of a PersonCardInfo, so currentDetailModel
        // is left unchanged.
        if (detail.isExtPerson()) {
            bindDetail(detail.id, detail, personInfo);
            return;
        }
        currentDetailModel = new PersonCardInfo();
        currentDetailModel.setGender(detail.gender);
        currentDetailModel.setExtPerson(detail.isExtPerson());
        // The shown name falls back to defaultPhone when the name is null or empty.
        currentDetailModel.setName(StringUtils2.isNullOrEmpty(detail.name) ? detail.defaultPhone : detail.name);
        currentDetailModel.setPhotoUrl(detail.photoUrl);
        currentDetailModel.setWorkStatus(detail.workStatus);
        // The flag becomes the card's sort index; showStatus passes 0.
        currentDetailModel.setSortIndex(flag);
        currentDetailModel.setPhoto(bitDrawable);
        currentDetailModel.setPersonDetail(detail);
        view.onExtraLoaded(currentDetailModel);
    }

    public void bindExtPerson(PersonDetail detail) {
        extPersonModel.buildDetailItems(detail, canEdit);
    }

    @Override
    public void setFollow(PersonInfo personInfo, boolean isSelect) {
        colleagueModel.loadLeaders(personInfo, isSelect);
    }

    @Override
    public void onBlackListLoaded(BlackListSetInfo isExecutive) {
        // Ignored until showStatus has stored a person; the blacklist info must be non-null.
        if (this.personInfo == null) {
            return;
        }
        view.onXtNameLoaded(personInfo.id, isExecutive.isSeniorExecutive, isExecutive.pullBlack);
        view.showXtEmpty();
    }

    @Override
    public void onAcceptMessage(UserMessage userMessage) {
        view.onHeaderLoaded(userMessage);
        // An accept message also turns the follow action on.
        view.setXtFollowEnabled(true);
        view.showXtEmpty();
    }

    @Override
    public void setStar(PersonInfo personInfo, boolean isSelect) {
        colleagueModel.loadAssignLeaders(personInfo, isSelect);
    }

    @Override
    public void onOrgItems(List<OrgInfoItem> orgInfoItems) {
        if (orgInfoItems != null) {
            view.onXtSections(orgInfoItems);
            view.showXtEmpty();
        }
    }

    @Override
    public void onMedals(List<MedalInfo> medalInfos) {
        view.setXtFollowEnabled(true);
        view.onXtApps(medalInfos);
        view.showXtEmpty();
    }

    @Override
    public void onInfoItems(List<UserInfoItem> userInfoItems) {
        view.onXtThirdItems(userInfoItems);
    }

    @Override
    public void onContactItems(List<UserInfoItem> userInfoItems) {
        view.onXtFourthItems(userInfoItems);
    }

    @Override
    public void onExtraItems(List<UserInfoItem> userInfoItems) {
        view.onXtFifthItems(userInfoItems);
    }

    @Override
    public void onLeaders(List<PersonInfo2> personInfo2s, boolean needUpdateList, boolean isEmpty) {
        view.onXtUsers(personInfo2s, needUpdateList, isEmpty);
        view.showXtEmpty();
    }

    @Override
    public void onAssignLeaders(List<PersonInfo2> personInfo2s, boolean needUpdateList, boolean isEmpty) {
        view.onXtGroups(personInfo2s, needUpdateList, isEmpty);
        view.showXtEmpty();
    }

    @Override
    public void onAcceptStatus(boolean success) {
        // The invite action is enabled only when the accept succeeded.
        view.setXtInviteEnabled(success);
    }

    public void updateExtInfo(PersonInfo personInfo) {
        extPersonModel.loadRemarks(personInfo);
    }

    public void updateExtPerm(PersonInfo personInfo) {
        extPersonModel.loadExtraItems(personInfo);
    }

    @Override
    public void onMoveResult(boolean exit) {
        // After a move, the whole card is reloaded for the current person through showStatus.
        if (this.personInfo != null && !StringUtils2.isNullOrEmpty(this.personInfo.id)) {
            showStatus(this.personInfo.id);
        }
    }

    @Override
    public void onStatusChangeEvent(StatusChangeEvent event) {
        // Only events for the person on the shown card, matched by non-empty id, trigger a
        // refresh.
        if (currentDetailModel != null &&
                currentDetailModel.getPersonDetail() != null &&
                !TextUtils.isEmpty(currentDetailModel.getPersonDetail().id) &&
                currentDetailModel.getPersonDetail().id.equals(event.personId)) {
            // The card is captured now so the database lookup and the UI update act on this card
            // even if currentDetailModel changes meanwhile.
            final PersonCardInfo shownModel = currentDetailModel;
            IMExecutors.getDbExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    // The cached detail is read on the database executor; an empty or null work
                    // status leaves the card untouched.
                    final PersonDetail queryPersonDetail = PersonCacheHelper.getInstance().getPersonDetail(shownModel.getPersonDetail().id);
                    if (queryPersonDetail != null && !TextUtils.isEmpty(queryPersonDetail.workStatusJson)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only workStatusJson is copied into the shown detail; all other
                                // fields are kept. A card replaced meanwhile is left as it is.
                                if (shownModel != currentDetailModel) {
                                    return;
                                }
                                shownModel.getPersonDetail().workStatusJson = queryPersonDetail.workStatusJson;
                                view.onExtraLoaded(shownModel);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onContacts(int state, List<UserInfoItem> userInfoItems) {
        // State 1 fills the first contact section; any other value fills the second.
        if (state == 1) {
            view.onXtFirstItems(userInfoItems);
        } else {
            view.onXtSecondItems(userInfoItems);
        }
        view.showXtEmpty();
    }

    @Override
    public void onFriendshipChanged(int state) {
        view.onXtCountLoaded(state);
    }

    @Override
    public void showStatus(String id) {
        // A null id or "XT-10000" only closes the loading dialog and loads nothing.
        if (id == null) {
            LoadingDialogHelper.getInstance().dismissLoading();
            return;
        }
        if ("XT-10000".equals(id)) {
            LoadingDialogHelper.getInstance().dismissLoading();
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            @Override
            public void onError(Object o, AbsException exception) {
                // On failure a toast is shown and both contact lists still load from the earlier
                // personInfo, which showInfo ignores when null; medals load only with a known
                // wbUserId.
                ToastUtils2.showToastWithDuration(activity, activity.getResources().getString(R.string.request_server_error), 1);
                showInfo(personInfo, 1, false);
                showInfo(personInfo, 2, false);
                view.setXtFollowEnabled(true);
                if (personDetail != null && !StringUtils2.isNullOrEmpty(personDetail.wbUserId)) {
                    loadWbUserInfo(personDetail.wbUserId);
                }
            }

            @Override
            public void onSuccess(Object o) {
                // This runs even when run returned early on an empty response, so detail and info
                // may be from an earlier load or null; showAvatar handles a null detail.
                view.onPersonDetailLoaded(personDetail, personInfo);
                showAvatar(id, personDetail, 0, null);
                if (personInfo != null) {
                    //如果是外部联系人
                    if (personInfo.isExtPerson(personInfo.id)) {
                        view.setXtRemindEnabled(false);
                        bindExtPerson(personDetail);
                        updateExtInfo(personInfo);
                        updatePhoto(personInfo);
                        updateExtPerm(personInfo);
                        if (!personDetail.isExtFriend()) {
                            loadExtInfo(personDetail.wbUserId, personDetail.gender);
                        } else {
                            view.setXtInviteEnabled(false);
                            view.setXtFollowEnabled(true);
                        }
                    } else {
                        //显示是否可以和对方创建提醒
                        if (personInfo.permission != 0) {
                            view.setXtRemindEnabled(true);
                        } else {
                            view.setXtRemindEnabled(false);
                            showInfo(personInfo, 1, false);
                            setInfoFlag(personInfo, false);
                            showInfo(personInfo, 2, false);
                            updateLeaderInfo(personInfo, false);
                            loadWbUserInfo(personInfo.wbUserId);
                            StatusManager.getInstance().requestStatusByPersonId(personInfo.id);
                        }
                        // The executive blacklist loads only when the feature flag is on; it
                        // defaults to false.
                        if (FeatureConfigsManager.getInstance().getBoolean("executiveBlacklist", false)) {
                            loadExecutiveBlacklist(personInfo.id);
                        }
                        view.setXtFollowEnabled(true);
                        view.setXtInviteEnabled(false);
                    }
                } else {
                    view.setXtRemindEnabled(false);
                    view.setXtFollowEnabled(true);
                }
                view.showXtEmpty();
            }

            @Override
            public void run(Object o) throws AbsException {
                // The single id is sent as a JSON array string, e.g. id "abc" becomes ["abc"].
                List<String> ids = new ArrayList<String>();
                ids.add(id);
                JSONArray array = new JSONArray(ids);
                //个人信息 请求
                NetRequest request = null;
                PersonListResponse response = null;
                // The id suffix picks the request: external ids use the external-person request
                // with getCrm set, others the by-id request.
                if (id.endsWith(AppConfig.extSuffix)) {
                    request = new GetExtPersonsByExtIdsRequest2();
                    response = new ExtPersonListResponse();
                    GetExtPersonsByExtIdsRequest2 extRequest = (GetExtPersonsByExtIdsRequest2) request;
                    extRequest.extids = array.toString();
                    extRequest.getCrm = true;
                } else {
                    // The analytics event is tracked only for non-external ids.
                    AnalyticsUtils.trackEvent("contact_memcard");

                    request = new GetPersonsByIdsRequest();
                    response = new PersonListResponse();
                    GetPersonsByIdsRequest personsByIdsRequest = (GetPersonsByIdsRequest) request;
                    personsByIdsRequest.ids = array.toString();
                }
                NetRequestSender.send(request, response);
                // An empty or null list returns without touching personInfo or personDetail.
                if (response.personInfos == null || response.personInfos.isEmpty()) {
                    return;
                }
                // Only the first person of the response is used.
                personInfo = response.personInfos.get(0);
                if (personInfo == null) {
                    return;
                }
                // The previous personDetail is passed to parserToPerson, and the result is saved
                // to the cache with false as the second argument.
                personDetail = personInfo.parserToPerson(personDetail);
                PersonCacheHelper.getInstance().saveDetail(personDetail, false);
                EventReporter.reportEvent("exfriend_detail_open_new");
            }
        });
    }

    public void loadExecutiveBlacklist(String id) {
        // The result comes back through onBlackListLoaded, which needs personInfo to be set.
        colleagueModel.loadBlackListSetInfo(id);
    }
}
