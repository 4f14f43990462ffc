/*
 * Handles a bridge call that forwards a file. It reads the first entry of the request's
 * "filesList" and wraps its fields in a JSON string inside a SendMessageItem. It then opens the
 * forwarding selection page on the UI thread with that item. The bridge response is answered right
 * after the page is posted.
 */
package com.dornemex.xuntong.lightapp.runtime.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.im.chat.entity.ChatMsgConstants;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用：将文件消息带入转发选择页面
 */

public class FileShareHandler extends BaseJsOperation {

    /**
     * Kept separately here so the UI-thread runnable can build its Intent from it.
     */
    private Activity activity;

    public FileShareHandler(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        // Stored in the fields inherited from BaseJsOperation before any early return.
        this.request = request;
        this.response = response;
        response.setPending(true);
        JSONObject resultParam = request.getParams();
        // Missing params and a missing or empty filesList both fail silently with the js_bridge_2
        // message.
        if (resultParam == null) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        JSONArray filesList = resultParam.optJSONArray("filesList");
        if (filesList == null || filesList.length() == 0) {
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // Only the first entry is forwarded; any further entries are ignored.
        JSONObject fileObject = filesList.optJSONObject(0);
        final Bundle bundle = new Bundle();
        final String fileId = fileObject.optString("fileId");
        String fileName = fileObject.optString("fileName");
        String fileExt = fileObject.optString("fileExt");
        String fileSize = fileObject.optString("fileSize");
        String fileTime = fileObject.optString("fileTime");
        // unreadMonitor defaults to "1" when the entry lacks it, while the other fields default to
        // "".
        String unreadMonitor = fileObject.optString("unreadMonitor", "1");

        SendMessageItem item = new SendMessageItem();
        item.msgType = 8;
        // The content is the FILE_NORMAL_CONTENT constant, a colon, and the file name, for example
        // the constant followed by ":report.pdf".
        item.content = ChatMsgConstants.FILE_NORMAL_CONTENT + ":" + fileName;

        JSONObject fileInfo = new JSONObject();
        try {
            fileInfo.put("name", fileName);
            fileInfo.put("ext", fileExt);
            fileInfo.put("size", fileSize);
            // The input fileId and fileTime are renamed to file_id and mtime in the message JSON.
            fileInfo.put("file_id", fileId);
            fileInfo.put("mtime", fileTime);
            fileInfo.put("unreadMonitor", unreadMonitor);
        } catch (JSONException e) {
            e.printStackTrace();
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_14));
            return;
        }

        // The file info travels as a JSON string in item.param, and the item goes into the bundle
        // under "ShareMsg".
        item.param = fileInfo.toString();
        bundle.putSerializable("ShareMsg", item);

        final PersonContactResultBackType personContactResultBackType = new PersonContactResultBackType();
        personContactResultBackType.setNeedOperateBusinessBack(true);

        // The forwarding page is started through runOnUiThread, together with the result-back type
        // and ActionType 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ForwardingSelectActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("personcontactselect_needresult_type", personContactResultBackType);
                intent.putExtra("ActionType", 1);
                activity.startActivity(intent);
            }
        });
        // The bridge is answered with null data right away, without waiting for the user's choice
        // on the forwarding page.
        response.respond(null);
    }
}
