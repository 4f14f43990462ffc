/*
 * Holds the observable channels through which the file screens publish results: the main, search
 * and media file lists, the loading and select-mode flags, and the outcomes of creating folders,
 * uploading, deleting, moving, renaming and folder navigation. Every MutableLiveData is created in
 * the constructor, so no getter returns null. Each getter returns the same instance every time, so
 * producers post to it and observers watch that one channel. Upload, delete, move and rename
 * results are raw JSONObject payloads.
 */
package com.galvonex.chatfile.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.response.CreateDirResult;
import com.galvonex.chatfile.data.response.FolderResult;
import com.galvonex.chatfile.data.response.ListFileResult;

import org.json.JSONObject;

public class FileViewModel {
    private MutableLiveData<ListFileResult> fileList;
    private MutableLiveData<ListFileResult> searchFileList;
    private MutableLiveData<ListFileResult> mediaFileList;
    /**
     * Whether the file tabs are choosing files; the host screen sets it.
     */
    private MutableLiveData<Boolean> selectMode;
    private MutableLiveData<Boolean> loading;
    private MutableLiveData<CreateDirResult> createDirResult;
    private MutableLiveData<JSONObject> uploadResult;
    private MutableLiveData<JSONObject> deleteResult;
    private MutableLiveData<FolderNav> folderNav;
    private MutableLiveData<FolderResult> folderResult;
    private MutableLiveData<JSONObject> moveResult;
    private MutableLiveData<JSONObject> moveFolderResult;
    private MutableLiveData<JSONObject> renameResult;

    /**
     * All thirteen channels start with no value set, so observers receive nothing until the first
     * set or post.
     */
    public FileViewModel() {
        fileList = new MutableLiveData<>();
        searchFileList = new MutableLiveData<>();
        mediaFileList = new MutableLiveData<>();
        selectMode = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        createDirResult = new MutableLiveData<>();
        uploadResult = new MutableLiveData<>();
        deleteResult = new MutableLiveData<>();
        folderNav = new MutableLiveData<>();
        folderResult = new MutableLiveData<>();
        moveResult = new MutableLiveData<>();
        moveFolderResult = new MutableLiveData<>();
        renameResult = new MutableLiveData<>();
    }

    public MutableLiveData<ListFileResult> getFileList() {
        return fileList;
    }

    public MutableLiveData<ListFileResult> getSearchFileList() {
        return searchFileList;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<CreateDirResult> getCreateDirResult() {
        return createDirResult;
    }

    public MutableLiveData<JSONObject> getUploadResult() {
        return uploadResult;
    }

    public MutableLiveData<JSONObject> getDeleteResult() {
        return deleteResult;
    }

    public MutableLiveData<FolderNav> getFolderNav() {
        return folderNav;
    }

    public MutableLiveData<FolderResult> getFolderResult() {
        return folderResult;
    }

    /**
     * Returns the moveResult channel, which is separate from the moveFolderResult channel.
     */
    public MutableLiveData<JSONObject> getMoveFileResult() {
        return moveResult;
    }

    public MutableLiveData<JSONObject> getMoveFolderResult() {
        return moveFolderResult;
    }

    public MutableLiveData<ListFileResult> getMediaFileList() {
        return mediaFileList;
    }

    public MutableLiveData<Boolean> getSelectMode() {
        return selectMode;
    }

    public MutableLiveData<JSONObject> getRenameResult() {
        return renameResult;
    }
}
