/*
 * Binder implementation running inside the service. sendRequest either executes a serialized
 * network Request or sends a batch of push queries. Subscription, listener, session, push and
 * debug calls go to PushManager2, NetworkConfig and ImLogger. Requests flagged is_sync are queued
 * for RequestThread, which runs them one by one with performRequest; the rest are observed through
 * NetworkManager on a new RxJava thread. Both paths serialize the Response and queue it for
 * SendThread, the only place that calls IRemoteTask.onDataReceived. Both threads start in the
 * constructor and loop without end.
 */
package com.galvonex.imsdk.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.galvonex.imsdk.IMService;
import com.galvonex.imsdk.IRemoteTask;
import com.galvonex.imsdk.PushListener;
import com.galvonex.imsdk.PushMessage2;
import com.galvonex.imsdk.push.ImLogger;
import com.galvonex.imsdk.push.PushManager2;
import com.galvonex.imsdk.sync.push.PushQuerySender;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ServiceStub extends IMService.Stub {

    private SendThread sendThread;
    private RequestThread requestThread;

    public ServiceStub() {
        sendThread = new SendThread();
        sendThread.start();
        requestThread = new RequestThread();
        requestThread.start();
    }

    private void dispatch(IRemoteTask callback, Bundle properties, byte[] payload) {
        // getBoolean defaults to false, so a bundle without is_sync takes the async path; on the
        // sync path the payload argument is unused and RequestThread re-reads request_byte from
        // properties.
        boolean isSync = properties.getBoolean("is_sync");
        if (isSync) {
            requestThread.enqueue(new ServiceRequest(callback, properties));
        } else {
            // Runs on the binder thread, so an exception from deserialize or the cast propagates
            // out of sendRequest.
            final Request request = (Request) IMExecutors.deserialize(payload);
            handleAsync(callback, request);
        }
    }

    private void handleAsync(final IRemoteTask callback, final Request request) {
        // Each emitted item is serialized and queued for delivery; an error only prints its stack
        // trace and sends nothing to the callback.
        NetworkManager.getInstance().observe(request)
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new io.reactivex.functions.Consumer() {

                    // Called from accept, which casts every emitted item to Response<String>.
                    public void onResponse(Response<String> response) throws Exception {
                        byte[] data = IMExecutors.serialize(response);
                        deliver(callback, data);
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        onResponse((Response<String>) o);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void deliver(IRemoteTask callback, byte[] data) {
        // 返回执行结果
        ServiceRequest resultRequest = new ServiceRequest(callback, data);
        if (sendThread != null) {
            sendThread.enqueue(resultRequest);
        }
    }

    private void executeCommands(Bundle properties) {
        // Reached only when request_byte is absent: the commands map is sent as push queries, and
        // the task callback is never invoked on this path.
        HashMap pushQueryList = (HashMap) properties.getSerializable("commands");
        PushQuerySender pushQuerySender = new PushQuerySender();
        pushQuerySender.sendQueries(pushQueryList, null);
    }

    @Override
    public void subscribe(PushMessage2 command) {
        PushManager2.getInstance().register(command);
    }

    @Override
    public void sendRequest(IRemoteTask task, Bundle properties) throws RemoteException {
        // A null task or bundle is ignored and no result is ever delivered.
        if (task == null) return;
        if (properties == null) return;
        byte[] bytes = properties.getByteArray("request_byte");
        if (bytes != null) {
            dispatch(task, properties, bytes);
        } else {
            executeCommands(properties);
        }
    }

    @Override
    public void setPushListener(PushListener listener) {
        PushManager2.getInstance().register(listener);
    }

    @Override
    public void unsubscribe(PushMessage2 command) {
        PushManager2.getInstance().unregister(command);
    }

    @Override
    public void setSession(String sessionId, String token, String userAgent, boolean enablePush) throws RemoteException {
        // sessionId is stored as NetworkConfig's open token and token as its session id; with
        // enablePush, sessionId also becomes PushManager2's open token before ImLogger.init.
        NetworkConfig.getInstance().setOpenToken(sessionId);
        NetworkConfig.getInstance().setUserAgent(userAgent);
        NetworkConfig.getInstance().setSessionId(token);
        if (enablePush) {
            PushManager2.getInstance().setOpenToken(sessionId);
            ImLogger.init();
        }
    }

    @Override
    public void cancelAll() throws RemoteException {
        // Drops queued results and queued sync requests; a request already running, or an async
        // call still being observed, still queues its result afterwards.
        sendThread.clear();
        requestThread.clear();
    }

    @Override
    public void setPushEnabled(boolean pushAlive) {
        // true starts ImLogger; false calls stop(true).
        if (pushAlive) {
            ImLogger.start();
        } else {
            ImLogger.stop(true);
        }
    }

    @Override
    public void setDebugMode(boolean enable) {
        PushManager2.getInstance().setDebug(enable);
    }


    /**
     * Single consumer that delivers one result per pass, then sleeps 30 ms, so at most about 33
     * callbacks per second go out (1000 / 30).
     */
    private class SendThread extends Thread {
        public void enqueue(ServiceRequest request) {
            queue.offer(request);
        }

        public void clear() {
            queue.clear();
        }

        private LinkedBlockingQueue<ServiceRequest> queue;

        public SendThread() {
            queue = new LinkedBlockingQueue<ServiceRequest>();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // 发送数据到当前所有进程
                    for (; ; ) {
                        // Items missing a payload or callback are skipped without the pause; after
                        // a delivery attempt, successful or not, break exits to the 30 ms sleep.
                        ServiceRequest request = queue.take();
                        if (request == null) continue;
                        byte[] data = request.getPayload();
                        IRemoteTask callback = request.getCallback();
                        if (data == null)
                            continue;
                        if (callback == null)
                            continue;
                        try {
                            //注意 此处回调
                            callback.onDataReceived(data);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                } catch (InterruptedException e) {
                    // Interruption is printed and the outer loop continues; the thread has no
                    // exit.
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Runs synchronous requests one at a time on this thread, then sleeps 1000 ms after each. At
     * most one starts per second: for example, five queued at once take about five seconds plus
     * their own network time.
     */
    private class RequestThread extends Thread {
        public void enqueue(ServiceRequest request) {
            queue.offer(request);
        }

        public void clear() {
            queue.clear();
        }

        private LinkedBlockingQueue<ServiceRequest> queue;

        public RequestThread() {
            queue = new LinkedBlockingQueue<ServiceRequest>();
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // 执行同步请求并返回结果
                    for (; ; ) {
                        ServiceRequest serviceRequest = queue.take();
                        if (serviceRequest == null) continue;
                        IRemoteTask callback = serviceRequest.getCallback();
                        Bundle properties = serviceRequest.getProperties();
                        if (callback == null)
                            continue;
                        if (properties == null)
                            continue;
                        try {
                            // request_byte is read again from the stored bundle; a failure in
                            // deserialize, the network call or serialize is printed and the
                            // callback gets no result.
                            final Request request = (Request) IMExecutors.deserialize(properties.getByteArray("request_byte"));
                            final Response response = NetworkManager.getInstance().performRequest(request);
                            byte[] data = IMExecutors.serialize(response);
                            deliver(callback, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The 1 s sleep follows even when the request failed.
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
