/*
 * A paged file list tied to one parent folder id, set at construction.
 */
package com.galvonex.domain;

public class FolderFileQuery extends PagedFileList {
    public String pFolderId;

    public FolderFileQuery(String folderId) {
        this.pFolderId = folderId;
    }
}
