/*
 * Sends a light-app error report (error code, app id, open id, URL) through NetClient and turns
 * the outcome into a REPORT_SUCCESS or REPORT_ERROR event. reportAppError builds the request, and
 * the network callback passes the result to notifyListeners. dispatchEvent maps each event to the
 * matching ReportListener method.
 */
package com.melvenix.android.ui.model.app;

import android.os.Message;

import com.melvenix.android.ui.model.WeakRefModel;
import com.dornemex.eas.eclite.message.openapi.QualityUploadRequest;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import org.json.JSONObject;

/**
 * description: 轻应用错误数据上报
 */
public class LightAppErrorReportModel extends WeakRefModel<WeakRefModel.WeakRefListenerMarker, LightAppErrorReportModel.Type> {
    @Override
    protected void handleUiMessage(Message msg) {

    }

    @Override
    protected void dispatchEvent(WeakRefModel.WeakRefListenerMarker listener, Type eventType, Object... params) {
        // A listener that does not implement ReportListener gets no callback for either event.
        if (listener instanceof ReportListener) {
            ReportListener reportListener = (ReportListener) listener;
            switch (eventType) {
                case REPORT_SUCCESS:
                    reportListener.onReportSuccess();
                    break;
                case REPORT_ERROR:
                    reportListener.onReportError();
                    break;
                default:
                    break;
            }
        }

    }

    public void reportAppError(String errorCode, String appId, String openId, String url) {
        QualityUploadRequest request = new QualityUploadRequest();
        request.setErrorCode(errorCode);
        request.setAppid(appId);
        request.setOpenid(openId);
        request.setUrl(url);
        // The response body is never parsed; only isOk() decides which event is sent.
        NetClient.execute(request, new NetResponse() {
            @Override
            protected void decodeBody(JSONObject jsonObject) throws Exception {

            }
        }, new NetCallback() {
            public void handleResponse(NetResponse response) {
                if (response.isOk()) {
                    notifyListeners(Type.REPORT_SUCCESS);
                } else {
                    notifyListeners(Type.REPORT_ERROR);
                }
            }

            // The result is cast straight to NetResponse, so any other result type throws
            // ClassCastException here.
            @Override
            public void onResult(Object result) {
                handleResponse((NetResponse) result);
            }
        });


    }


    public interface ReportListener extends WeakRefModel.WeakRefListenerMarker {
        void onReportSuccess();

        void onReportError();
    }

    public enum Type {
        /**
         * 上传成功
         */
        REPORT_SUCCESS,
        /**
         * 上传错误
         */
        REPORT_ERROR
    }
}
