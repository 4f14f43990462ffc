/*
 * View model for choosing a target folder. It pages folder listings through the inherited
 * listFolder and replaces the inherited operator with a ChatFileMover so that selected files can
 * be moved. The operator is created on the first getFileManager call and cached in the shared
 * fileManager field. moveFiles acts only once that field holds a ChatFileMover.
 */
package com.galvonex.chatfile.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.chatfile.operation.ChatFileMover;
import com.galvonex.chatfile.operation.ChatFileOperator;

import java.util.List;

public class FolderSelectViewModel extends GroupFileViewModel {

    public FolderSelectViewModel(@NonNull Application application) {
        super(application);
    }

    public static FolderSelectViewModel obtain(@NonNull FragmentActivity activity) {
        return ViewModelProviders.of(activity)
                .get(FolderSelectViewModel.class);
    }

    public void loadFolder(String groupId, String fileId, String folderName, int fileOffset,
                           int folderOffset, int limit, String sort, boolean needResetAll) {
        // needResetAll is passed in the slot where the parent expects isPullRefresh.
        listFolder(groupId, fileId, folderName, fileOffset, folderOffset, limit, sort, needResetAll);
    }

    @Override
    public ChatFileOperator getFileManager() {
        if (fileManager == null) {
            fileManager = new ChatFileMover(getFileRepository(), getFileSource());
        }
        return fileManager;
    }

    /**
     * 移动文件
     *
     * @param groupId        群Id
     * @param selectFileList 选中的文件列表
     * @param toFileId       目标文件夹Id
     */
    public void moveFiles(String groupId, List<KdFileInfo> selectFileList, String toFileId) {
        // The check reads the field directly, so moveFiles does nothing until getFileManager has
        // run at least once.
        if (fileManager instanceof ChatFileMover) {
            ((ChatFileMover) getFileManager()).moveFiles(groupId, selectFileList, toFileId);
        }
    }

}
