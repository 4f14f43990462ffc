/*
 * Connects the search view to GroupSearchManager. search shows loading, records the keyword and
 * forwards the params with the callback made in onStart. That callback sends errors to showError,
 * a non-empty infoList to showResults and anything else to showEmpty, each tagged with the
 * constructor's requestTag. Calls must go setView, then onStart, then search; onStop nulls both
 * the callback and the keyword.
 */
package com.galvonex.search.ingroup.presenter;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.ingroup.model.GroupSearchManager;

import org.json.JSONObject;

public class InGroupSearchPresenter implements SearchInGroupCallback {
    private Response.ResponseCallback<SearchInfoResult> mListener;
    private int requestTag;
    private InGroupSearchView view;
    /**
     * volatile makes writes from search, setKeyword or onStop visible to any thread calling
     * getKeyword.
     */
    private volatile String keyword = "";

    public InGroupSearchPresenter(int requestTag) {
        this.requestTag = requestTag;
    }

    public void setView(InGroupSearchView view) {
        this.view = view;
    }

    public void search(int offset, final String key, JSONObject param) {
        view.showLoading();
        keyword = key;
        // mListener is read when this is called, so onStart must already have run.
        GroupSearchManager.getInstance().search(offset, param, mListener);
    }

    public String getKeyword() {
        return keyword;
    }

    public void onStart() {
        mListener = new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onError(NetworkException error) {
                view.showError(error.getErrorMessage(), requestTag);
            }

            @Override
            protected void onSuccess(SearchInfoResult result) {
                // A null result, a null list and an empty list all lead to showEmpty.
                if (result != null && result.infoList != null && result.infoList.size() > 0) {
                    view.showResults(result.infoList, result.hasMore, requestTag);
                } else {
                    view.showEmpty(requestTag);
                }
            }
        };
    }

    public void onStop() {
        keyword = null;
        mListener = null;
    }

    public void setKeyword(String key) {
        keyword = key;
    }
}
