/*
 * Sends one NetRequest at a time on a background task and reports success or failure to a single
 * listener, tagged with the caller's request type. cancelRequests stops the task whose id was
 * stored last.
 */
package com.melvenix.android.ui.model;

import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.eas.eclite.support.net.NetResponse;

public class NetRequestController {
    private int requestId = 0;
    private int fileRequestId = 0;

    private RequestListener listener;

    public static interface RequestListener {
        public void onRequestSuccess(NetResponse response, Integer requestType);

        public void onRequestFail(Integer requestType);
    }

    /**
     * 设置网络请求监听器
     *
     * @param listener 网络请求监听器
     */
    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * 发送网络请求，通过监听器返回请求结果
     *
     * @param request     请求参数
     * @param response    请求结果
     * @param requestType 请求类型
     */
    public void sendRequest(final NetRequest request, final NetResponse response, final int requestType) {
        // A null request or response fails at once through the listener, and nothing is submitted.
        if (request == null || response == null) {
            if (listener != null) {
                listener.onRequestFail(requestType);
            }
            return;
        }

        // The task data is a fixed 0, and the callbacks report the captured requestType instead.
        // Each call overwrites requestId, so only the latest request can be cancelled.
        requestId = BackgroundTask.submit(0, new BackgroundTask.NetworkTaskCallback<Integer>() {
            private NetResponse cachedResponse = response;

            @Override
            public void run(Integer data) throws AbsException {
                // Fills the caller's response in place. onSuccess passes that same object on.
                NetRequestSender.send(request, cachedResponse);
            }

            @Override
            public void onSuccess(Integer data) {
                if (listener != null) {
                    listener.onRequestSuccess(cachedResponse, requestType);
                }
            }

            @Override
            public void onError(Integer data, AbsException e) {
                if (listener != null) {
                    listener.onRequestFail(requestType);
                }
            }
        });
    }

    /**
     * 取消所有请求
     */
    public void cancelRequests() {
        // A non-positive id means nothing is stored, so cancel is skipped.
        if (requestId > 0) {
            BackgroundTask.getInstance().getTaskManager().cancel(requestId, true);
        }
        if (fileRequestId > 0) {
            BackgroundTask.getInstance().getTaskManager().cancel(fileRequestId, true);
        }
    }
}
