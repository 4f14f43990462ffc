/*
 * Shows the cached-storage list: onCreate applies the status-bar style, then builds the model and
 * its presenter. The presenter sets its window insets, and then the model loads the cache
 * selection. The StorageView callbacks go to the presenter: a loaded list fills the adapter,
 * showLoading refreshes the bottom bar, and showEmptyState clears the checks. dismissLoading
 * finishes the activity, and onDestroy releases the model.
 */
package com.galvonex.filemanager.ui.activity;

import android.os.Bundle;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.filemanager.bean.YzjStorageData;
import com.galvonex.filemanager.contract.StorageContract;
import com.galvonex.filemanager.icon.ActivityStyleConfig;
import com.galvonex.filemanager.model.StorageSectionModel;
import com.galvonex.filemanager.ui.presenter.StorageSectionPresenter;
import com.galvonex.module.filemanager.R;

import java.util.List;

public class StorageSectionUI extends SwipeBackActivity implements StorageContract.StorageView {

    private StorageSectionModel model;
    private StorageSectionPresenter presenter;

    /**
     * Order matters: the presenter takes the model, and loading starts last so its results find a
     * presenter ready to receive them.
     */
    private void initPresenter() {
        // init Model
        this.model = new StorageSectionModel(this);

        this.presenter = new StorageSectionPresenter(this, model);

        this.presenter.applyWindowInsets();

        this.model.loadCacheSelection();
    }

    @Override
    public void showLoading() {
        presenter.updateBottomBar();
    }

    @Override
    public void showEmptyState() {
        presenter.clearCheck();
    }

    @Override
    public void dismissLoading() {
        this.finish();
    }

    @Override
    public void onStoragesLoaded(List<YzjStorageData> dataList) {
        presenter.onStoragesLoaded(dataList);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_file_store);

        ActivityStyleConfig config = new ActivityStyleConfig();
        config.setStatusBarMode(1);
        config.setStatusBarColor(0x0);
        config.setDarkIcons(true);
        config.apply(this);

        initPresenter();
    }

    @Override
    protected void onDestroy() {
        model.onDestroy();
        super.onDestroy();
    }
}
