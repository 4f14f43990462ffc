/*
 * Runs team actions through TeamOperateModel and turns its result callbacks into toasts on
 * TeamOperateView, closing the page after each quit, dissolve or set-common success. onCreate
 * creates the model and registers this as its listener, so quitTeam, dissolveTeam and
 * setCommonTeam need onCreate first, and onDestroy unregisters it. loadCreatorName does not use
 * the model: it sends a GetCreatorNameByIdRequest through NetworkManager and puts the returned
 * name, or an empty string on failure, into the view. The hand-over callbacks have empty bodies,
 * so those outcomes give no feedback.
 */
package com.melvenix.android.ui.viewmodel;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.iview.TeamOperateView;
import com.melvenix.android.ui.model.TeamOperateModel;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetCreatorNameByIdRequest;

public class TeamOperateViewModelImpl implements TeamOperateModel.TeamListener, TeamOperateViewModel {

    private TeamOperateView view;

    private TeamOperateModel teamOperateModel;

    @Override
    public void setView(TeamOperateView view) {
        this.view = view;
    }

    @Override
    public void onSetCommonTeamFail() {
        // Failures only show a toast and keep the page open.
        view.showToast(ResourceUtils.getString(R.string.me_my_company_5));
    }

    @Override
    public void onDissolveTeamSuccess() {
        view.showToast(ResourceUtils.getString(R.string.me_my_company_2));
        view.closePage();
    }

    @Override
    public void onDissolveTeamFail() {
        view.showToast(ResourceUtils.getString(R.string.me_my_company_1));
    }

    @Override
    public void onQuitTeamSuccess() {
        view.showToast(ResourceUtils.getString(R.string.me_my_company_4));
        view.closePage();
    }

    @Override
    public void onQuitTeamFail() {
        view.showToast(ResourceUtils.getString(R.string.me_my_company_3));
    }

    @Override
    public void onHandOverTeamSuccess() {

    }

    @Override
    public void onHandOverTeamFail() {

    }

    @Override
    public void onSetCommonTeamSuccess() {
        view.showToast(ResourceUtils.getString(R.string.me_my_company_6));
        view.closePage();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void loadCreatorName(String eid) {
        // An empty eid sends no request and leaves the shown name unchanged.
        if (StringUtils2.isEmpty(eid)) {
            return;
        }

        GetCreatorNameByIdRequest request = new GetCreatorNameByIdRequest(new Response.ResponseCallback() {
            @Override
            protected void onFail(NetworkException exception) {
                // On failure the name is cleared rather than left as it was.
                view.setCreatorName("");
            }

            protected void showCreatorName(String name) {
                view.setCreatorName(name);
            }

            @Override
            protected void onSuccess(Object result) {
                // The result is cast to String before being shown.
                showCreatorName((String) result);
            }

        });

        // The eid is sent as the request's userid.
        request.setUserid(eid);
        NetworkManager.getInstance().execute(request);
    }

    @Override
    public void quitTeam(String groupId) {
        teamOperateModel.quitTeam(groupId);
    }

    @Override
    public void dissolveTeam(String groupId) {
        teamOperateModel.dissolveTeam(groupId);
    }

    @Override
    public void setCommonTeam(String groupId) {
        teamOperateModel.setCommonTeam(groupId);
    }

    @Override
    public void onCreate() {
        // Must run before any team action, since those call the model directly.
        teamOperateModel = new TeamOperateModel();
        teamOperateModel.register(this);
    }

    @Override
    public void onDestroy() {
        teamOperateModel.unregister(this);
    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
