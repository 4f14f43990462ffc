package com.melvenix.android.domain;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.List;

/**
 * The detail page data of a shared file: what it is, where it can be previewed or shared, and who
 * has read and uploaded it. {@code users} holds the ids the server sends; the request resolves
 * them to cached people in {@code personDetailList}.
 */
public class FileDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    public String fileId;
    public String fileName;
    public String fileExt;
    public long fileLength;
    public String ownerId;
    public String appId;
    /** Name of the light app the file belongs to. */
    public String lappName;
    public String previewURL;
    public String shareURL;
    public int readCount;
    public int uploadCount;
    public List<String> users;
    public transient List<PersonDetail> personDetailList;
}
