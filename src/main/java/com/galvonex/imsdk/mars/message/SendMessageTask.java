/*
 * Sends one chat message as a JSON request and turns the server's JSON reply into a SendResult for
 * the caller's callback. The constructor stores the target ids and the message, and fillRequest
 * writes them into the request. When the task ends, onTaskEnd parses responseJson through
 * parseResponse and then routes to deliverSuccess or onError, both of which build the result
 * through buildResult. Subclasses choose the host, path and connection settings.
 */
package com.galvonex.imsdk.mars.message;

import android.os.RemoteException;
import android.text.TextUtils;

import com.galvonex.log.Logger;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.core.Callback2;
import com.galvonex.imsdk.result.SendResult;
import com.galvonex.imsdk.mars.task.JsonMarsTask;
import com.galvonex.imsdk.request.MsgReceiptInfo;
import com.galvonex.networksdk.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.okhttp.StringUtil2;
import com.melvenix.android.util.ResourceUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SendMessageTask extends JsonMarsTask {
    private String groupId;
    private String userId;
    private YunMessage msg;
    private Callback2<SendResult> callback;

    public SendMessageTask(String groupId, String userId, YunMessage msg, Callback2<SendResult> callback) {
        // Request and response both start as empty objects. fillRequest fills the request, and
        // onTaskEnd later reads the inherited responseJson.
        super(new JSONObject(), new JSONObject());
        priority = PRIORITY_MEDIUM;

        this.groupId = groupId;
        this.userId = userId;
        this.msg = msg;
        this.callback = callback;
    }

    @Override
    public void fillRequest(JSONObject req) {
        try {
            // groupId and toUserId are each put only when non-empty, so a request may carry either
            // one, both or neither.
            if (!TextUtils.isEmpty(groupId)) {
                req.put("groupId", groupId);
            }
            if (!TextUtils.isEmpty(userId)) {
                req.put("toUserId", userId);
            }
            // msg must not be null; a null msg throws NullPointerException here, which the
            // JSONException handler does not catch.
            req.put("msgLen", msg.msgLen);
            req.put("msgType", msg.msgType);
            req.put("param", msg.param);
            // A missing msgId is replaced by a fresh random UUID on every fill, and that generated
            // id is not written back to msg.
            req.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
            req.put("useMS", true);
            Logger.db("im-sdk", getClass().getSimpleName() + " onPreEncode, request = " + req.toString());
            // content is put after the log line, so the logged request leaves out the message
            // body.
            req.put("content", msg.content);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request keeps whatever fields were put
            // before it.
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponse(JSONObject resp) {
        Logger.db("im-sdk", getClass().getSimpleName() + " onPostDecode, response = " + resp.toString());
    }

    @Override
    public void onTaskEnd(int taskId, int errType, int errCode) throws RemoteException {
        // The callback is fed whatever responseJson holds; errType and errCode are not checked
        // here.
        super.onTaskEnd(taskId, errType, errCode);
        // With no callback the response is not parsed at all, but the summary is still logged.
        if (callback != null) {
            Response<String> r = parseResponse(responseJson);
            if (r.isSuccess()) {
                deliverSuccess(r.getResult());
            } else {
                onError(r.getError().getErrorCode(), r.getError().getErrorMessage());
            }
        }
        logTaskSummary(taskId, "send_msg", errCode);
    }

    public Response<String> parseResponse(JSONObject response) {
        try {
            boolean isNetSuc = response.getBoolean("success");
            Object codeJson = response.opt("errorCode");
            // An errorCode that is absent, JSON null or an empty string counts as 0. Otherwise its
            // text must parse as an int: "403" gives 403, while "abc" throws NumberFormatException
            // and ends as a NetworkException result.
            int errCode = codeJson == null || JSONObject.NULL.equals(codeJson) || (codeJson instanceof String && ((String) codeJson).isEmpty()) ? 0 :
                    Integer.valueOf(codeJson.toString());
            // "error" wins over "errorMessage" when both are present; if neither is present the
            // message is null.
            String errMsg = response.has("error") ? response.getString("error") :
                    response.has("errorMessage") ? response.getString("errorMessage") : null;
            // A failed reply with no message text falls back to a localized string resource.
            if (!isNetSuc && StringUtil2.isEmptyOrNull(errMsg)) {
                errMsg = ResourceUtils.getString(R.string.ext_265);
            }
            // A missing or null data field becomes an empty string; otherwise its string form is
            // passed on.
            String dataStr = response.isNull("data") ? "" : response.optString("data");
            // The failure is thrown and caught just below, so a server error becomes
            // Response.error holding the ServerException. Any other exception, such as a missing
            // success key, is wrapped as a NetworkException.
            if (!isNetSuc) {
                ServerException e = new ServerException(errCode, errMsg, dataStr);
                throw e;
            }

            return Response.success(dataStr);
        } catch (ServerException e) {
            return Response.error(e);
        } catch (Exception e) {
            NetworkException ne = new NetworkException(e);
            return Response.error(ne);
        }
    }

    public void deliverSuccess(String result) {
        MsgReceiptInfo receiptInfo = new MsgReceiptInfo();
        // The data string is parsed into a receipt whose fields buildResult copies into the
        // SendResult.
        receiptInfo.parse(result);
        callback.onResult(buildResult(Response.success(receiptInfo), msg));
    }

    public void onError(int errCode, String errMsg) {
        // Wraps the code and message in a ServerException so both paths share buildResult.
        Response<MsgReceiptInfo> msgReceiptInfo = Response.error(new ServerException(errCode, errMsg));
        callback.onResult(buildResult(msgReceiptInfo, msg));
    }

    private SendResult buildResult(Response<MsgReceiptInfo> msgReceiptInfo, YunMessage msg) {
        SendResult sendResult = new SendResult();
        sendResult.setMessage(msg);
        if (msgReceiptInfo.isSuccess()) {
            sendResult.setSuccess(true);
            sendResult.setGroupId(msgReceiptInfo.getResult().groupId);
            sendResult.setClientMsgId(msgReceiptInfo.getResult().clientMsgId);
            sendResult.setMsgId(msgReceiptInfo.getResult().msgId);
            sendResult.setSendTime(msgReceiptInfo.getResult().sendTime);
            sendResult.setUnreadUserCount(msgReceiptInfo.getResult().unreadUserCount);
        } else {
            sendResult.setSuccess(false);
            sendResult.setErrorCode(msgReceiptInfo.getError().getErrorCode());
            sendResult.setErrorMsg(msgReceiptInfo.getError().getErrorMessage());
            // On failure no receipt exists, so the group id is taken from the message itself.
            sendResult.setGroupId(msg.groupId);
        }
        return sendResult;
    }
}
