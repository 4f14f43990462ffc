package com.melvenix.android.domain;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A file as the file server describes it (the JSON a file message or file list carries). Field
 * names follow the server keys; Gson fills them.
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileId;
    /** Id of the file in a third-party store (cloud disk). */
    public String tpFileId;
    public String fileName;
    public String fileExt;
    public long length;
    public String md5;
    public String uploadTime;
    public String updateTime;
    public String ownerId;
    public String ownerName;
    public String userId;
    public String userName;
    public String folderId;
    public String folderName;
    public String fatherId;
    public String messageId;
    /** Storage kind; "secretdoc" marks an encrypted document. */
    public String bizkey;
    public String previewId;
    /** Length of a video in seconds. */
    public int timeLen;
    public boolean isDir;
    public boolean isReadOnly;
    public boolean isEncrypted;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
