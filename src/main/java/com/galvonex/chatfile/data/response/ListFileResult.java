/*
 * Server reply for one page of a folder listing. It holds the folder id and name, the files,
 * separate offsets for the next file and folder requests, and a reset flag.
 * PageParams.fromListFileResult copies the two offsets into the next request's paging state.
 */
package com.galvonex.chatfile.data.response;

import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

public class ListFileResult implements IProguardKeeper, Serializable {

    /**
     * 文件夹 id
     */
    private String folderId;

    /**
     * 文件夹名字
     */
    private String folderName;

    /**
     * 文件列表
     */
    private List<KdFileInfo> fileList;

    /**
     * 下次请求 文件列表 文件 的 offset
     */
    private int fileOffset;

    /**
     * 下次请求 文件列表 文件夹 的 offset
     */
    private int folderOffset;

    /**
     * 搜索过程中是否需要全部重置
     */
    private boolean needResetAll;

    public List<KdFileInfo> getFileList() {
        return fileList;
    }

    public int getFileOffset() {
        return fileOffset;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getFolderOffset() {
        return folderOffset;
    }

    /**
     * Infers that another page exists from a full page: the list must be non-empty and hold at
     * least limit entries. Example: with limit 20, 20 files give true and 19 give false; with
     * limit 0, an empty list still gives false.
     */
    public boolean isHasMore(int limit) {
        return !ResourceUtils.isEmpty(fileList) && fileList.size() >= limit;
    }

    public boolean isNeedResetAll() {
        return needResetAll;
    }

    public void setFileList(List<KdFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderOffset(int folderOffset) {
        this.folderOffset = folderOffset;
    }

    public void setNeedResetAll(boolean needResetAll) {
        this.needResetAll = needResetAll;
    }
}
