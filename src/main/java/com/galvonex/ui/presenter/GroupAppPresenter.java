/*
 * Drives a searchable list of one group's app messages and opens the message the user picks. The
 * constructor registers this object with the view. After that, start or showEmptyState loads the
 * first page (and optionally the app-type bar) on a background task, and showMessages fetches
 * further pages or refreshes asynchronously. Both paths end in onMsgListLoaded or onLoadError,
 * which update the view's adapter, footer state and page counter. setGroupId must run before
 * showMessages, which does nothing without a group id; the view is also cast to Activity for
 * toasts and link opening.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.melvenix.android.domain.AppMsg;
import com.melvenix.android.domain.AppType;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetListAppMsgRequest;
import com.galvonex.request.GetListAppTypeRequest;
import com.galvonex.ui.contract.AppMsgSearchContract;
import com.galvonex.web.miniapp.launch.MiniAppLauncher;
import com.galvonex.web.ui.WebLauncher;

import java.util.List;

/**
 * 应用消息搜索相关方法接口实现
 */
public class GroupAppPresenter implements AppMsgSearchContract.AppMsgSearchView {

    /**
     * Target of every UI update; it is cast to Activity for toasts and openAppLink, so at runtime
     * it has to be an Activity or those casts throw ClassCastException.
     */
    private AppMsgSearchContract.AppMsgSearchPresenter view;
    /**
     * Set by setGroupId; showMessages returns early while it is null or empty, while
     * showEmptyState passes it to both requests as it stands.
     */
    private String groupId;

    public GroupAppPresenter(AppMsgSearchContract.AppMsgSearchPresenter view) {
        this.view = view;
        // Registration happens inside the constructor, so the view holds this presenter as soon as
        // construction returns.
        view.setPresenter(this);
    }

    /**
     * 打开消息中的链接
     *
     * @param activity Context上下文
     * @param link     链接
     * @param title    标题
     * @param appId    应用id
     */
    public static void openAppLink(Activity activity, String link, String title, String appId) {
        // A null or empty link opens nothing, whatever title and app id are given.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        // Without an app id the link opens as a titled web page; with one, the mini app launcher
        // is tried first and the app page opens only when it returns false.
        if (TextUtils.isEmpty(appId)) {
            WebLauncher.openUrlTitled(activity, link, title);
        } else {
            if (MiniAppLauncher.INSTANCE.gotoMiniAppFromHttpUrl(activity, appId, link)) {
                return;
            } else {
                WebLauncher.openAppPage(activity, appId, title, link);
            }
        }
    }

    /**
     * 设置当前分组id
     *
     * @param groupId id
     */
    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 打开选中的应用消息
     *
     * @param appMessage 选中的应用消息
     */
    @Override
    public void showSearchResults(AppMsg appMessage) {
        // The message must be non-null; its URL, title and app id go straight to openAppLink, so a
        // message with no URL is ignored there.
        openAppLink((Activity) view, appMessage.getWebpageUrl(), appMessage.getTitle(), appMessage.getAppId());
    }

