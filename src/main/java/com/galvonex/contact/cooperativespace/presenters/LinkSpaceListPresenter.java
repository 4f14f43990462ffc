/*
 * Fetches every space in one request, then filters that stored list by name on the device.
 * loadSpaces asks for page 1 with size 10000 and an empty key, keeps the result in spaceList and
 * passes it to the view. search makes no request of its own and works only on that stored list.
 * setView must be called before either method, because both use view without a null check.
 */
package com.galvonex.contact.cooperativespace.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.util.ToastUtils2;
import com.galvonex.contact.cooperativespace.request.LinkSpaceGetAllRequest;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：工作圈列表界面 Presenter
 */
public class LinkSpaceListPresenter implements LinkSpaceListContract.ListPresenter {

    private LinkSpaceListContract.ListView2 view;
    /**
     * Last successful server result; it stays null until loadSpaces succeeds, and search reads
     * nothing else.
     */
    private List<SpaceInfo> spaceList;
    private Context mContext;

    public LinkSpaceListPresenter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void setView(LinkSpaceListContract.ListView2 view) {
        this.view = view;
    }

    @Override
    public void loadSpaces() {
        LinkSpaceGetAllRequest request = new LinkSpaceGetAllRequest(new Response.ResponseCallback<List<SpaceInfo>>() {
            @Override
            protected void onSuccess(List<SpaceInfo> result) {
                spaceList = result;
                view.showSpaces(spaceList, false);
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showToast(mContext, e.getErrorMessage());
            }
        });
        request.setKey("");
        request.setPage(1);
        request.setSize(10000);
        NetworkManager.getInstance().send(request);
    }

    @Override
    public void search(String s) {
        List<SpaceInfo> searchList = null;
        boolean isSearch = false;
        // When nothing is loaded yet, the view receives null with isSearch false, whatever the key
        // is.
        if (spaceList == null || spaceList.isEmpty()) {
            searchList = null;
        } else {
            if (TextUtils.isEmpty(s)) {
                // An empty key shows the stored list itself rather than a copy, flagged as not a
                // search.
                searchList = spaceList;
                isSearch = false;
            } else {
                searchList = new ArrayList<>();
                isSearch = true;
                for (int i = 0; i < spaceList.size(); i++) {
                    SpaceInfo space = spaceList.get(i);
                    if (TextUtils.isEmpty(space.getSpaceName()))
                        continue;
                    // The match is a case-sensitive substring test: key "Ab" keeps "Lab" but not
                    // "lab". Spaces with empty names never match.
                    if (space.getSpaceName().contains(s)) {
                        searchList.add(space);
                    }
                }
            }
        }
        view.showSpaces(searchList, isSearch);
    }
}
