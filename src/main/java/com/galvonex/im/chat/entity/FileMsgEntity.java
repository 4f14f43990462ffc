/*
 * File message entity: copies the base fields from a received message, then reads file id, name,
 * upload date, extension, size, preview id, folder and emoji hints from paramJson. isOriginalEmoji
 * answers from the parsed emojiType and ext, so it depends on parseParam having run.
 * ImageMsgEntity extends this class and runs this parse before its own.
 */
package com.galvonex.im.chat.entity;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMsgEntity extends RecMessageItem {
    public boolean isEncrypted;
    /**
     * Upload progress, 0 to 100, while the message is being sent.
     */
    public int percent;
    /**
     * Read from the snake_case file_id key, unlike the camelCase keys used for the other fields.
     */
    public String fileId;
    public String name;
    public String uploadDate;
    public String ext;
    //文件大小
    public String size;
    //文件预览的Id
    public String previewId;
    public String emojiType;
    public String folderId;
    public String folderName;

    public FileMsgEntity() {
        super();
    }

    /**
     * paramJson is copied before parsing because parseParam reads it; a null paramJson leaves
     * every file field null.
     */
    public FileMsgEntity(RecMessageItem recMessageItem) {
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
        // Empty, literal "null" or malformed JSON returns without changing any file field.
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(paramJson);
            isEncrypted = json.optBoolean("isEncrypted");
            fileId = json.optString("file_id");
            name = json.optString("name");
            uploadDate = json.optString("uploadDate");
            ext = json.optString("ext");
            size = json.optString("size");
            previewId = json.optString("previewId");
            emojiType = json.optString("emojiType");
            folderId =  json.optString("folderId");
            folderName = json.optString("folderName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 原图表情时, 不按照不普通文件表情显示
     */
    @Override
    public boolean isOriginalEmoji() {
        // True when emojiType is "original" or the extension is gif, ignoring case; for example
        // ext "GIF" with an empty emojiType gives true. Null fields give false because
        // equalsIgnoreCase is called on the literals.
        return "original".equalsIgnoreCase(emojiType) || "gif".equalsIgnoreCase(ext);

    }
}
