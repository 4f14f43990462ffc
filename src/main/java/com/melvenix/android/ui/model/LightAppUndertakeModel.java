/*
 * Fetches which undertaker handles an action for an app, and the URL for an undertaker, then
 * reports each result to listeners. Both methods send a NetClient request. An OK response is cast
 * to its matching response type and its data is sent with SUCCESS; otherwise FAIL is sent with
 * nothing. dispatchEvent unpacks that data for LightAppUndertakeListener, and listeners are held
 * through WeakRefModel.
 */
package com.melvenix.android.ui.model;

import android.os.Message;

import com.dornemex.eas.eclite.message.openapi.operation.GetActionUnderTakersRequest;
import com.dornemex.eas.eclite.message.openapi.operation.GetActionUnderTakerResponse;
import com.dornemex.eas.eclite.message.openapi.operation.GetUnderTakerUrlRequest;
import com.dornemex.eas.eclite.message.openapi.operation.GetUnderTakerUrlResponse;
import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

public class LightAppUndertakeModel extends WeakRefModel<LightAppUndertakeModel.LightAppUndertakeListener, LightAppUndertakeModel.UpdateType> {
    /**
     * The action event carries one GetActionUnderTakerParams. The URL event carries the URL and
     * then the extras string, matching onGetUndertakeUrlSuccess(url, extra).
     */
    @Override
    protected void dispatchEvent(LightAppUndertakeListener listener, UpdateType message, Object... params) {
        switch (message) {
            case GET_ACTION_UNDERTAKE_SUCCESS:
                listener.onGetActionUndertakeSuccess((GetActionUnderTakerParams) params[0]);
                break;
            case GET_ACTION_UNDERTAKE_FAIL:
                listener.onGetActionUndertakeFail();
                break;
            case GET_UNDERTAKE_URL_SUCCESS:
                listener.onGetUndertakeUrlSuccess((String) params[0], (String) params[1]);
                break;
            case GET_UNDERTAKE_URL_FAIL:
                listener.onGetUndertakeUrlFail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {

    }

    /**
     * action, eid and appid are put into the request unchanged. The params object from an OK
     * response is passed on as it is, and a refused response sends GET_ACTION_UNDERTAKE_FAIL with
     * no details.
     */
    public void getActionUndertaker(String action, String eid, String appid) {
        GetActionUnderTakersRequest request = new GetActionUnderTakersRequest();
        request.setAction(action);
        request.setEid(eid);
        request.setAppId(appid);
        NetClient.send(request, new GetActionUnderTakerResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    GetActionUnderTakerResponse actionResponse = (GetActionUnderTakerResponse) response;
                    notifyListeners(UpdateType.GET_ACTION_UNDERTAKE_SUCCESS, actionResponse.getParams());
                } else {
                    notifyListeners(UpdateType.GET_ACTION_UNDERTAKE_FAIL);
                }
            }
        });
    }

    /**
     * id, sn and extras are sent unchanged. An OK response passes on the URL and then the extras
     * returned by the server, while a refused one sends GET_UNDERTAKE_URL_FAIL without the
     * server's error.
     */
    public void getUndertakeUrl(String id, String sn, String extras) {
        GetUnderTakerUrlRequest request = new GetUnderTakerUrlRequest();
        request.setId(id);
        request.setSn(sn);
        request.setExtras(extras);
        NetClient.send(request, new GetUnderTakerUrlResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    GetUnderTakerUrlResponse undertakerUrlResponse = (GetUnderTakerUrlResponse) response;
                    notifyListeners(UpdateType.GET_UNDERTAKE_URL_SUCCESS, undertakerUrlResponse.getUrl(), undertakerUrlResponse.getExtras());
                } else {
                    notifyListeners(UpdateType.GET_UNDERTAKE_URL_FAIL);
                }
            }
        });
    }

    /**
     * The two fail callbacks take no arguments, so a listener learns that a request failed but not
     * why.
     */
    public interface LightAppUndertakeListener {
        void onGetActionUndertakeSuccess(GetActionUnderTakerParams params);

        void onGetActionUndertakeFail();

        void onGetUndertakeUrlFail();

        void onGetUndertakeUrlSuccess(String url, String extra);
    }

    public enum UpdateType {
        GET_ACTION_UNDERTAKE_SUCCESS,
        GET_ACTION_UNDERTAKE_FAIL,
        GET_UNDERTAKE_URL_SUCCESS,
        GET_UNDERTAKE_URL_FAIL
    }
}
