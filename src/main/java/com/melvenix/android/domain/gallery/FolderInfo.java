package com.melvenix.android.domain.gallery;

import java.io.Serializable;

/**
 * An album of the phone's media store as the picture picker lists it: its name and id, how many
 * items it holds, the file used as its cover ({@code data}) and that file's folder
 * ({@code galleryPath}), and the media type of the cover (MediaStore.Files media type).
 */
public class FolderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String bucketDisplayName;
    public long bucketId;
    public int count;
    public String data;
    public String galleryPath;
    public int mediaType;
}
