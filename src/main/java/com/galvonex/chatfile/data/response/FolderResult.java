/*
 * A folder listing result that adds its own public folderId and folderName fields. It overrides
 * the inherited getters and setters to use them, so the private fields of the same name in
 * ListFileResult are bypassed through these accessors.
 */
package com.galvonex.chatfile.data.response;

public class FolderResult extends ListFileResult {

    /**
     * 当前文件夹 id
     */
    public String folderId;

    /**
     * 当前文件夹名字
     */
    public String folderName;

    /**
     * Equality and the hash code use only folder id and name; the inherited file list, offsets and
     * reset flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FolderResult that = (FolderResult) o;
        if (!folderId.equals(that.folderId)) return false;
        return folderName.equals(that.folderName);
    }

    @Override
    public String getFolderId() {
        return folderId;
    }

    @Override
    public String getFolderName() {
        return folderName;
    }

    @Override
    public int hashCode() {
        return folderId.hashCode() * 31 + folderName.hashCode();
    }

    @Override
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    @Override
    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
