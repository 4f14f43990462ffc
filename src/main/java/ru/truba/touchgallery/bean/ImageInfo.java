package ru.truba.touchgallery.bean;

import java.io.Serializable;

/**
 * An image (or file) shown in the image viewer: where it is (server id, URLs, local path), what
 * it is (MIME type, size, whether it is a GIF, extension, name), and where it comes from (message,
 * group, owner, upload time, whether it comes from the server, is encrypted or is a business
 * file).
 */
public class ImageInfo implements Serializable {
    public String idOnServer;
    public String mUrl;
    public String mSmallUrl;
    public String localPath;
    public String mContentType;
    public long mSize;
    public int isGifType;
    public int fromServer;
    public String fileId;
    public String fileName;
    public String ext;
    public String msgId;
    public String groupId;
    public String ownerId;
    public String ownerName;
    public String time;
    public boolean isEncrypted;
    public boolean isSecFile;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
