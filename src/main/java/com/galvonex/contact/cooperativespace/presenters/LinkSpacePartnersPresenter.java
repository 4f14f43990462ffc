/*
 * Loads one page of partners for a space and drives the view's states from the result.
 * loadPartners shows the loading state for later pages, then sends the space, key, page and size.
 * On success it passes the page to showPartners with a flag that tells whether it is the first
 * page. The presenter does not compute loadMoreEnabled or hasMore; it hands them straight back to
 * the view.
 */
package com.galvonex.contact.cooperativespace.presenters;

import android.content.Context;

import com.melvenix.android.util.ToastUtils2;
import com.galvonex.contact.cooperativespace.request.LinkSpaceGetPartnersRequest;
import com.galvonex.contact.domain.PartnerInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

/**
 * Description：工作圈合作伙伴列表 presenter
 */
public class LinkSpacePartnersPresenter implements LinkSpacePartnersContract.PartnersPresenter {

    private LinkSpacePartnersContract.PartnersView view;
    private Context mContext;

    public LinkSpacePartnersPresenter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public void setView(LinkSpacePartnersContract.PartnersView view) {
        this.view = view;
    }

    @Override
    public void loadPartners(String spaceId, String key, int page, int size, boolean loadMoreEnabled, boolean hasMore) {
        // Page 1 skips showLoading, so only the later pages show the loading state.
        if (page != 1) {
            view.showLoading();
        }
        LinkSpaceGetPartnersRequest request = new LinkSpaceGetPartnersRequest(new Response.ResponseCallback<List<PartnerInfo>>() {
            @Override
            protected void onSuccess(List<PartnerInfo> result) {
                boolean firstPage = true;
                if (page > 1) {
                    firstPage = false;
                } else {
                    firstPage = true;
                }
                // An empty or null page still goes to showPartners before showEmpty, and
                // updateListState is not called in that case.
                if (result == null || result.isEmpty()) {
                    view.showPartners(result, hasMore, firstPage);
                    view.showEmpty();
                } else {
                    view.updateListState(loadMoreEnabled,true);
                    view.showPartners(result, hasMore, firstPage);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(mContext, e.getErrorMessage());
                // On failure the view is told the request failed, with the caller's
                // loadMoreEnabled value passed back unchanged.
                view.updateListState(loadMoreEnabled,false);
            }
        });
        request.setSpaceId(spaceId);
        request.setKey(key);
        request.setPage(page);
        request.setSize(size);
        NetworkManager.getInstance().send(request);
    }
}
