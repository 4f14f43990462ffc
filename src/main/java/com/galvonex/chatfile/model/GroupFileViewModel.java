package com.galvonex.chatfile.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.operation.ChatFileOperator;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.chatfile.operation2.FileOperationHelper;
import com.galvonex.chatfile.viewmodel.FileViewModel;

import java.util.List;

/**
 * Base view model for group-file screens. Helpers are created on first use; subclasses swap the
 * operator by overriding getFileManager.
 */
public class GroupFileViewModel extends AndroidViewModel {

    protected ChatFileOperator fileManager;
    protected FileViewModel fileRepository;
    protected FileCache fileSource;
    protected FileOperationHelper fileCache;

    public GroupFileViewModel(@NonNull Application application) {
        super(application);
    }

    public static GroupFileViewModel obtain(@NonNull FragmentActivity activity) {
        return ViewModelProviders.of(activity)
                .get(GroupFileViewModel.class);
    }

    /**
     * 重命名文件
     *
     * @param groupId     群Id
     * @param newFileInfo 目标文件名称
     * @param fileId      文件Id
     */
    public void updateFileInfo(String groupId, KdFileInfo newFileInfo, String fileId) {
        getFileManager().renameFolder(fileId, newFileInfo.getFileId(), groupId);
    }

    public void deleteFile(String groupId, boolean fromMyFile, KdFileInfo fileInfo) {
        getFileManager().deleteFolder(groupId, fileInfo);
    }

    /**
     * 删除文件|文件夹
     *
     * @param groupId            群Id
     * @param fromMyFile         是否来自我的文件
     * @param selectFileInfoList 选中的文件信息列表
     */
    public void relocateFiles(String groupId, boolean fromMyFile, List<KdFileInfo> selectFileInfoList) {
        getFileManager().deleteFiles(groupId, fromMyFile, selectFileInfoList);
    }

    /**
     * 查询文件夹列表
     *
     * @param groupId       群Id
     * @param fileId        文件id
     * @param folderName    文件夹名称
     * @param pageParams    页码对象
     * @param isPullRefresh 是否是下拉刷新
     */
    public void listFolderPage(String groupId, String fileId, String folderName, PageParams pageParams, boolean isPullRefresh) {
        // Page-based listing never sends a sort value. The offsets and limit are taken straight
        // from pageParams.
        listFolder(groupId, fileId, folderName, pageParams.fileOffset, pageParams.folderOffset, pageParams.limit, null, isPullRefresh);
    }

    /**
     * 查询群文件列表
     *
     * @param type          类型
     * @param groupId       群ID
     * @param fileId        文件ID
     * @param folderName    文件夹名称
     * @param fileOffset    文件偏移值
     * @param folderOffset  文件夹偏移值
     * @param limit         分页大小
     * @param sort          排序值
     * @param isPullRefresh 是否是下拉刷新
     */
    public void listFiles(String type, String groupId, String fileId, String folderName, int fileOffset,
                          int folderOffset, int limit, String sort, boolean isPullRefresh) {
        getFileManager().listFiles(type, groupId, fileId, folderName, fileOffset, folderOffset, limit, sort, isPullRefresh);
    }

    /**
     * Built once from the repository and cache getters; subclasses override this to supply another
     * operator.
     */
    public ChatFileOperator getFileManager() {
        if (fileManager == null) {
            fileManager = new ChatFileOperator(getFileRepository(), getFileSource());
        }
        return fileManager;
    }

    public FileCache getFileSource() {
        if (fileSource == null) {
            fileSource = new FileCache();
        }
        return fileSource;
    }

    public FileOperationHelper getFileCache() {
        if (fileCache == null) {
            fileCache = new FileOperationHelper();
        }
        return fileCache;
    }

    public FileViewModel getFileRepository() {
        if (fileRepository == null) {
            fileRepository = new FileViewModel();
        }
        return fileRepository;
    }

    /**
     * 查询我的文件
     *
     * @param groupId       群Id
     * @param fileId        文件Id
     * @param folderName    文件夹名称
     * @param fileOffset    文件偏移量
     * @param folderOffset  文件夹偏移量
     * @param limit         分页大小
     * @param sort          文件排序类型
     * @param isPullRefresh 是否是下拉刷新
     */
    public void listDocs(String groupId, String fileId, String folderName, int fileOffset,
                         int folderOffset, int limit, String sort, boolean isPullRefresh) {
        // This type string selects the document list; listImagesAndVideos passes "imageAndVideo"
        // instead.
        String type = "doc";
        listFiles(type, groupId, fileId, folderName, fileOffset, folderOffset, limit, sort, isPullRefresh);
    }

    public void listDocs(String groupId, String fileId, String folderName, PageParams pageParams, boolean isPullRefresh) {
        // Overload that always passes a null sort.
        listDocs(groupId, fileId, folderName, pageParams.fileOffset, pageParams.folderOffset, pageParams.limit, null, isPullRefresh);
    }

    /**
     * 更新 文件标签
     *
     * @param flag   文件标签
     * @param fileId 文件ID
     */
    public void updateFileFlag(String flag, String fileId) {
        getFileManager().createFolder(flag, fileId);
    }

    /**
     * 获取图片视频列表
     *
     * @param groupId       群Id
     * @param fileId        文件Id
     * @param folderName    文件夹名称
     * @param fileOffset    文件偏移量
     * @param folderOffset  文件夹偏移量
     * @param limit         分页大小
     * @param sort          文件排序类型
     * @param isPullRefresh 是否是下拉刷新
     */
    public void listImagesAndVideos(String groupId, String fileId, String folderName, int fileOffset,
                                    int folderOffset, int limit, String sort, boolean isPullRefresh) {
        // GFListRequest marks every returned entry as not movable when its type equals this value.
        String type = "imageAndVideo";
        listFiles(type, groupId, fileId, folderName, fileOffset, folderOffset, limit, sort, isPullRefresh);
    }


    public void listImagesAndVideos(String groupId, String fileId, String folderName, PageParams pageParams, boolean isPullRefresh) {
        // Overload that always passes a null sort.
        listImagesAndVideos(groupId, fileId, folderName, pageParams.fileOffset, pageParams.folderOffset, pageParams.limit, null, isPullRefresh);
    }

    /**
     * 查询文件夹列表
     *
     * @param groupId       群Id
     * @param fileId        文件夹Id
     * @param folderName    文件夹名称
     * @param fileOffset    文件偏移量
     * @param folderOffset  文件夹偏移量
     * @param limit         分页大小
     * @param sort          文件排序类型
     * @param isPullRefresh 是否是下拉刷新
     */
    public void listFolder(String groupId, String fileId, String folderName, int fileOffset, int folderOffset,
                           int limit, String sort, boolean isPullRefresh) {
        // All folder listings route through here, including FolderSelectViewModel.loadFolder.
        getFileManager().listFolders(groupId, fileId, folderName, fileOffset, folderOffset, limit, sort, isPullRefresh);
    }

    /**
     * Disposes only an operator that was actually created. The getter is not called here, so
     * clearing never builds one.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (fileManager != null) {
            fileManager.dispose();
        }
    }
}
