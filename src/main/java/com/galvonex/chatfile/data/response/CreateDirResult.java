package com.galvonex.chatfile.data.response;

/**
 * The server's reply to creating a group folder: the new folder's file id and creation time.
 */
public class CreateDirResult {
    private String fileId;
    private String createTime;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
