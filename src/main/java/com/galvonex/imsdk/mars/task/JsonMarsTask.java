/*
 * Specializes the Mars task for UTF-8 JSON payloads. getRequestBytes lets the subclass fill
 * requestJson and sends its text, and onResponse parses the reply into responseJson before passing
 * it to handleResponse. Failures on both sides are absorbed: a request error sends an empty body,
 * and a response error returns RESP_FAIL_HANDLE_DEFAULT. logTaskSummary reads both JSON objects
 * and the start time, so it gives a full line only after startTask and a response.
 */
package com.galvonex.imsdk.mars.task;

import android.os.SystemClock;

import com.tencent.mars.stn.StnLogic;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 针对 JSON 格式的任务封装类
 */

public abstract class JsonMarsTask extends AbsMarsTask {

    /**
     * Filled in place by fillRequest on every getRequestBytes call, so a resend fills the same
     * object again.
     */
    protected JSONObject requestJson;
    /**
     * Starts as the object passed to the constructor and is replaced by the parsed reply whenever
     * one arrives.
     */
    protected JSONObject responseJson;

    public JsonMarsTask(JSONObject requestJson, JSONObject responseJson) {

        this.requestJson = requestJson;
        this.responseJson = responseJson;
    }

    public abstract void fillRequest(JSONObject jsonObject);

    public abstract void handleResponse(JSONObject protocolJsonObject);

    @Override
    public byte[] getRequestBytes() {
        try {
            fillRequest(requestJson);
            return requestJson.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when fillRequest or serialization throws.
        return new byte[0];
    }

    @Override
    public int onResponse(byte[] buf) {
        try {
            // An empty buffer skips parsing and handleResponse but still returns
            // RESP_FAIL_HANDLE_NORMAL; a null buffer throws here and returns
            // RESP_FAIL_HANDLE_DEFAULT.
            if (buf.length > 0) {
                responseJson = new JSONObject(new String(buf, StandardCharsets.UTF_8));
                handleResponse(responseJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return StnLogic.RESP_FAIL_HANDLE_DEFAULT;
        }
        // Returned both after handleResponse completes and when the buffer is empty.
        return StnLogic.RESP_FAIL_HANDLE_NORMAL;
    }

    protected void logTaskSummary(int taskId, String taskDesc, int errCode) {
        try {
            long useTime = SystemClock.elapsedRealtime() - taskStartTime;
            StringBuilder builder = new StringBuilder();
            builder.append("taskDesc_").append(taskDesc).append(" ");
            builder.append("errCode_").append(errCode).append(" ");
            // Sizes are UTF-8 byte counts of the JSON text; for example, an empty object {} counts
            // as 2.
            builder.append("reqSize_").append(requestJson.toString().getBytes(StandardCharsets.UTF_8).length).append(" ");
            builder.append("useTime_").append(useTime).append(" ");
            // If responseJson is null, this throws, and the catch drops the whole summary.
            builder.append("respSize_").append(responseJson.toString().getBytes(StandardCharsets.UTF_8).length).append(" ");
            // The full response text is appended only for nonzero error codes, which keeps
            // successful entries short.
            if (errCode != 0) {
                String json = responseJson.toString();
                builder.append("response: ").append(json).append(" ");
            }
            builder.append("taskId_").append(taskId).append(" ");
            reportTaskLog("onTaskEnd", useTime, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
