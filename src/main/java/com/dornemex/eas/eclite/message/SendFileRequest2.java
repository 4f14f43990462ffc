/*
 * Uploads a file as a message. The constructor stores the message item and the file path, then
 * sets up the path and mode 3. getParams turns the item's non-empty text fields into parameters
 * and adds fixed ones, and getFileParts maps the "upload" part to the file path. Items with a
 * publicId go to the public send endpoint.
 */
package com.dornemex.eas.eclite.message;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.util.HashMap;
import java.util.UUID;

public class SendFileRequest2 extends NetRequest {
    private SendMessageItem sendMessageItem;
    private String filePath;

    public SendFileRequest2(SendMessageItem sendMessageItem, String filePath) {
        this.sendMessageItem = sendMessageItem;
        this.filePath = filePath;
        // initRequest reads sendMessageItem, so it runs only after the fields are assigned; with a
        // null item it returns without setting a path.
        initRequest();
        setMode(3);
    }

    @Override
    public NameValuePair[] getParams() {
        NameValuePair.ParamsBuilder paramsBuilder = new NameValuePair.ParamsBuilder();
        // Null or empty text fields are left out rather than sent as empty values.
        if (!TextUtils.isEmpty(sendMessageItem.groupId)) {
            paramsBuilder.add("groupId", sendMessageItem.groupId);
        }

        if (!TextUtils.isEmpty(sendMessageItem.content)) {
            paramsBuilder.add("content", sendMessageItem.content);
        }

        if (!TextUtils.isEmpty(sendMessageItem.toUserId)) {
            paramsBuilder.add("toUserId", sendMessageItem.toUserId);
        }

        if (!TextUtils.isEmpty(sendMessageItem.param)) {
            paramsBuilder.add("param", sendMessageItem.param);
        }

        // A new random client message id is generated on every call, so calling getParams twice
        // yields two different ids.
        paramsBuilder.add("clientMsgId", UUID.randomUUID().toString());
        paramsBuilder.add("msgType", String.valueOf(sendMessageItem.msgType));
        paramsBuilder.add("msgLen", String.valueOf(sendMessageItem.msgLen));
        paramsBuilder.add("useMS", "true");

        if (!TextUtils.isEmpty(sendMessageItem.publicId)) {
            paramsBuilder.add("publicId", sendMessageItem.publicId);
        }
        return paramsBuilder.toArray();
    }

    @Override
    public void initRequest() {
        if (sendMessageItem == null) {
            return;
        }

        String url = "/ecLite/convers/sendFile.action";
        if (!TextUtils.isEmpty(sendMessageItem.publicId)) {
            url = "/ecLite/convers/public/sendFile.action";
        }

        setTypeAndPath(0, url);
    }

    @Override
    public HashMap<String, String> getFileParts() {
        HashMap<String, String> fileParts = new HashMap<String, String>();
        fileParts.put("upload", filePath);
        return fileParts;
    }

}
