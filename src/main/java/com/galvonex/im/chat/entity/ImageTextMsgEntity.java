/*
 * Image-text message entity: the copy constructor takes the base message fields, sets isMiddle to
 * true and parses paramJson into a model number, two flags and a list of attachments. Each list
 * entry becomes an ImageTextMsgAttach with title, date, text, link, picture and app id, and the
 * MD5 string of the picture URL becomes its image id. Buttons are parsed per entry only when model
 * is 4. isTypeNewsMutil reads msgType and the parsed model, so it is meaningful only after
 * parsing.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.ModelButton;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.common.util.Md5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageTextMsgEntity extends RecMessageItem implements Serializable {
    private static final long serialVersionUID = -5041990078704197194L;
    public List<ImageTextMsgAttach> attaches;
    public int model;
    public boolean todoNotify;
    public boolean openAd;

    public ImageTextMsgEntity() {
        super();
    }

    public ImageTextMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
        content = recMessageItem.content;
        direction = recMessageItem.direction;
        fromClientId = recMessageItem.fromClientId;
        fromUserId = recMessageItem.fromUserId;
        msgId = recMessageItem.msgId;
        msgLen = recMessageItem.msgLen;
        msgType = recMessageItem.msgType;
        nickname = recMessageItem.nickname;
        sendTime = recMessageItem.sendTime;
        sourceMsgId = recMessageItem.sourceMsgId;
        status = recMessageItem.status;
        paramJson = recMessageItem.paramJson;
        ftype = recMessageItem.ftype;
        notifyDesc = recMessageItem.notifyDesc;
        notifyType = recMessageItem.notifyType;
        notifyStatus = recMessageItem.notifyStatus;
        important = recMessageItem.important;
        unReadUserCount = recMessageItem.unReadUserCount;
        clientMsgId = recMessageItem.clientMsgId;
        groupId = recMessageItem.groupId;
        isImg = recMessageItem.isImg;
        isGif = recMessageItem.isGif;
        syncFlag = recMessageItem.syncFlag;

        // Unlike the other copied fields, isMiddle is set to true instead of being taken from the
        // source message.
        isMiddle = true;
        localPath = recMessageItem.localPath;

        if (null != paramJson) {
            parseParam();
        }
    }

    /**
     * Sets imageID to the MD5 string of picUrl and imageUrl to picUrl, so one picture URL maps to
     * one stable id; an empty picUrl leaves both unset.
     */
    private static void makeAsynImageSupport(ImageTextMsgAttach hImageTextMessage) {
        if (StringUtils2.isEmpty(hImageTextMessage.picUrl)) {
            return;
        }
        hImageTextMessage.imageID = Md5Utils.encryptMD5ToString(hImageTextMessage.picUrl);
        hImageTextMessage.imageUrl = hImageTextMessage.picUrl;
    }

    /**
     * 判断消息类型是否多图文
     *
     * @return true 是多图文类型，false不是多图文类型
     */
    public boolean isTypeNewsMutil() {
        // Multi-item news means msgType 6 with parameters present and model 3; model stays 0 until
        // parseParam reads it.
        return (this.msgType == 6 && null != paramJson && this.model == 3);
    }

    @Override
    public void parseParam() {
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        // attaches is replaced by a fresh list on each parse with parameters, so entries never
        // pile up across calls; empty or "null" parameters return earlier and keep the previous
        // list, which may be null.
        attaches = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(paramJson);
            model = json.optInt("model");
            todoNotify = json.optBoolean("todoNotify");
            openAd = json.optBoolean("openAd");
            // A missing or null list key leaves attaches empty but keeps the model and flags
            // already read.
            if (!json.has("list") || json.isNull("list"))
                return;

            final JSONArray jsonArray = json.getJSONArray("list");
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                final JSONObject obj = jsonArray.getJSONObject(i);
                final String title = obj.optString("title");
                // The date key is read into a local named data and stored as attach.date.
                final String data = obj.optString("date");
                final String text = obj.optString("text");
                final String url = obj.optString("url");
                final String picName = obj.optString("name");
                final String appid = obj.optString("appid");
                // Entries with neither text nor url are skipped, so attaches can be shorter than
                // the JSON list.
                if (StringUtils2.isEmpty(text) && StringUtils2.isEmpty(url)) {
                    continue;
                }
                final ImageTextMsgAttach attach = new ImageTextMsgAttach();
                attach.title = title;
                attach.date = data;
                attach.text = text;
                attach.url = url;
                attach.title = title;
                // The picture URL comes from the entry's name key.
                attach.picUrl = picName;
                attach.appid = appid;
                makeAsynImageSupport(attach);
                // Only model 4 reads buttons; other models ignore any button array.
                if(model == 4){
                    final JSONArray arr = obj.optJSONArray("button");
                    if (null != arr && arr.length() > 0) {
                        final List<ModelButton> buttons = new ArrayList<>(arr.length());
                        for (int j = 0; j < arr.length(); j++) {
                            buttons.add(ModelButton.parse(arr.getJSONObject(j)));
                        }
                        attach.buttons = buttons;
                    }
                }
                attaches.add(attach);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