    /**
     * 加载消息内容
     *
     * @param appId        应用ID
     * @param keyword      关键词
     * @param page         页码
     * @param refresh      true：刷新，false：加载更多
     * @param keepLastPage true：刷新完成后不调用 search()
     */
    @Override
    public void showMessages(final String appId, String keyword, final int page, final boolean refresh, final boolean keepLastPage) {
        // Only a null keyword stops the load; an empty keyword is still sent, as start does with
        // "".
        if (keyword == null || TextUtils.isEmpty(groupId)) {
            return;
        }

        // The callback captures refresh and keepLastPage from this call, so each response is
        // handled with the flags of the request that produced it.
        GetListAppMsgRequest request = new GetListAppMsgRequest(new Response.ResponseCallback<GetListAppMsgRequest.AppMsgListResult>() {
            @Override
            protected void onError(NetworkException e) {
                onLoadError(refresh, e);
            }

            @Override
            protected void onSuccess(GetListAppMsgRequest.AppMsgListResult appMsgListResult) {
                onResult(appMsgListResult);
            }

            protected boolean hasMore() {
                return view.hasMore();
            }

            protected void onResult(GetListAppMsgRequest.AppMsgListResult appMsgListResult) {
                // A null result is dropped here and never reaches the null branch of
                // onMsgListLoaded, so the footer keeps the state set before enqueueing.
                if (appMsgListResult == null) {
                    return;
                }
                onMsgListLoaded(refresh, appMsgListResult, keepLastPage);
            }

        });
        // 刷新则不加载更多
        if (refresh) {
            // The footer shows TheEnd during a refresh until onMsgListLoaded sets Idle or TheEnd
            // from the result's hasMore.
            view.onRefresh();
            view.setFooterState(LoadingFooter.State.TheEnd);
        } else {
            view.loadMore();
        }

        // Page size is fixed at 20; the page number comes from the caller, while showEmptyState
        // always asks for page 1.
        request.setParams(groupId, appId, keyword, 20, page);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 加载应用类型和第一页消息
     *
     * @param appId            应用ID
     * @param keyword          关键词
     * @param updateAppTypeBar true：更新应用选择bar
     */
    @Override
    public void showEmptyState(final String appId, final String keyword, final boolean updateAppTypeBar) {
        // The refreshing state is shown before any network work starts on the background task.
        view.onRefresh();
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {

            // Written by loadData on the background thread and read by handleSuccess afterwards;
            // the app-type response stays null when updateAppTypeBar is false.
            Response<List<AppType>> appTypeResponse = null;
            Response<GetListAppMsgRequest.AppMsgListResult> appMsgListResponse = null;

            @Override
            public void onError(String s, AbsException e) {
                handleError(s, e);
            }

            public void handleError(String s, AbsException e) {
                // On failure only view.search runs here; loadData has already shown the
                // message-list error toast before throwing.
                view.search();
            }

            @Override
            public void onSuccess(String s) {
                handleSuccess(s);
            }

            public void handleSuccess(String s) {

                // When the bar is refreshed, a failed app-type load clears it with
                // showResults(null) and shows its error message.
                if (updateAppTypeBar) {
                    if (appTypeResponse != null) {
                        if (appTypeResponse.isSuccess()) {
                            view.showResults(appTypeResponse.getResult());
                        } else {
                            view.showResults(null);
                            ToastUtils2.showToast((Activity) view, "" + appTypeResponse.getError().getErrorMessage());
                        }
                    }
                }

                if (appMsgListResponse != null) {
                    if (appMsgListResponse.isSuccess()) {
                        // keepLastPage is true, so onMsgListLoaded skips view.search and the
                        // single call at the end of this method does it instead.
                        onMsgListLoaded(true, appMsgListResponse.getResult(), true);
                    } else {
                        onLoadError(true, appMsgListResponse.getError());
                    }
                }
                view.search();
            }

            @Override
            public void run(String s) throws AbsException {
                loadData(s);
            }

            public void loadData(String s) throws AbsException {
                // App types are fetched first and only on request; both calls block on this
                // thread.
                if (updateAppTypeBar) {
                    GetListAppTypeRequest request = new GetListAppTypeRequest(null);
                    request.setParams(groupId);
                    appTypeResponse = NetworkManager.getInstance().performRequest(request);
                }
                GetListAppMsgRequest request = new GetListAppMsgRequest(null);
                request.setParams(groupId, appId, keyword, 20, 1);
                appMsgListResponse = NetworkManager.getInstance().performRequest(request);
                if ((appTypeResponse != null && !appTypeResponse.isSuccess()) || !appMsgListResponse.isSuccess()) {
                    ToastUtils2.showToast((Activity) view, "" + appMsgListResponse.getError().getErrorMessage());
                    // The thrown exception carries the app-type error when that request failed,
                    // otherwise the message-list error.
                    NetworkException error = appTypeResponse == null || appTypeResponse.isSuccess() ? appMsgListResponse.getError() : appTypeResponse.getError();
                    throw new AbsException(error.getErrorMessage(), error);
                }
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    public void start() {
        // An empty app id and keyword with updateAppTypeBar true loads the full first page and
        // rebuilds the app-type bar.
        showEmptyState("", "", true);
    }

    /**
     * 加载错误
     *
     * @param refresh true：刷新，false：加载更多
     * @param e       NetworkException
     */
    private void onLoadError(boolean refresh, NetworkException e) {
        // A failed refresh calls search and clears the keyword; a failed load-more only returns
        // the footer to Idle.
        if (refresh) {
            view.search();
            view.clearKeyword();
        } else {
            view.setFooterState(LoadingFooter.State.Idle);
        }
        ToastUtils2.showToast((Activity) view, "" + e.getErrorMessage());
    }

    /**
     * 消息加载完成
     *
     * @param refresh      true：刷新，false：加载更多
     * @param appMsgResult AppMsgListResult
     * @param keepLastPage true：刷新完成后不调用 search()
     */
    private void onMsgListLoaded(boolean refresh, GetListAppMsgRequest.AppMsgListResult appMsgResult, boolean keepLastPage) {
        // A null result still ends loading: search is called and the footer returns to Idle.
        if (appMsgResult == null) {
            view.search();
            view.setFooterState(LoadingFooter.State.Idle);
            return;
        }
        // Without an adapter the result is discarded and the footer state is left unchanged.
        if (view.getAdapter() == null) {
            return;
        }
        if (refresh) {
            // An empty first page clears the keyword; a non-empty one calls cancel before the list
            // is replaced.
            if (appMsgResult.messages.size() <= 0) {
                view.clearKeyword();
            } else {
                view.cancel();
            }
            view.getAdapter().setMessages(appMsgResult.messages);
            if (!keepLastPage) {
                view.search();
            }
            // After any refresh the view's page counter is reset to 0.
            view.setPage(0);
        } else {
            view.getAdapter().appendMessages(appMsgResult.messages);
        }
        // hasMore alone decides whether the footer allows another load (Idle) or shows TheEnd.
        if (appMsgResult.hasMore) {
            view.setFooterState(LoadingFooter.State.Idle);
        } else {
            view.setFooterState(LoadingFooter.State.TheEnd);
        }
    }
}
