/*
 * Image message entity built on the file message: parsing first reads the file fields through
 * FileMsgEntity, then sets a display width and height. Those are derived from picWidth and
 * picHeight when both are positive, otherwise taken from the raw width and height keys.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMsgEntity extends FileMsgEntity {
    public int width;
    public int height;
    public String appName;

    public ImageMsgEntity() {
        super();
    }

    /**
     * FileMsgEntity's constructor already called this class's parseParam through dynamic dispatch;
     * the fields are copied again here and parsing runs a second time from the same paramJson.
     */
    public ImageMsgEntity(RecMessageItem recMessageItem) {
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

        isMiddle = recMessageItem.isMiddle;
        localPath = recMessageItem.localPath;

        if (null != paramJson) {
            parseParam();
        }
    }

    @Override
    public void parseParam() {
        // Runs the file parse first so name, ext and the other file fields are filled; the empty
        // check is repeated because the super call's early return does not end this method.
        super.parseParam();
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }

        try {
            final JSONObject json = new JSONObject(paramJson);
            width = json.optInt("picWidth");
            height = json.optInt("picHeight");
            if(width > 0 && height > 0){
                // scale to a fixed display height of 140dp, keeping the aspect ratio
                int contentHeight = ImageCaptureUtil.dip2px(MelvenixApplication.getContext(), 140.0f);
                // Example: a 300 by 600 picture with 140dp equal to 420px gives width 300 * 420 /
                // 600 = 210 and height 420; the 1.0f makes the division floating point and the
                // cast truncates the result.
                width = (int)(width * contentHeight * 1.0f / height);
                height = contentHeight;
            } else {
                // Used unscaled, each 0 when absent, whenever either pic dimension is missing or
                // not positive.
                width = json.optInt("width");
                height = json.optInt("height");
            }
            appName = json.optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
