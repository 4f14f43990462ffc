/*
 * Carries one cloud-disk search hit as plain values: each field is private, with a getter and
 * setter that only store and return it. There is no parsing or checking, so sizes and times stay
 * text until a caller converts them.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * A file found in the cloud disk search; field names follow the cloud disk's JSON (snake case).
 * {@code upload_time} is in seconds, {@code file_size} in bytes (both as text), {@code only_read}
 * is 1 for read-only files.
 */
public class YunFileBean implements Serializable {
    /**
     * A fixed stream id keeps serialized copies readable after the class is recompiled, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String file_id;
    private String file_name;
    private String file_ext;
    private String file_size;
    private String file_md5;
    private String upload_time;
    private String owner_name;
    private String folder_name;
    private String uid;
    private String username;
    /**
     * This is an int, so it reads 0 when never set, which is not the read-only value 1.
     */
    private int only_read;
    /** Link of the file's preview page in the cloud disk. */
    private String url;
    /**
     * This is separate from the preview link in url and is null until set.
     */
    private String download_url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    /**
     * The accessor names keep the snake-case field names, so bean property names such as file_id
     * match the cloud disk's JSON keys.
     */
    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    /**
     * This is returned as text, so callers parse it to a number themselves; an unset size is null,
     * not zero.
     */
    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getFile_md5() {
        return file_md5;
    }

    public void setFile_md5(String file_md5) {
        this.file_md5 = file_md5;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getFolder_name() {
        return folder_name;
    }

    public void setFolder_name(String folder_name) {
        this.folder_name = folder_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getOnly_read() {
        return only_read;
    }

    public void setOnly_read(int only_read) {
        this.only_read = only_read;
    }
}
