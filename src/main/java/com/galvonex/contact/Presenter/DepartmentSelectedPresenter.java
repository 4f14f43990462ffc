/*
 * Fetches organization lists over the network for an organization picker and hands them to a
 * listener registered through setView, which must be set before any response arrives because every
 * callback calls it without a null check. showResult looks up organizations by id and reports only
 * non-empty results. showToast loads the list for one organization id and remembers that id, and
 * showError searches by name or, with an empty key, repeats showToast for the remembered id. Every
 * request carries the user's open_eid and the mode from setMode, and any failure shows the network
 * error message as a toast.
 */
package com.galvonex.contact.Presenter;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.contact.request.GetOrgByOrgNameRequest;
import com.galvonex.contact.request.GetOrgByOrgidRequestNew;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

public class DepartmentSelectedPresenter implements OrgSelectContract.OrgSelectView {
    /**
     * Id last passed to showToast, reused by showError when the search key is empty; it stays the
     * empty string until showToast first runs.
     */
    private String currentOrgId = "";
    private OrgSelectContract.OrgSelectListener listener;
    /**
     * Mode copied into every request through setType; it is 0 until setMode is called.
     */
    private int type = 0;
    private Context mContext;

    public DepartmentSelectedPresenter(Context context) {
        mContext = context;
    }


    @Override
    public void showResult(String orgIds, final boolean showAllSearch) {
        GetOrgByOrgidRequestNew getOrgByOrgid = new GetOrgByOrgidRequestNew(new Response.ResponseCallback<List<OrgInfo>>() {
            @Override
            protected void onSuccess(List<OrgInfo> data) {
                handleSearchResult(data);
            }

            @Override
            protected void onFail(NetworkException exception) {
                ToastUtils.showToastText(mContext, exception.getErrorMessage());
            }

            protected void handleSearchResult(List<OrgInfo> orgInfoList) {
                // A null or empty result reaches the listener only as onLoadComplete(true), and
                // only when showAllSearch is set; otherwise nothing is reported. Non-empty results
                // go out with the flag true, unlike name searches in showError, which pass false.
                if (orgInfoList != null && !orgInfoList.isEmpty()) {
                    listener.onSearchResult(orgInfoList, true);
                } else {
                    if (showAllSearch) {
                        listener.onLoadComplete(true);
                    }
                }
            }
        });

        getOrgByOrgid.setOrgId(orgIds);
        getOrgByOrgid.seteId(Me.get().open_eid);
        getOrgByOrgid.setType(type);
        NetworkManager.getInstance().enqueue(getOrgByOrgid);
    }

    @Override
    public void setView(OrgSelectContract.OrgSelectListener loadMoreListener) {
        listener = loadMoreListener;
    }

    @Override
    public void setMode(int type) {
        this.type = type;
    }

    @Override
    public boolean isSameOrgList(List<OrgInfo> dataList, List<OrgInfo> sourceList) {
        // True only when both lists are non-null, dataList is no longer than sourceList, and every
        // dataList element is found in sourceList by equals. For example, data [A, B] against
        // source [A, B, C] gives true, while data [A, A, A, A] against the same source gives false
        // on size alone, although containsAll holds.
        return dataList != null && sourceList != null
                && dataList.size() <= sourceList.size() && sourceList.containsAll(dataList);
    }

    @Override
    public void showError(String searchKey) {
        if (TextUtils.isEmpty(searchKey)) {
            // 没有搜索关键字时重新加载当前组织
            showToast(currentOrgId);
        } else {
            //根据搜索名字获得所有组织
            GetOrgByOrgNameRequest getOrgByOrgName = new GetOrgByOrgNameRequest(new Response.ResponseCallback<List<OrgInfo>>() {
                @Override
                protected void onSuccess(List<OrgInfo> data) {
                    handleNameSearchResult(data);
                }

                @Override
                protected void onFail(NetworkException exception) {
                    ToastUtils.showToastText(mContext, exception.getErrorMessage());
                }

                protected void handleNameSearchResult(List<OrgInfo> orgInfoList) {
                    // Name search results are forwarded as received, including null or empty
                    // lists, with the flag false.
                    listener.onSearchResult(orgInfoList, false);
                }
            });
            getOrgByOrgName.seteId(Me.get().open_eid);
            getOrgByOrgName.setOrgName(searchKey);
            getOrgByOrgName.setType(type);
            NetworkManager.getInstance().enqueue(getOrgByOrgName);
        }
    }


    // 根据组织id加载组织列表
    @Override
    public void showToast(String orgId) {
        // Recorded before the request is sent, so a later empty-key showError reloads this id even
        // if this request fails.
        currentOrgId = orgId;
        GetOrgByOrgidRequestNew getOrgByOrgid = new GetOrgByOrgidRequestNew(new Response.ResponseCallback<List<OrgInfo>>() {
            @Override
            protected void onSuccess(List<OrgInfo> data) {
                handleOrgListResult(data);
            }

            @Override
            protected void onFail(NetworkException exception) {
                ToastUtils.showToastText(mContext, exception.getErrorMessage());
            }


            protected void handleOrgListResult(List<OrgInfo> orgInfoList) {
                listener.onOrgsLoaded(orgInfoList);
            }
        });

        getOrgByOrgid.setOrgId(orgId);
        getOrgByOrgid.seteId(Me.get().open_eid);
        getOrgByOrgid.setType(type);
        NetworkManager.getInstance().enqueue(getOrgByOrgid);
    }
}
