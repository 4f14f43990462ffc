/*
 * Handles push commands. realHandSingleMessage parses the JSON string under the body's msg key and
 * passes the message id and raw string to PushRegistrar.handlePushMessage. It then sends an
 * acknowledgement through MarsServiceProxy. The ack's cmd comes from getCmdName, so subclasses
 * such as NewPushHandler reuse the flow under their own command name.
 */
package com.galvonex.im.handler;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.push.PushRegistrar;
import com.galvonex.im.handler.AddressBookCmdHandler;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.query.QueryTask;
import com.galvonex.utils.DeviceIdManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理推送命令，并向服务器回执
 */
public class PushHandler extends AddressBookCmdHandler{

    /**
     * Fields parsed from the push JSON. Missing string keys become empty strings and missing ints
     * become 0, through optString and optInt.
     */
    static class PushMessage2{
        String content;//推送通知内容
        int badge;
        String groupId;
        String msgId;

        int mode;
        String pushId;//用来通知服务器

        @Override
        public String toString() {
            return "Foo{" +
                    "mode=" + mode +
                    ", badge=" + badge +
                    ", groupId='" + groupId + '\'' +
                    ", msgId='" + msgId + '\'' +
                    ", content='" + content + '\'' +
                    ", pushId='" + pushId + '\'' +
                    '}';
        }
    }

    private void sendAck(PushMessage2 bean){
        try {
            // The ack is {cmd, type:"ack", deviceId, msgId, pushId}, sent as a QueryTask with an
            // empty second object and the tag push_ack. A JSON error only prints a stack trace,
            // and no ack is sent.
            JSONObject json = new JSONObject();
            json.put("cmd",getCmdName());
            json.put("type","ack");
            json.put("deviceId", DeviceIdManager.getInstance().getDeviceId());
            json.put("msgId",bean.msgId);
            json.put("pushId",bean.pushId);
            MarsServiceProxy.getInstance().send(new QueryTask(json, new JSONObject(), "push_ack"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    @Override
    public String getCmdName() {
        return "push";
    }

    @Override
    protected void realHandSingleMessage(JSONObject body) {
        String msg = body.optString("msg");

        if(msg!=null){
            try {
                // If msg is not valid JSON, the exception is caught and neither the push handling
                // nor the ack happens.
                JSONObject jsonObj = new JSONObject(msg);


                PushMessage2 mPushMsg = new PushMessage2();
                mPushMsg.content = jsonObj.optString("content");
                mPushMsg.groupId = jsonObj.optString("groupId");
                mPushMsg.msgId = jsonObj.optString("msgId");
                mPushMsg.mode = jsonObj.optInt("mode");
                mPushMsg.badge = jsonObj.optInt("badge");
                mPushMsg.pushId = jsonObj.optString("pushId");

                PushRegistrar.handlePushMessage(MelvenixApplication.getContext(),mPushMsg.msgId,msg);
                // The ack is sent only after handlePushMessage returns.
                sendAck(mPushMsg);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
}
