/*
 * Runs networksdk Requests one after another, each on its own new executor, and stops as soon as
 * one step reports failure. add links each new node to the previous tail. execute2 shows the
 * optional loading listener and starts the first node, whose onPostExecute asks the
 * ResponseCallback whether to continue. setCallbacks has to come before execute2. destroy cancels
 * the running task and drops the queue and callbacks.
 */
package com.dornemex.eas.eclite.support.net;

import android.os.AsyncTask;

import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.LinkedList;

public class RequestChain {
    private LinkedList<ChainNode> taskQueue = new LinkedList<>();
    private ResponseCallback<Response> callback;
    private LoadingCallback dialogListener;
    /**
     * The node whose AsyncTask was started last; destroy cancels only this one.
     */
    private ChainNode currentTask;

    public RequestChain setCallbacks(ResponseCallback<Response> callback,
                                     LoadingCallback dialogListener) {
        this.callback = callback;
        this.dialogListener = dialogListener;
        return this;
    }

    public RequestChain add(Request request) {
        ChainNode next = new ChainNode(request);
        ChainNode tail = taskQueue.isEmpty() ? null : taskQueue.getLast();
        if (tail != null) {
            tail.next = next;
        }
        taskQueue.add(next);
        return this;
    }

    public RequestChain execute2() {
        // An empty chain does nothing: no dialog and no callback.
        if (taskQueue.isEmpty()) {
            return this;
        }
        if (dialogListener != null) {
            dialogListener.show();
        }
        taskQueue.getFirst().execute();
        return this;
    }

    public void destroy() {
        // cancel(true) stops AsyncTask from calling onPostExecute, so the running step of a
        // destroyed chain never reaches handleResponse.
        if (currentTask != null) {
            currentTask.onCancel();
        }
        taskQueue.clear();
        callback = null;
        dialogListener = null;
    }

    public class ChainNode {
        Request request;
        ChainNode next;
        AsyncTask<Request, Integer, Response> asyncTask;

        public ChainNode(Request request) {
            this.request = request;
        }

        private void onCancel() {
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
        }

        public void execute() {
            // Set on the calling thread before the work starts, so destroy() sees this node.
            currentTask = this;
            asyncTask = new AsyncTask<Request, Integer, Response>() {
                @Override
                protected Response doInBackground(Request... params) {
                    // executeSync blocks this worker thread. The request comes from the node, not
                    // from the null execute argument.
                    Response response = NetworkManager.getInstance().executeSync(request);
                    return response;
                }

                protected void handleResponse(Response response) {
                    try {
                        // The callback must be set. If it is null, the resulting exception is
                        // caught below, the dialog is dismissed and the chain is destroyed without
                        // onError.
                        boolean result = callback.onResponse(request, response);
                        if (!result) {//当前任务失败，直接结束整个链路
                            if (dialogListener != null) {
                                dialogListener.dismiss();
                            }
                            // Returning here does not call destroy, so the queue and callbacks
                            // stay until the owner calls it.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialogListener != null) {
                            dialogListener.dismiss();
                        }
                        if (callback != null) {
                            callback.onError(e);
                        }
                        destroy();
                        return;
                    }
                    if (next != null) { //当前任务处理成功，继续执行后续任务
                        // next was linked by add, so a node added while this one ran still follows
                        // it.
                        next.execute();
                    } else { //没有后续任务，整个链路结束
                        if (dialogListener != null) {
                            dialogListener.dismiss();
                        }
                        destroy();
                    }
                }

                @Override
                protected void onPostExecute(Response result) {
                    handleResponse(result);
                }
            };
            // Each step gets its own new executor from ThreadPoolFactory with the Chain-%d
            // pattern.
            asyncTask.executeOnExecutor(ThreadPoolFactory.newExecutor("Chain-%d"), (Request) null);
        }
    }

}
