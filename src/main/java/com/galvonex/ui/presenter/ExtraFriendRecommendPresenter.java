/*
 * Drives a recommendation screen. start() creates the recommended-partner and phone-contact lists
 * and asks for page 1 of partner recommendations, and the callback adds each page to recommendList
 * and switches view controls on or off. Row actions from the view arrive as a position or index
 * into recommendList: ignoring a row removes it after a server call, accepting a row changes its
 * status, and inviting runs a can-add check before AccountCheck sends the invite. Search text
 * filters both lists in memory and gives the matches to the view without changing the stored
 * lists. bindView and start must run before any other call, because the callbacks and filters use
 * view and the lists directly.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.ExtFriendInviteResp;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.model.RecommendPartnerResult;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AcceptExtUserRequest;
import com.galvonex.request.CanAddRequestNew;
import com.galvonex.request.GetRecommendPartnerRequest;
import com.galvonex.request.IgnoreExtUserRequest;
import com.galvonex.request.IgnorePartnersRequest;
import com.galvonex.ui.contract.PhoneContactContract;
import com.galvonex.ui.view2.RecommendView;
import com.galvonex.utils.EventReporter;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtraFriendRecommendPresenter implements PhoneContactContract {
    /**
     * Collects partner recommendations across pages. Row positions passed in from the view index
     * into this list, so a removal shifts every later position.
     */
    List<RecommendPartnerInfo> recommendList;
    private Context context;
    private RecommendView view;
    private List<PhonePeople> phonePeopleList;
    /**
     * Set through setProgress. When true, a null result in showCount also enables sync and runs
     * finishLoading before the empty view is shown.
     */
    private boolean emptyOnFailure = false;

    public ExtraFriendRecommendPresenter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void bindView(RecommendView view) {
        this.view = view;
    }

    @Override
    public void reload() {
        // Both lists are cleared before page 1 is requested again, because showCount adds to
        // recommendList instead of replacing it. start must already have created the lists.
        phonePeopleList.clear();
        recommendList.clear();
        showCount(Me.get().getUserId(), 1);
    }

    @Override
    public void updateStatus(String queryStr, boolean isLocalSearch) {
        // Recommendations are filtered on every call, and the phone list only when the search is
        // not local. For example, updateStatus("13", true) refreshes only the recommendation rows.
        filterRecommendList(queryStr);
        if (!isLocalSearch) {
            filterPhoneList(queryStr);
        }
    }

    @Override
    public void showCount(String userId, int pageNo) {
        // The section is shown before the request is sent. hideRecommendList runs once a page
        // arrives with a partner list.
        view.showRecommendList();
        GetRecommendPartnerRequest request = new GetRecommendPartnerRequest(
                new Response.ResponseCallback<RecommendPartnerResult>() {

                    @Override
                    protected void onFail(NetworkException error) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                        view.showEmptyView();
                    }

                    @Override
                    protected void onSuccess(RecommendPartnerResult result) {
                        // Drops the result when the hosting activity is finishing, so no view
                        // calls reach a closing screen.
                        if (ActivityUtils.isActivityFinishing(context)) {
                            return;
                        }
                        if (result != null) {
                            if (result.getPartnerInfos() != null && result.getPartnerInfos().size() >= 0) {
                                view.setInviteEnabled(true);
                                // Adds rather than replaces, so successive pages build one list,
                                // and the whole list goes to the view each time.
                                recommendList.addAll(result.getPartnerInfos());
                                view.onRecommendPartners(recommendList);
                                view.hideRecommendList();
                                // A page with fewer than 20 entries means no further page
                                // exists. An empty first page also hides the section and its
                                // title. Because of the early return, the dismissLoading at the
                                // end of this branch is handled inside finishLoading().
                                if (result.getPartnerInfos().size() < 20) {
                                    view.setSyncEnabled(true);
                                    finishLoading();
                                    // Example: page 1 with 0 entries disables invite and add. Page
                                    // 2 with 0 entries keeps them, because earlier pages already
                                    // filled the list.
                                    if (pageNo == 1 && result.getPartnerInfos().size() <= 0) {
                                        view.setInviteEnabled(false);
                                        view.setAddEnabled(false);
                                    }
                                    return;
                                } else {
                                    // A full page leaves paging open.
                                    view.setShareEnabled(false);
                                    // Example: 20 entries on page 1 disable share and sync, then
                                    // fall through to the dismissLoading call below.
                                    view.setSyncEnabled(false);
                                }

                            } else {
                                // Reached when the result has no partner list. Invite and add are
                                // turned off and the empty view is shown.
                                view.setInviteEnabled(false);
                                view.setAddEnabled(false);
                                view.showEmptyView();
                            }
                            LoadingDialogHelper.getInstance().dismissLoading();
                        } else {
                            // A null result is handled like an empty one, with the sync and
                            // finishLoading step added only when emptyOnFailure is set.
                            view.setInviteEnabled(false);
                            view.setAddEnabled(false);
                            if (emptyOnFailure) {
                                view.setSyncEnabled(true);
                                finishLoading();
                            }
                            LoadingDialogHelper.getInstance().dismissLoading();
                            view.showEmptyView();
                        }

                    }
                }
        );

        // The callback above reads pageNo from this call, which is how it tells first-page results
        // from later pages.
        request.setPageNo(pageNo);
        request.setUserId(userId);
        request.setType(1);
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    public void addPerson(PhonePeople people) {
        // Phone contacts skip recommendList: the can-add check runs on the contact's fixed number,
        // and the invite follows only if the check succeeds.
        checkAndInvite(people, null);
    }

    @Override
    public void setProgress(boolean progress) {
        // Only stores the flag. It takes effect the next time showCount gets a null result.
        this.emptyOnFailure = progress;
    }

    /**
     * Shared end of the last-page paths in showCount: enables remind, disables share and closes
     * the loading dialog.
     */
    private void finishLoading() {
        view.setRemindEnabled(true);
        view.setShareEnabled(false);
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void start() {
        // New lists on each start, so rows from an earlier start are dropped before page 1 is
        // fetched.
        recommendList = new ArrayList<RecommendPartnerInfo>();
        phonePeopleList = new ArrayList<PhonePeople>();
        showCount(Me.get().getUserId(), 1);
    }

    @Override
    public void showTab(int position) {
        if (recommendList == null || recommendList.isEmpty()) {
            return;
        } else {
            if (position >= 0) {
                // Positions must be below recommendList.size(). Only negative values are screened
                // out above.
                RecommendPartnerInfo partnerInfo = recommendList.get(position);
                // The kind of row decides which request is sent: contact rows go by user id and
                // phone, other rows by their two ext ids.
                if (partnerInfo.isRecommendContact()) {
                    // 忽略推荐通讯录
                    ignorePartner(position);
                } else {
                    // 忽略推荐外部联系人
                    ignoreExtUser(position, partnerInfo.getExtId(),partnerInfo.getInvitedExtId());
                }
            }
        }
    }

    @Override
    public void showTabCount(int position) {
        // 邀请成员 点击事件
        if (recommendList != null && recommendList.size() > 0) {
            // The event is reported on every click, before the can-add check, so it counts
            // attempts rather than invites that were sent.
            EventReporter.reportEvent("exfriend_recommend");
            // The phone is read now, but inviteByPhone reads the row again by position when the
            // check succeeds, so the list must not shift in between.
            checkCanAdd(recommendList.get(position).getPhone(), position);
        }
    }

    @Override
    public void showTabBadge(int index) {
        // 接受外部好友 点击事件
        if (recommendList != null && recommendList.size() > 0) {
            acceptExtUser(recommendList.get(index).getUserId(), index);
        }

    }

    private void acceptExtUser(String inviteUserId, final int index) {
        // Rows without a user id are skipped with no request and no toast.
        if (StringUtils2.isEmpty(inviteUserId)) {
            return;
        }
        AcceptExtUserRequest request = new AcceptExtUserRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException error) {
                // A failure only shows a toast, and the row status stays as it was.
                ToastUtils2.showToast(context, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void result) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                // Only the status changes. The row stays in the list with the ALREADY_ACCEPT
                // value, and the full list is drawn again.
                recommendList.get(index).setStatus(RecommendPartnerInfo.Status.ALREADY_ACCEPT.getValue());
                view.onRecommendPartners(recommendList);
                // The dialog is closed only if it is showing, because acceptExtUser does not open
                // one itself.
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }
        });
        request.setUserId(inviteUserId);
        NetworkManager.getInstance().enqueue(request);
    }

    private void checkCanAdd(final String phone, final int position) {
        CanAddRequestNew canAddRequest = new CanAddRequestNew(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException error) {
                String errorMsg = error.getErrorMessage();
                // The error code decides the feedback: 1000 shows a confirm dialog with the server
                // message or a permission-error fallback, 1001 opens the apply dialog for this
                // phone, and any other code shows a toast with the message or a generic server
                // error.
                if (error.getErrorCode() == 1000) {
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = ResourceUtils.getString(R.string.contact_add_extfriend_permission_error);
                    }
                    DialogUtils.showConfirmDialog((Activity) context, ResourceUtils.getString(R.string.contact_add_extfriend_permission_error_title),
                            errorMsg, ResourceUtils.getString(R.string.contact_iknow), null);
                } else if (error.getErrorCode() == 1001) {
                    DialogFactory.createExtFriendApplyDialogDefaultType((Activity) context, "", phone,
                            ResourceUtils.getString(R.string.dialog_extfriend_apply_cancel), null, ResourceUtils.getString(R.string.dialog_extfriend_apply_send), null, false, false);
                } else {
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = ResourceUtils.getString(R.string.request_server_error);
                    }
                    ToastHelper.showToast(context ,errorMsg);
                }
            }

            @Override
            protected void onSuccess(Void result) {
                // Only a passed check leads to the invite. Every failure ends in a dialog or a
                // toast.
                inviteByPhone(position);
            }
        });
        canAddRequest.setAccount(phone);
        NetworkManager.getInstance().enqueue(canAddRequest);
    }

    private void ignoreExtUser(final int index, final String inviterCompanyId, String inviteUserId) {
        IgnoreExtUserRequest request = new IgnoreExtUserRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException error) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                ToastUtils2.showToast(context, error.getErrorMessage());
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

            @Override
            protected void onSuccess(Void result) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                // Removing by index shifts later rows down. For example, ignoring index 2 of 5
                // makes the old index 3 the new index 2.
                recommendList.remove(index);
                view.onRecommendPartners(recommendList);
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }

            }
        });
        // The first id argument goes to setExtId and the second to setInvitedExtId, in the same
        // order as getExtId and getInvitedExtId at the caller.
        request.setExtId(inviterCompanyId);
        request.setInvitedExtId(inviteUserId);
        NetworkManager.getInstance().enqueue(request);
    }

    private void inviteByPhone(final int position) {
        // 发送邀请并走流程
        Map<String, String> mobileList = new HashMap<String, String>();
        // The invite payload is a one-entry map from the row's phone to its name.
        mobileList.put(recommendList.get(position).getPhone(), recommendList.get(position).getName());
        AccountCheck.inviteMembers((Activity) context, mobileList, null, null, new NetCallback() {
            public void onResponse(NetResponse response) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                if (response.isSuccess()) {
                    ToastUtils.showToast(context, context.getString(R.string.extfriend_recommend_have_invited), context.getResources()
                            .getString(R.string.invite_colleague_invite_havd_send));
                    // On success the row is marked as added, its status is set to 6 and the list
                    // is drawn again. The invite result is then shown from the response cast to
                    // ExtFriendInviteResp.
                    recommendList.get(position).setAdd(true);
                    recommendList.get(position).setStatus(6);
                    view.onRecommendPartners(recommendList);
                    ActivityIntentTools.showInviteResult(context, ((ExtFriendInviteResp) response).results);
                } else {
                    String errorMsg = response.getError();
                    // Same 1000/1001 split as checkCanAdd, but any other failure shows the raw
                    // error in a toast with no fallback string.
                    if (response.getErrorCode() == 1000) {
                        if (StringUtils2.isEmpty(errorMsg)) {
                            errorMsg = ResourceUtils.getString(R.string.contact_add_extfriend_permission_error);
                        }
                        DialogUtils.showConfirmDialog((Activity) context, ResourceUtils.getString(R.string.contact_add_extfriend_permission_error_title),
                                errorMsg, ResourceUtils.getString(R.string.contact_iknow), null);
                    } else if (response.getErrorCode() == 1001) {
                        DialogFactory.createExtFriendApplyDialogDefaultType((Activity) context, "", recommendList.get(position).getPhone(), ResourceUtils.getString(R.string.dialog_extfriend_apply_cancel), null, ResourceUtils.getString(R.string.dialog_extfriend_apply_send), null, false, false);
                    } else {
                        // 失败
                        ToastUtils2.showToast(context, response.getError());
                    }
                }
            }

            @Override
            public void onResult(Object o) {
                // onResult passes everything to onResponse, so the object received must be a
                // NetResponse.
                onResponse((NetResponse) o);
            }
        });
    }

    private void sendInvite(final PhonePeople people, String errText) {
        // Contacts not flagged by isNeedAddExtF are skipped, even though the can-add check has
        // already passed.
        if (!people.isNeedAddExtF()) {
            return;
        }
        Map<String, String> mobileList = new HashMap<String, String>();
        mobileList.put(people.getNumberFixed(), people.getName());
        AccountCheck.inviteMembers((Activity) context, mobileList, null, null, new NetCallback() {
            public void onResponse(NetResponse response) {
                if (response.isSuccess()) {
                    // Success sets inviteStauts to 5 on the contact object itself and hands that
                    // object back to the view.
                    people.inviteStauts = 5;
                    view.onPhonePeopleSelected(people);
                    ActivityIntentTools.showInviteResult(context, ((ExtFriendInviteResp) response).results);
                } else {
                    // Uses the contact server error string when the response has no message of its
                    // own.
                    String errorMsg = context.getString(R.string.contact_error_server);
                    if (!StringUtils2.isEmpty(response.getError())) {
                        errorMsg = response.getError();
                    }
                    ToastHelper.showToast(context,errorMsg);
                }
            }

            @Override
            public void onResult(Object o) {
                onResponse((NetResponse) o);
            }
        });
    }

    /**
     * Same can-add flow as checkCanAdd, keyed on the contact's fixed number, with sendInvite as
     * the success step.
     */
    private void checkAndInvite(final PhonePeople people, final String errText) {
        CanAddRequestNew canAddRequest = new CanAddRequestNew(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException error) {
                String errorMsg = error.getErrorMessage();
                if (error.getErrorCode() == 1000) {
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = ResourceUtils.getString(R.string.contact_add_extfriend_permission_error);
                    }
                    DialogUtils.showConfirmDialog((Activity) context, ResourceUtils.getString(R.string.contact_add_extfriend_permission_error_title),
                            errorMsg, ResourceUtils.getString(R.string.contact_iknow), null);
                } else if (error.getErrorCode() == 1001) {
                    DialogFactory.createExtFriendApplyDialogDefaultType((Activity) context, "", people.getNumberFixed(),
                            ResourceUtils.getString(R.string.dialog_extfriend_apply_cancel), null, ResourceUtils.getString(R.string.dialog_extfriend_apply_send), null, false, false);
                } else {
                    if (StringUtils2.isEmpty(errorMsg)) {
                        errorMsg = ResourceUtils.getString(R.string.request_server_error);
                    }
                    ToastHelper.showToast(context,errorMsg);
                }
            }

            @Override
            protected void onSuccess(Void result) {
                sendInvite(people, errText);
            }
        });
        canAddRequest.setAccount(people.getNumberFixed());
        NetworkManager.getInstance().enqueue(canAddRequest);
    }

    private void ignorePartner(final int index) {
        // Unlike the ext-user path, this shows a loading dialog first, and both onFail and
        // onSuccess close it.
        LoadingDialogHelper.getInstance().showLoading(context, context.getString(R.string.contact_please_wait));
        IgnorePartnersRequest request = new IgnorePartnersRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException error) {
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

            @Override
            protected void onSuccess(Void result) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                recommendList.remove(index);
                view.onRecommendPartners(recommendList);
                if (LoadingDialogHelper.getInstance().isShowing()) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }
        });
        // User id and phone are read when the call is made, before any response, so the request
        // targets the row at index at that moment.
        request.setUserId(recommendList.get(index).getUserId());
        request.setPhone(recommendList.get(index).getPhone());
        NetworkManager.getInstance().enqueue(request);
    }

    private void filterRecommendList(String key) {

        if (recommendList == null || recommendList.isEmpty()) {
            return;
        } else {
            // Pushing the full list here does not end the method. The loop below still runs, and
            // its result replaces this push.
            if (StringUtils2.isEmpty(key)) {
                view.onRecommendPartners(recommendList);
            }
            List<RecommendPartnerInfo> filterList = new ArrayList<>();
            for (int i = 0; i < recommendList.size(); i++) {
                // Null or empty names and phones become "" so contains is never called on null.
                // Matching is a case-sensitive substring test, for example key "138" matches phone
                // "13800000000".
                String nameStr = StringUtils2.isEmpty(recommendList.get(i).getName()) ? "" : recommendList.get(i).getName();
                String phoneStr = StringUtils2.isEmpty(recommendList.get(i).getPhone()) ? "" : recommendList.get(i).getPhone();

                if (nameStr.contains(key) || phoneStr.contains(key)) {
                    filterList.add(recommendList.get(i));
                }
            }
            // Only the view gets the filtered copy. recommendList keeps every row, so positions
            // the view reports later index into the full list.
            view.onRecommendPartners(filterList);
        }
    }

    private void filterPhoneList(String key) {
        // With no contacts, nothing is sent to the view.
        if (phonePeopleList == null || phonePeopleList.size() <= 0) {
            return;
        }
        if (StringUtils2.isEmpty(key)) {
            view.onPhoneFriends(phonePeopleList);
        }
        List<PhonePeople> list = new ArrayList<PhonePeople>();
        for (int i = 0; i < phonePeopleList.size(); i++) {
            String nameStr = StringUtils2.isEmpty(phonePeopleList.get(i).getName()) ? "" : phonePeopleList.get(i).getName();
            // Contacts are matched on name or on fixed number, just like the recommendation rows.
            String phoneStr = StringUtils2.isEmpty(phonePeopleList.get(i).getNumberFixed()) ? "" : phonePeopleList.get(i).getNumberFixed();
            if (nameStr.contains(key) || phoneStr.contains(key)) {
                list.add(phonePeopleList.get(i));
            }
        }
        view.onPhoneFriends(list);
    }
}
