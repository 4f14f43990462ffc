/*
 * Loads external friend tags for a bound ExtFriendTagView. refresh shows loading and sends a tags
 * request through NetworkManager. A non-empty list is shown and tag editing is locked; a null or
 * empty list, or a failure, unlocks editing instead. bindView must come first, because refresh
 * calls the view immediately.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetexttagsRequest;
import com.galvonex.ui.contract.DetailContract;
import com.galvonex.ui.view2.ExtFriendTagView;

import java.util.List;

public class ShowExtFriendTagsPresenter implements DetailContract {

    private ExtFriendTagView view;
    private Context context;

    public ShowExtFriendTagsPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(ExtFriendTagView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        view.startLoading();
        GetexttagsRequest request = new GetexttagsRequest(new Response.ResponseCallback() {
            protected void onTagsResult(List<ExtFriendTagInfo> list) {
                if (list != null && !list.isEmpty()) {
                    view.onExtTagsLoaded(list);
                    view.setTagEditable(false);
                } else {
                    view.setTagEditable(true);
                }
                // showTagEmpty is called on every successful reply, including the case where tags
                // were just loaded.
                view.showTagEmpty();
            }

            @Override
            protected void onSuccess(Object extFriendTagInfos) {
                // The raw cast relies on the request delivering a List of ExtFriendTagInfo.
                onTagsResult((List) extFriendTagInfos);
            }

            @Override
            protected void onFailure(NetworkException exception) {
                view.setTagEditable(true);
                view.showTagEmpty();
            }
        });
        NetworkManager.getInstance().execute(request);
    }
}
