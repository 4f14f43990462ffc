/*
 * Runs the storage management screen: onCreate applies the status-bar style, then builds the model
 * and a presenter that wraps it. The presenter applies its insets, and then the model starts
 * loading stats. Each FileListView callback from the model is passed to one presenter method,
 * except dismissLoading, which finishes the activity. The model is released in onDestroy.
 */
package com.galvonex.filemanager.ui.activity;

import android.os.Bundle;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.filemanager.contract.FileListContract;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.filemanager.icon.ActivityStyleConfig;
import com.galvonex.filemanager.model.FileStoreManageModel;
import com.galvonex.filemanager.ui.presenter.FileStoreManagePresenter;
import com.galvonex.module.filemanager.R;

/**
 * 文件存储管理页面
 */
public class FileStoreManageUI extends SwipeBackActivity implements FileListContract.FileListView {

    private FileStoreManageModel storeModel;
    private FileStoreManagePresenter storePresenter;

    /**
     * The presenter needs the model in its constructor, and the stats load starts only after the
     * presenter exists to receive the callbacks.
     */
    private void initPresenter() {
        // init Model
        storeModel = new FileStoreManageModel(this);

        storePresenter = new FileStoreManagePresenter(this, storeModel);

        storePresenter.applyInsets();

        storeModel.loadStats(true);
    }

    @Override
    public void onFileStatusChanged(boolean isCheck, StorageFileInfo data) {
        storePresenter.onStorageLoaded(isCheck, data);
    }

    @Override
    public void onSelectionCleared() {
        storePresenter.showClearing();
    }

    @Override
    public void dismissLoading() {
        finish();
    }

    /**
     * Passes the flag to the presenter's onRepairDone.
     */
    @Override
    public void setCheckable(boolean b) {
        storePresenter.onRepairDone(b);
    }

    /**
     * Passes the flag to the presenter's onClearDone.
     */
    @Override
    public void setMultiSelect(boolean isMuti) {
        storePresenter.onClearDone(isMuti);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_storage_manage);

        ActivityStyleConfig config = new ActivityStyleConfig();
        config.setStatusBarMode(1);
        config.setStatusBarColor(0x0);
        config.setDarkIcons(true);
        config.apply(this);

        initPresenter();
    }


    /**
     * The model is always created in onCreate, so it is released here without a null check, before
     * the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        storeModel.onDestroy();
        super.onDestroy();
    }
}
