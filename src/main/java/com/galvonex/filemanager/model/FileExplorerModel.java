/*
 * Backs a folder browser. It picks a starting folder from the open mode, asks FileListLoader for
 * folder contents, and passes results to the view, recording the folder of the last delivered
 * result as currentPath. Selections are kept in a map keyed by file path, limited by a configured
 * maximum. The FEConfig is read from the activity intent at construction, and getConfig falls back
 * to FEConfig.getDefault when none was passed.
 */
package com.galvonex.filemanager.model;

import android.content.Intent;
import android.text.TextUtils;

import com.galvonex.filemanager.StoragePathConfig;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.contract.FolderContract;
import com.galvonex.filemanager.data.FileListLoader;
import com.galvonex.filemanager.helper.FileSelectHelper;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Description：文件管理器MODEL
 *
 */
public class FileExplorerModel implements FolderContract.FolderListCallback {
    /**
     * 文件管理器配置项
     */
    private FEConfig config;
    /**
     * 当前已选择的Files
     */
    private HashMap<String, FEItemData> selectedFiles = new HashMap<>();
    private FolderContract.FolderView view;
    /**
     * Starts as YZJ_OWN, so calling changeOpenMode with YZJ_OWN before any other mode is applied
     * does nothing.
     */
    private int openMode = OpenMode.YZJ_OWN.getValue();
    private FileListLoader fileListLoader;
    /**
     * 当前浏览的路径
     */
    private String currentPath;

    public FileExplorerModel(FolderContract.FolderView view) {
        this.view = view;
        // The model registers itself as the loader's callback, so every load ends in
        // onFilesLoaded.
        this.fileListLoader = new FileListLoader(this);
        // Must run after view is set, because it reads the view's activity.
        readConfigFromIntent();
    }

    /**
     * 刷新Select File相关信息;
     */
    private void updateSelection(boolean select, FEItemData child) {
        if (child == null || child.getFileItem() == null) {
            return;
        }
        // Items without a file path are ignored, because the path is the map key.
        if (TextUtils.isEmpty(child.getFileItem().getFilePath())) {
            return;
        }
        String filePath = child.getFileItem().getFilePath();
        if (select) {
            getSelectedFiles().put(filePath, child);
        } else {
            getSelectedFiles().remove(filePath);
        }
    }

    /**
     * 读取传参配置信息
     */
    private void readConfigFromIntent() {
        if (view.getActivity() != null) {
            Intent intent = view.getActivity().getIntent();
            if (intent.hasExtra("extra_fe_config")) {
                config = intent.getParcelableExtra("extra_fe_config");
            }
        }
    }

    private void applyOpenMode(int openMode) {
        this.openMode = openMode;

        if (this.openMode == OpenMode.YZJ_OWN.getValue()) {
            // YZJ_OWN lists the download directory with the local flag false, and LOCAL lists the
            // external storage root with it true. Any other mode value only updates the field and
            // loads nothing.
            fileListLoader.loadFiles(PathUtils.getDownloadDir(), false, false);
        } else if (this.openMode == OpenMode.LOCAL.getValue()) {
            fileListLoader.loadFiles(StoragePathConfig.externalStoragePath, false, true);
        }
    }

    public void loadFolder(String path, boolean isPathChanged) {
        // isPathChanged is passed as the loader's recursive argument; the local flag follows the
        // current open mode.
        this.fileListLoader.loadFiles(path, isPathChanged, this.openMode == OpenMode.LOCAL.getValue());
    }

    public void selectFile(boolean selected, FEItemData feItemData, FEConfig mConfig) {
        feItemData.setCheck(selected);
        // In single-select mode the map is cleared before the update. Selecting B after A leaves
        // only B, and deselecting anything empties the map.
        if (mConfig.isSelectOne()) {
            getSelectedFiles().clear();
        }
        updateSelection(selected, feItemData);
        // view.onEmpty is called after every selection change.
        view.onEmpty();
    }

    public HashMap<String, FEItemData> getSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new HashMap<>();
        }
        return selectedFiles;
    }

    public void initOpenMode() {
        FEConfig config = getConfig();
        int customOpenMode = config.getOpenPriorMode();
        // An open-prior-mode of 0 means none was configured and maps to YZJ_OWN.
        applyOpenMode((customOpenMode == 0) ? OpenMode.YZJ_OWN.getValue() : customOpenMode);
    }

    public boolean canOperate() {
        // currentPath stays null until the first load result arrives.
        return FileSelectHelper.isCustomStoragePath(currentPath, openMode);
    }

    public FEConfig getConfig() {
        if (config == null) {
            return FEConfig.getDefault();
        }
        return config;
    }

    public void refreshView() {
        this.view.dismissLoading();
    }

    public boolean isSelectionBlocked(FEItemData child) {
        if (child.getFileItem() == null) {
            return true;
        }
        if (TextUtils.isEmpty(child.getFileItem().getFilePath())) {
            return true;
        }
        // 未配置时默认最多选择9个
        int maxCanSelectedCount = 9;
        // Reads the field, not getConfig, so without a passed config the default config's maximum
        // is not consulted.
        FEConfig config = this.config;
        // Only a positive configured count replaces the default of 9; zero or a negative value
        // keeps 9.
        if (config != null && config.getMaxSelectCount() > 0) {
            maxCanSelectedCount = config.getMaxSelectCount();
        }

        // Below the limit any item may be selected; at the limit, only an already selected path is
        // allowed, so it can still be toggled off. With a limit of 9 and 9 chosen, a new path is
        // blocked but a chosen one is not.
        if (getSelectedFiles().size() < maxCanSelectedCount) {
            return false;
        }
        if (getSelectedFiles().containsKey(child.getFileItem().getFilePath())) {
            return false;
        }
        return true;
    }

    public void goBack() {
        if (!TextUtils.isEmpty(currentPath)) {
            File file = new File(currentPath);
            File parentPath = file.getParentFile();
            // currentPath changes only when this load's result comes back, not here.
            loadFolder(parentPath.getPath(), false);
        }
    }

    @Override
    public void onFilesLoaded(String path, List<FEItemData> fileData) {
        if (view != null) {
            // currentPath is only updated while a view exists.
            currentPath = path;
            view.onFilesLoaded(path, fileData);
        }
    }

    public void onActivityResult(int resultCode, int requestCode, Intent data) {

    }

    public void changeOpenMode(int mode) {
        if (openMode != mode) {
            applyOpenMode(mode);
            // showError is called with the new mode after the new load has started.
            view.showError(mode);
        }
    }

}
