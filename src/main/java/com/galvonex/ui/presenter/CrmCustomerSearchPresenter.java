/*
 * Drives a customer search screen. A non-empty keyword runs a paged network search whose results
 * build up in customers, while loadFirstPage shows stored search history instead. Tapping a result
 * sends a follow request. If the server reports the customer as followed, the row is marked and an
 * event is posted. Otherwise the row is marked differently, and an approval-request card is sent
 * to the approver, after which a chat with them opens and the current activity finishes.
 * attachView must run first, because it sets the view and creates the history service that later
 * calls use.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.event.CustomerFollowedEvent;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.SendAck;
import com.dornemex.eas.eclite.message.SendMessageRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.galvonex.domain.CrmApproval;
import com.galvonex.domain.ContactItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ApplyFollowRequest;
import com.galvonex.request.GetCustomerByNameRequest;
import com.galvonex.search.entity.SearchHistoryItem;
import com.galvonex.search.history.SearchHistoryService;
import com.galvonex.ui.contract.SearchResultContract.SearchResultPresenter;
import com.galvonex.ui.contract.SearchResultContract.SearchResultView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrmCustomerSearchPresenter implements SearchResultPresenter {

    /**
     * Shared by the search callbacks, which append to it or replace it, and by onItemClicked,
     * whose position argument indexes into it.
     */
    private List<ContactItem> customers = new ArrayList<>();
    /**
     * Holds the id of the last search request so the next search can cancel it first and a late
     * response cannot overwrite newer results.
     */
    private String requestId = "-1";
    Context context;

    SearchResultView view;
    private SearchHistoryService searchService;
    /**
     * Written by loadFirstPage's run step and read by its success step and by loadNextPage.
     */
    private List<SearchHistoryItem> searchResults;
    /**
     * personDetail and toUserId are set by sendApplyMessage and read later by its send callback to
     * open the chat, so a second call before the first response arrives overwrites them.
     */
    private PersonDetail personDetail = null;

    private String toUserId;
    public CrmCustomerSearchPresenter(Context context) {
        this.context = context;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes, or null for a null bitmap
     * or an IOException.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        byte[] compressBt = null;
        if (bitmap != null) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                // Reading the bytes after close works because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                compressBt = os.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return compressBt;
    }

    /**
     * The intent always carries userId; header, title and defaultPhone are added only when the
     * person was resolved.
     */
    private void openChat(PersonDetail user, String personId) {
        Intent chat = new Intent();
        if (user != null) {
            chat.putExtra("header", user);
            chat.putExtra("title", user.name);
            chat.putExtra("defaultPhone", user.defaultPhone);
        }
        chat.putExtra("userId", personId);
        chat.setClass(context, ChatActivity.class);
        context.startActivity(chat);
    }

    //向审批人发送关注申请消息
    public void sendApplyMessage(CrmApproval apply) {

        // Without the message info there is no title, content or link to send, so nothing happens.
        if (apply == null || apply.getApplyMsgInfo() == null) {
            return;
        }

        String approvalOid = apply.getApprovalOid();
        toUserId = apply.getApprovalPId();
        // With no approver person id, the id is resolved through the cached person looked up by
        // oid; if that person is not cached, a toast is shown and no message is sent.
        if (StringUtils2.isEmpty(toUserId)) {
            personDetail = PersonCacheHelper.getInstance().getByOid(approvalOid);
            if (personDetail == null) {
                ToastUtils2.showToast(context, context.getString(R.string.contact_crm_customer_approval_error));
                return;
            }
            toUserId = personDetail.id;
        } else {
            personDetail = PersonCacheHelper.getInstance().getPersonDetail(
                    toUserId);
        }
        StringBuilder sb = new StringBuilder()
                .append("cloudhub://lightapp?appid=")
                .append(apply.getApplyMsgInfo().getAppId())
                .append("&urlparam=")
                .append(apply.getApplyMsgInfo().getUrlParam());
        String url = sb.toString();

        final SendAck ack = new SendAck();
        final SendMessageRequest msg = new SendMessageRequest();
        SendMessageItem item = new SendMessageItem();
        JSONObject param = new JSONObject();
        try {
            param.put("title", apply.getApplyMsgInfo().getTitle());
            param.put("appId", "");
            param.put("appName", ResourceUtils.getString(R.string.contact_crm_customer_crm));
            param.put("unreadMonitor", 1);

            // The thumbnail is a bundled drawable compressed to JPEG and Base64-encoded; an empty
            // encoding is sent as an empty string.
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_client_square);
            final String thumbData = Base64Codec.encode(compressBitmap(bitmap));

            param.put("thumbData", StringUtils2.isEmpty(thumbData) ? "" : thumbData);
            param.put("webpageUrl", url);
            param.put("content", apply.getApplyMsgInfo().getContent());
            param.put("thumbUrl", apply.getApplyMsgInfo().getLogoUrl());

            item.msgType = 7;
            item.content = apply.getApplyMsgInfo().getContent();
            item.groupId = "";
            item.toUserId = toUserId;
            // The card fields travel as a JSON string in param, alongside the plain content and
            // the recipient id.
            item.param = param.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.prepareSend(item);

        // Casting the context to Activity means this presenter must be built with an Activity. On
        // success the chat with the approver opens and the current screen closes; otherwise a
        // share-failed toast is shown.
        NetClient.send((Activity) context, msg, ack, new NetCallback() {
            @Override
            public void onResult(Object response) {
                onResponse((NetResponse) response);
            }

            public void onResponse(NetResponse response) {
                if (response.isOk()) {
                    openChat(personDetail, toUserId);
                    ((Activity) context).finish();
                } else {
                    ResourceUtils.showToast(ResourceUtils.getString(R.string.contact_share_fail));
                }
            }
        });
        ack.setSendMessageItem(item);
    }

    @Override
    public void onItemClicked(final ContactItem value, final int position) {
        // Items without an id cannot be followed, so taps on them are ignored.
        if (value == null || StringUtils2.isEmpty(value.id)) {
            return;
        }

        ApplyFollowRequest request = new ApplyFollowRequest(
                new Response.ResponseCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleFollow((CrmApproval) data);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        ToastUtils2.showToast(context, e.getErrorMessage());
                    }

                    protected void handleFollow(CrmApproval apply) {
                        if (apply == null) {
                            return;
                        }
                        if (apply.isHasFollowed()) {//关注成功
                            // The size check guards against the list shrinking, for example after
                            // a new search, between the tap and the response. The tapped row gets
                            // status 1 and the whole list is redrawn.
                            if (customers != null && customers.size() > position) {
                                customers.get(position).status = 1;
                                view.showResults(customers);
                            }
                            BusProvider.postOnMain(new CustomerFollowedEvent());
                        } else {
                            // When the follow is not yet granted, the row gets status 3 and the
                            // approver is messaged through sendApplyMessage.
                            if (customers != null && customers.size() > position) {
                                customers.get(position).status = 3;
                                view.showResults(customers);
                            }
                            sendApplyMessage(apply);
                        }
                    }
                });
        // The request identifies the enterprise, the current user's oId and the tapped customer's
        // id.
        request.setParams(Me.get().open_eid, Me.get().oId, value.id);
        NetworkManager.getInstance().execute(request);
    }

    @Override
    public void attachView(SearchResultView searchResultView) {
        // A new history service is created on each attach; loadFirstPage, loadNextPage and
        // setKeyword all use it.
        view = searchResultView;
        searchService = new SearchHistoryService();
    }

    @Override
    public void loadFirstPage() {
        // No input is passed. run queries the history into the field, then onSuccess decides what
        // to show, or onFail turns off loading.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void onSuccess(Object o) {
                showCachedResults((String) o);
            }

            public void showCachedResults(String s) {
                // Once the activity is finishing, the view is left alone so no update reaches a
                // screen that is closing.
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }

                // With no history, loading is turned off and an empty customer list is shown;
                // otherwise loading is turned on and the history entries are shown.
                if (searchResults == null || searchResults.isEmpty()) {
                    view.setLoadingEnabled(false);
                    customers.clear();
                    view.showResults(customers);
                } else {
                    view.setLoadingEnabled(true);
                    view.showSearchEntities(searchResults);
                }
            }

            @Override
            public void onFail(Object o, AbsException e) {
                handleFail((String) o, e);
            }

            public void handleFail(String s, AbsException e) {
                if (ActivityUtils.isActivityFinishing(context)) {
                    return;
                }
                view.setLoadingEnabled(false);
            }

            @Override
            public void run(Object o) throws AbsException {
                loadFromNetwork((String) o);
            }

            public void loadFromNetwork(String s) throws AbsException {
                // The result goes into the shared field for showCachedResults to read; the "1" key
                // is the same one used by clearHistory and saveHistory.
                searchResults = searchService.queryHistory(20, "1");
            }
        });
    }

    @Override
    public void loadNextPage() {
        // Despite its name, this clears the stored history for key "1" and shows an emptied
        // history list; it fetches no further page.
        searchService.clearHistory("1");
        if (searchResults != null) {
            searchResults.clear();
            view.showSearchEntities(searchResults);
        }
    }

    @Override
    public void search(final String keyword, int page, final boolean loadMore) {
        // An empty keyword sends no request; it turns loading on and hides the empty view, so the
        // history state can show again.
        if (StringUtils2.isEmpty(keyword)) {
            view.setLoadingEnabled(true);
            view.setEmptyViewVisible(false);
            return;
        }

        // Cancelling by the saved id drops any search still running before the footer switches to
        // Loading.
        NetworkManager.getInstance().cancel(requestId);
        view.setFooterState(LoadingFooter.State.Loading);
        GetCustomerByNameRequest request = new GetCustomerByNameRequest(new Response.ResponseCallback() {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResults((List<ContactItem>) data);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        view.setFooterState(LoadingFooter.State.Idle);
                        view.setEmptyViewVisible(true);
                        ToastUtils2.showToast(context, e.getErrorMessage());
                    }

                    // When loadMore is set, the page is appended, and a page whose size is not 10
                    // sets the footer to TheEnd (7 items, for example). Otherwise the list is
                    // replaced. Null data leaves the list unchanged, but the empty view still
                    // follows whether customers is empty.
                    protected void handleResults(List<ContactItem> data) {
                        view.setFooterState(LoadingFooter.State.Idle);
                        if (data != null) {
                            if (loadMore) {
                                customers.addAll(data);
                                if (data.size() != 10) {
                                    view.setFooterState(LoadingFooter.State.TheEnd);
                                }
                            } else {
                                customers.clear();
                                customers.addAll(data);
                            }

                            view.showResults(customers);
                        }
                        //空结果
                        view.setEmptyViewVisible(customers.isEmpty());
                    }
                });
        // The page size of 10 passed here must match the 10 checked in handleResults to detect the
        // last page.
        request.setParams(Me.get().open_eid, page, 10, keyword);
        // The returned id is kept so the next search can cancel this one.
        requestId = NetworkManager.getInstance().execute(request);
    }

    @Override
    public void setKeyword(final String keyword) {
        // Empty keywords are not saved. Non-empty ones are written to history under key "1" by the
        // run step, and both result callbacks do nothing.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        BackgroundTask.execute(keyword, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void onSuccess(Object o) {
                onCached((String) o);
            }

            public void onCached(String s) {
            }

            @Override
            public void onFail(Object o, AbsException e) {
                handleFail((String) o, e);
            }

            public void handleFail(String s, AbsException e) {
            }

            @Override
            public void run(Object o) throws AbsException {
                saveKeyword((String) o);
            }

            public void saveKeyword(String keyword) throws AbsException {
                searchService.saveHistory(keyword, "1");
            }
        });
    }

}
