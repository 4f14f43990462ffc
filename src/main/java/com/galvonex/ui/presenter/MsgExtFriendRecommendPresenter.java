/*
 * Decides whether the message screen shows a recommendation area. start() asks for page 1 of
 * partner recommendations when the preference allows it. A non-empty page replaces recommendList
 * and is passed to the view, while an empty page falls back to loading the device contacts in a
 * BackgroundTask. With no contacts and the contact guide not dismissed, the area is shown with the
 * guide; otherwise it is hidden.
 */
package com.galvonex.ui.presenter;

import android.content.Context;

import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ContactHelper;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.model.RecommendPartnerResult;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetRecommendPartnerRequest;
import com.galvonex.ui.view.MsgExtFriendRecommendView;

import java.util.ArrayList;
import java.util.List;

public class MsgExtFriendRecommendPresenter implements IMsgExtFriendRecommendPresenter {
    private Context context;
    /**
     * Holds only the latest non-empty page, because each success clears it first.
     */
    private List<RecommendPartnerInfo> recommendList;
    private MsgExtFriendRecommendView view;
    /**
     * Assigned in the task's run step and read in its onSuccess step.
     */
    private List<PhonePeople> phonePeopleList;

    public MsgExtFriendRecommendPresenter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void bindView(MsgExtFriendRecommendView view) {
        this.view = view;
    }

    @Override
    public void start() {
        recommendList = new ArrayList<RecommendPartnerInfo>();
        loadRecommendPartners(Me.get().getUserId(), 1);
    }

    private void loadLocalContacts() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void onSuccess(Object result) {
                // Example: zero contacts with the guide not dismissed shows the area and the
                // guide. Any contacts, or a dismissed guide, hide the area.
                if ((phonePeopleList == null || phonePeopleList.size() <= 0) && !UserPrefs.isContactGuideDismissed()) {
                    view.setRecommendVisible(true);
                    view.setContactGuideVisible(true);
                } else {
                    view.setRecommendVisible(false);
                }
            }

            // A failed contact load leaves visibility unchanged.
            @Override
            public void onFail(Object params, AbsException e) {

            }

            @Override
            public void run(Object result) throws AbsException {
                phonePeopleList = ContactHelper.getInstance(context).loadAllPeople(context);
            }
        });
    }

    public void loadRecommendPartners(String userId, int pageNo) {
        // With the preference off, no request is made and visibility stays as it is.
        if (!UserPrefs.isExtFriendRecommendEnabled()) {
            return;
        }
        GetRecommendPartnerRequest request = new GetRecommendPartnerRequest(
                new Response.ResponseCallback<RecommendPartnerResult>() {
                    @Override
                    protected void onFail(NetworkException error) {
                        // A network failure hides the area without checking contacts.
                        view.setRecommendVisible(false);
                    }

                    @Override
                    protected void onSuccess(RecommendPartnerResult result) {
                        // A null result changes nothing on the view.
                        if (result != null) {
                            if (result.getPartnerInfos() != null && result.getPartnerInfos().size() > 0) {
                                if (recommendList != null) {
                                    recommendList.clear();
                                }
                                recommendList.addAll(result.getPartnerInfos());
                                view.setRecommendVisible(true);
                                view.showRecommendList(result.getPartnerInfos());
                            } else {
                                // An empty or missing partner list leads to the contacts check
                                // instead.
                                loadLocalContacts();
                            }
                        }
                    }

                }
        );

        request.setPageNo(pageNo);
        request.setUserId(userId);
        NetworkManager.getInstance().enqueue(request);

    }
}
