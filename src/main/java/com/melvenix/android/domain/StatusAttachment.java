package com.melvenix.android.domain;

/**
 * A picture or video attached to a check-in: what kind it is, its id on the file server
 * (fileId, serviceID) and the middle-sized copy that lists show.
 */
public class StatusAttachment extends ImageUrl {

    public enum AttachmentType {
        IMAGE,
        VIDEO,
        UNKNOWN
    }

    private AttachmentType type = AttachmentType.UNKNOWN;
    private String fileId;
    private String serviceID;
    private String mBmiddleUrl;
    /** MIME type of the file, e.g. "image/jpeg". */
    public String mContentType;

    public StatusAttachment() {
    }

    public StatusAttachment(String originalUrl) {
        super(originalUrl);
    }

    public AttachmentType getType() {
        return type;
    }

    public void setType(AttachmentType type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getmBmiddleUrl() {
        return mBmiddleUrl;
    }

    public void setmBmiddleUrl(String mBmiddleUrl) {
        this.mBmiddleUrl = mBmiddleUrl;
    }
}
