/*
 * Holds one group file or folder entry, with accessors. transformToSearchInfo() turns the entry
 * into a SearchInfo made of two parts: a PersonDetail for the uploader and a RecMessageItem whose
 * JSON parameters describe the file. Folder entries convert to null, so callers can skip them.
 */
package com.galvonex.search.ingroup.model.entity;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.common.util.DateUtils;
import com.galvonex.search.entity.SearchInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFileInfo implements Serializable {
    /**
     * The only field without accessors. When it is true, transformToSearchInfo() returns null.
     */
    public boolean isDir;
    private String fileName;
    private String fileExt;
    private int length;
    private String fileId;
    private int folderId;
    private String userId;
    private String userName;
    private long createTime;
    private String messageId;

    public long getCreateTime() {
        return createTime;
    }

    public String getFileExt() {
        return fileExt;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getLength() {
        return length;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The uploader fills both person.id and fromUserId from userId, and content carries the file
     * name. sendTime and uploadDate hold the same formatted createTime, so both show one
     * timestamp.
     */
    public SearchInfo transformToSearchInfo() {
        if (isDir) {
            return null;
        }
        SearchInfo searchInfo = new SearchInfo();
        PersonDetail person = new PersonDetail();
        person.id = userId;
        person.name = userName;
        searchInfo.person = person;

        RecMessageItem recMessageItem = new RecMessageItem();
        recMessageItem.msgId = messageId;
        recMessageItem.content = fileName;
        recMessageItem.fromUserId = userId;
        recMessageItem.sendTime = DateUtils.formatTime(createTime);
        // The ftype set here is written again into paramJson below, so the field and the parameter
        // carry the same value.
        recMessageItem.msgType = 8;
        recMessageItem.ftype = 9527;
        JSONObject jsonObject = new JSONObject();
        // A JSONException only skips the remaining keys. Whatever was put so far is still
        // serialized and assigned to paramJson.
        try {
            jsonObject.put("ext", fileExt);
            jsonObject.put("name", fileName);
            jsonObject.put("size", length);
            jsonObject.put("file_id", fileId);
            jsonObject.put("isEncrypted", false);
            jsonObject.put("ftype", 9527);
            jsonObject.put("uploadDate",DateUtils.formatTime(createTime));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recMessageItem.paramJson = jsonObject.toString();
        // Called after paramJson is assigned, so whatever it reads from paramJson includes the
        // file fields put above.
        recMessageItem.parseParam();
        searchInfo.message = recMessageItem;
        return searchInfo;
    }
}
