/*
 * Carries out group operations and broadcasts each outcome as an UpdateType to TeamListener
 * clients that are weakly registered through WeakRefModel. Hand-over, quit and dissolve go through
 * NetClient with a matching response object, and the response's isOk result chooses the success or
 * fail event. setCommonTeam goes through NetworkManager and maps that request's success and
 * failure callbacks to events. notifyListeners then calls dispatchEvent for each live client,
 * which turns the enum value into the matching TeamListener method.
 */
package com.melvenix.android.ui.model;

import android.os.Message;

import com.dornemex.eas.eclite.message.openserver.network.DissolveTeamRequest;
import com.dornemex.eas.eclite.message.openserver.network.DissolveTeamResponse;
import com.dornemex.eas.eclite.message.openserver.network.HandOverTeamRequest;
import com.dornemex.eas.eclite.message.openserver.network.HandOverTeamResponse;
import com.dornemex.eas.eclite.message.openserver.network.QuitTeamRequest;
import com.dornemex.eas.eclite.message.openserver.network.QuitTeamResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SetCommonTeamRequest;

/**
 * 群组的相关操作
 */
public class TeamOperateModel extends WeakRefModel<TeamOperateModel.TeamListener, TeamOperateModel.UpdateType> {

    /**
     * Has one success and one failure callback for each operation, and dispatchEvent is the only
     * caller shown.
     */
    public static interface TeamListener {

        public void onQuitTeamSuccess();

        public void onQuitTeamFail();

        public void onDissolveTeamSuccess();

        public void onDissolveTeamFail();

        public void onHandOverTeamSuccess();

        public void onHandOverTeamFail();

        public void onSetCommonTeamSuccess();

        public void onSetCommonTeamFail();

    }

    /**
     * Each constant maps to exactly one TeamListener method in dispatchEvent.
     */
    public static enum UpdateType {
        QUIT_TEAM_SUCCESS, QUIT_TEAM_FAIL,
        DISSOLVE_TEAM_SUCCESS, DISSOLVE_TEAM_FAIL,
        HAND_OVER_TEAM_SUCCESS, HAND_OVER_TEAM_FAIL,
        SET_COMMON_TEAM_SUCCESS, SET_COMMON_TEAM_FAIL
    }

    @Override
    protected void dispatchEvent(TeamListener client, UpdateType type, Object... data) {
        // The data arguments are not read. A null type throws NullPointerException at this switch.
        switch (type) {
            case QUIT_TEAM_SUCCESS:
                client.onQuitTeamSuccess();
                break;
            case QUIT_TEAM_FAIL:
                client.onQuitTeamFail();
                break;
            case DISSOLVE_TEAM_SUCCESS:
                client.onDissolveTeamSuccess();
                break;
            case DISSOLVE_TEAM_FAIL:
                client.onDissolveTeamFail();
                break;
            case HAND_OVER_TEAM_SUCCESS:
                client.onHandOverTeamSuccess();
                break;
            case HAND_OVER_TEAM_FAIL:
                client.onHandOverTeamFail();
                break;
            case SET_COMMON_TEAM_SUCCESS:
                client.onSetCommonTeamSuccess();
                break;
            case SET_COMMON_TEAM_FAIL:
                client.onSetCommonTeamFail();
                break;
        }
    }

    /**
     * 移交群组
     *
     * @param groupId 群组ID
     * @param eId     人员ID
     */
    public void handOverTeam(String groupId, String eId) {
        HandOverTeamRequest request = new HandOverTeamRequest();
        // The group id goes into the request's network id field, and eId names the person who
        // receives the group.
        request.setNetworkId(groupId);
        request.setHandPersonId(eId);
        // onResponse casts its argument to NetResponse, and isOk decides whether the success or
        // the fail event is sent to every live listener.
        NetClient.sendRequest(request, new HandOverTeamResponse(), new NetCallback() {

            @Override
            public void onResponse(Object obj) {
                NetResponse response = (NetResponse) obj;
                if (response.isOk()) {
                    notifyListeners(UpdateType.HAND_OVER_TEAM_SUCCESS);
                } else {
                    notifyListeners(UpdateType.HAND_OVER_TEAM_FAIL);
                }
            }

        });
    }

    /**
     * 退出群组
     *
     * @param groupId 群组ID
     */
    public void quitTeam(String groupId) {
        QuitTeamRequest request = new QuitTeamRequest();
        // As with hand-over, the group id is sent as the request's network id.
        request.setNetworkId(groupId);
        NetClient.sendRequest(request, new QuitTeamResponse(), new NetCallback() {

            @Override
            public void onResponse(Object obj) {
                NetResponse response = (NetResponse) obj;
                if (response.isOk()) {
                    notifyListeners(UpdateType.QUIT_TEAM_SUCCESS);
                } else {
                    notifyListeners(UpdateType.QUIT_TEAM_FAIL);
                }
            }

        });
    }

    /**
     * 解散群组
     *
     * @param groupId 群组ID
     */
    public void dissolveTeam(String groupId) {
        DissolveTeamRequest request = new DissolveTeamRequest();
        request.setNetworkId(groupId);
        NetClient.sendRequest(request, new DissolveTeamResponse(), new NetCallback() {

            @Override
            public void onResponse(Object obj) {
                NetResponse response = (NetResponse) obj;
                // Any response that is not ok, whatever its cause, becomes DISSOLVE_TEAM_FAIL with
                // no further detail.
                if (response.isOk()) {
                    notifyListeners(UpdateType.DISSOLVE_TEAM_SUCCESS);
                } else {
                    notifyListeners(UpdateType.DISSOLVE_TEAM_FAIL);
                }
            }

        });
    }

    /**
     * 设置共同群组
     *
     * @param personId 联系人ID
     */
    public void setCommonTeam(String personId) {
        // The callback is fixed when the request is built. Success and failure become events
        // directly, and neither the data nor the exception is read.
        SetCommonTeamRequest request = new SetCommonTeamRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object data) {
                notifyListeners(UpdateType.SET_COMMON_TEAM_SUCCESS);
            }

            @Override
            protected void onFail(NetworkException t) {
                notifyListeners(UpdateType.SET_COMMON_TEAM_FAIL);
            }
        });
        // Params are set after the callback and before sending, so the request is complete when
        // NetworkManager receives it.
        request.setParams(personId);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * This class posts no messages to mUiHandler, so the handler does no work.
     */
    @Override
    protected void handleUiMessage(Message msg) {

    }
}
