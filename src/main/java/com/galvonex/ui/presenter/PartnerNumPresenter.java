/*
 * Asks the server for a partner count and reports it to the bound LoadingView as one of two
 * states. bindView must run before refresh, which starts loading, enqueues GetPartnerNumRequest
 * and ends with hideLoading on both the error path and the success path.
 */
package com.galvonex.ui.presenter;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetPartnerNumRequest;
import com.galvonex.ui.contract.RefreshContract;
import com.galvonex.ui.view2.LoadingView;

public class PartnerNumPresenter implements RefreshContract {

    private LoadingView view;
    /**
     * These are the two values handed to onLoadingProgress: 1 for no partners or a failed request,
     * and 2 for a positive count.
     */
    private int noPartnerState = 1;
    private int hasPartnerState = 2;


    @Override
    public void bindView(LoadingView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        LoadingView loadingView = this.view;
        loadingView.startLoading();

        GetPartnerNumRequest request = new GetPartnerNumRequest(new Response.DataCallback<Integer>() {

            @Override
            protected void onError(NetworkException e) {
                view.onLoadingProgress(noPartnerState);
                view.hideLoading();
            }

            @Override
            protected void onSuccess(Integer num) {
                // A count of 3 gives hasPartnerState (2); a count of 0 or below gives
                // noPartnerState (1).
                if (num > 0) {
                    view.onLoadingProgress(hasPartnerState);
                } else {
                    view.onLoadingProgress(noPartnerState);
                }
                view.hideLoading();
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }
}
