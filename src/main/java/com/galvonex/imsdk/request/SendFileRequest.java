/*
 * Builds a multipart upload: getFilePaths supplies the local files under one part name, and
 * getParams turns the target ids and the YunMessage fields into string form fields. setParam must
 * run before the request is sent, because getParams reads fields of msg, which must not be null
 * then. The reply's data string is handed back unparsed.
 */
package com.galvonex.imsdk.request;

import android.text.TextUtils;

import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.MultipartRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file message to a group or a person: the files go in the "upload" part, the message fields as form
 * params. The reply's data is the receipt.
 */
public class SendFileRequest extends MultipartRequest<String> {
    private String groupId;
    private String toUserId;
    private List<String> filePaths;
    private YunMessage msg;

    public SendFileRequest(String host, Response.ResponseCallback<String> callback) {
        // The host must end with "/".
        super(1, host + "xuntong/ecLite/convers/sendFile.action", callback);
    }

    public void setParam(String groupId, String toUserId, List<String> filePaths, YunMessage msg) {
        this.groupId = groupId;
        this.toUserId = toUserId;
        this.filePaths = filePaths;
        this.msg = msg;
    }

    @Override
    public Map<String, List<String>> getFilePaths() {
        Map<String, List<String>> files = new HashMap<>();
        // The caller's list is stored as is under one part name, so every file in it is sent as an
        // "upload" part.
        files.put("upload", filePaths);
        return files;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Each target id is sent only when non-empty, so either one may be left out.
        if (!TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!TextUtils.isEmpty(toUserId)) {
            params.put("toUserId", toUserId);
        }
        if (!TextUtils.isEmpty(msg.content)) {
            params.put("content", msg.content);
        }
        if (!TextUtils.isEmpty(msg.param)) {
            params.put("param", msg.param);
        }
        // An empty msgId gets a new random UUID each time getParams runs, so two calls on the same
        // request send different ids.
        params.put("clientMsgId", TextUtils.isEmpty(msg.msgId) ? UUID.randomUUID().toString() : msg.msgId);
        // Form params are strings, so numbers go as decimal text; for example a msgLen of 1024
        // becomes "1024".
        params.put("msgType", String.valueOf(msg.msgType));
        params.put("msgLen", String.valueOf(msg.msgLen));
        params.put("useMS", "true");
        return params;
    }

    @Override
    protected String parse(String data) throws ParseException {
        return data;
    }
}
