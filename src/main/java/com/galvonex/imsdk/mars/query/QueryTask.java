/*
 * Runs a query request named by a command and tracks it under the label query_<cmd>. When the
 * label is query_message and the task's properties carry one of three refresh reasons, starting
 * the task touches a poll timer with 1500 ms. In that case a clean finish touches the timer with
 * -1 and updates the receiving status.
 */
package com.galvonex.imsdk.mars.query;

import android.os.RemoteException;
import android.text.TextUtils;

import com.galvonex.log.Logger;
import com.galvonex.imsdk.mars.task.JsonMarsTask;
import com.galvonex.imsdk.mars.util.MarsRoute;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;

import org.json.JSONException;
import org.json.JSONObject;

@MarsRoute(longConnection = false, needAuth = true, priority = 2, host = "", path = "")
public class QueryTask extends JsonMarsTask {
    private String desc;

    public QueryTask(String cmd, String lastUpdateTime) {
        super(new JSONObject(), new JSONObject());
        desc = "query_" + cmd;

        priority = PRIORITY_MEDIUM_HIGH;
        // 10 * 60 * 1000 = 600000 ms, a total timeout of ten minutes; retryCount is set to -1.
        properties.putInt("totalTimeout", 10 * 60 * 1000);
        properties.putInt("retryCount", -1);

        try {
            requestJson.put("cmd", cmd);
            requestJson.put("type", "query");
            // lastUpdateTime is left out of the request when it is null or empty.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                requestJson.put("lastUpdateTime", lastUpdateTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other constructor, this one leaves priority at its inherited value and uses the
     * given request object as it is.
     */
    public QueryTask(JSONObject requestJson, JSONObject responseJson, String desc) {
        super(requestJson, responseJson);
        properties.putInt("totalTimeout", 10 * 60 * 1000);
        properties.putInt("retryCount", -1);
        this.desc = desc;
    }

    @Override
    public void fillRequest(JSONObject req) {
        Logger.db("im-sdk", "BusinessTask onPreEncode, req = " + req);
    }

    @Override
    public void handleResponse(JSONObject resp) {
        Logger.db("im-sdk", "BusinessTask onPostDecode, response = " + resp);
    }

    @Override
    public void onTaskEnd(int taskId, int errType, int errCode) throws RemoteException {
        super.onTaskEnd(taskId, errType, errCode);
        // The timer and status updates run only when errType and errCode are both 0.
        if (errType == 0 && errCode == 0 && isRefreshTrigger()) {
            MarsServiceProxy.getInstance().touchPollTimer(taskId, -1L);
            MarsServiceProxy.getInstance().tryUpdateReceivingStatus(2, 202, null, null, null);
        }
        logTaskSummary(taskId, desc, errCode);
    }

    @Override
    public void startTask(int taskId) throws RemoteException {
        super.startTask(taskId);
        if (isRefreshTrigger()) {
            MarsServiceProxy.getInstance().touchPollTimer(taskId, 1500L);
        }
    }

    private boolean isRefreshTrigger() {
        if ("query_message".equals(desc)) {
            // reason is read from the task properties, which this class never sets; any other
            // reason or label returns false.
            String reason = getProperties().getString("reason");
            if ("open_session_succ".equals(reason) || "enter_foreground".equals(reason) ||
                    "network_change".equals(reason)) {
                return true;
            }
        }
        return false;
    }
}
