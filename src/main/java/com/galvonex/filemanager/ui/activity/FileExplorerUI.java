/*
 * Hosts the file-picker screen, but builds its model and presenter only after storage permission
 * is granted; if permission is denied, the activity closes. The model is created first, then the
 * presenter around it, and then the model's open mode is set up. After that, model callbacks
 * arrive through the FolderView methods and are passed to the presenter. Back presses, activity
 * results and teardown go to the model or presenter, with null checks covering the case where
 * permission was never granted.
 */
package com.galvonex.filemanager.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.contract.FolderContract;
import com.galvonex.filemanager.icon.ActivityStyleConfig;
import com.galvonex.filemanager.model.FileExplorerModel;
import com.galvonex.filemanager.ui.presenter.FileExplorerPresenter;
import com.galvonex.module.filemanager.R;
import com.galvonex.permission.PermissionCallback;

import java.util.List;

public class FileExplorerUI extends SwipeBackActivity implements FolderContract.FolderView {

    private FileExplorerModel explorerModel;
    private FileExplorerPresenter explorerPresenter;

    /**
     * Builds the model before the presenter because the presenter takes it in its constructor.
     * initOpenMode runs only after both exist.
     */
    private void initPresenters() {
        // init Model
        explorerModel = new FileExplorerModel(this);

        explorerPresenter = new FileExplorerPresenter(this, explorerModel);

        explorerModel.initOpenMode();
    }

    /**
     * Reads the config from the model to set up the presenter, so it relies on initPresenters
     * having already run.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        explorerPresenter.init(explorerModel.getConfig());
    }

    @Override
    public void onEmpty() {
        explorerPresenter.updateSendButton();
    }

    /**
     * Closes the screen with the hold / out animation pair rather than a plain finish.
     */
    @Override
    public void dismissLoading() {
        this.finishWithAnim(R.anim.hold, R.anim.out_anim);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Passes the folder path and its items to the presenter to display.
     */
    @Override
    public void onFilesLoaded(String path, List<FEItemData> dataList) {
        explorerPresenter.showFileList(path, dataList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        explorerModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * While the model exists and reports it can operate, back moves up within the browsed folders
     * instead of leaving the screen. The null check covers a model that was never built because
     * permission was not granted.
     */
    @Override
    public void onBackPressed() {
        if (null != explorerModel && explorerModel.canOperate()) {
            explorerModel.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_file_explorer);
        // The status bar style is applied after setContentView, so it acts on the layout that was
        // just set.
        ActivityStyleConfig config = new ActivityStyleConfig();
        config.setStatusBarMode(1);
        config.setStatusBarColor(0x0);
        config.setDarkIcons(true);
        config.apply(this);

        // The model, presenter and action bar exist only once permission is granted; a denial
        // finishes the activity without building them.
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> perms) {
                initPresenters();
                initActionBar(FileExplorerUI.this);
            }

            @Override
            public void onDenied(int requestCode, List<String> perms) {
                FileExplorerUI.this.finish();
            }
        });

    }

    /**
     * The presenter is null if permission was denied, so release only runs when it was built.
     */
    @Override
    protected void onDestroy() {
        if (explorerPresenter != null)
            explorerPresenter.onRelease();
        super.onDestroy();
    }

    /**
     * The error code is used as the presenter's open mode.
     */
    @Override
    public void showError(int what) {
        explorerPresenter.setOpenMode(what);
    }
}
