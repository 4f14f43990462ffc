/*
 * Presents the storage management screen, backed by a FileStoreManageModel. The constructor finds
 * the views and wires the click listeners, including a clickable keyword inside the repair tip.
 * The model reports results through onStorageLoaded, onRepairDone and onClearDone. User actions go
 * back to the model: confirming a repair calls reloadAndRefresh, confirming a cache clear calls
 * registerLoader, and back calls refreshView. showClearing and onClearDone open and close a shared
 * loading dialog around a clear.
 */
package com.galvonex.filemanager.ui.presenter;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.textspan.helper.SpanHelper;
import com.galvonex.common.res.R;
import com.galvonex.filemanager.FileStorageManager;
import com.galvonex.filemanager.StorageNavigator;
import com.galvonex.filemanager.data.StorageFileInfo;
import com.galvonex.filemanager.model.FileStoreManageModel;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.filemanager.ui.widget.StorageSortView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * Clicks are told apart by comparing view references, not ids.
 */
public class FileStoreManagePresenter implements View.OnClickListener {
    private Activity mAct;
    private FileStoreManageModel host;

    private View contentView;
    private View loadingView;
    private View topBar;


    // top bar
    private View backView;
    //已用存储
    private TextView usedStorageText;
    //网盘已用百分比
    private TextView usedPercentText;

    //file cache size
    private TextView fileCacheSizeText;
    //other cache size
    private TextView otherCacheSizeText;
    //other cache clear
    private View clearCacheView;
    //file cache manage
    private View fileCacheManageView;


    private TextView repairText;

    private StorageSortView storageSortBar;
    private ProgressBar storageProgress;


    /**
     * All views must exist in the activity layout before construction, since initRepairTip uses
     * three of them immediately.
     */
    public FileStoreManagePresenter(Activity act, FileStoreManageModel model) {
        mAct = act;
        host = model;
        contentView = act.findViewById(R.id.svContent);
        loadingView = act.findViewById(R.id.llLoading);
        topBar = act.findViewById(R.id.rl_top_bar);
        backView = act.findViewById(R.id.iv_back);
        usedStorageText = act.findViewById(R.id.tvYzjUsedStorage);
        usedPercentText = act.findViewById(R.id.tvYzjUsedPercent);
        fileCacheSizeText = act.findViewById(R.id.tvFileCacheSize);
        otherCacheSizeText = act.findViewById(R.id.tvOtherCacheSize);
        clearCacheView = act.findViewById(R.id.tvOtherCacheClear);
        fileCacheManageView = act.findViewById(R.id.tvFileCacheManage);
        repairText = act.findViewById(R.id.tvRepairData);
        storageSortBar = act.findViewById(R.id.storageSortBar);

        storageProgress = act.findViewById(R.id.pbYzjStorage);

        initRepairTip();
    }


    /**
     * Besides the repair tip, this also registers this presenter for the cache manage, cache clear
     * and back views.
     */
    private void initRepairTip() {
        fileCacheManageView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        backView.setOnClickListener(this);

        String keyword = ResourceUtils.getString(R.string.fm_click_to_repair);
        ClickableSpan tag = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showRepairDialog();
            }
        };
        // Only the keyword substring inside the tip text gets the theme color, size 12 and the
        // click span, so tapping anywhere else does nothing.
        SpanHelper.with(repairText, ResourceUtils.getString(R.string.fm_repair_local_data_tip))
                .color(R.color.theme_fc18, new String[]{keyword})
                .size(12, true, new String[]{keyword})
                .click(tag, new String[]{keyword}).build();
    }

    private void showRepairDialog() {
        // The cancel button has no listener. Only OK starts the reload.
        DialogUtils.showConfirmDialog(mAct, ResourceUtils.getString(R.string.fm_tip), ResourceUtils.getString(R.string.fm_repair_local_data_notice), ResourceUtils.getString(android.R.string.cancel), null,
                ResourceUtils.getString(android.R.string.ok), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View bt) {
                        host.reloadAndRefresh();
                    }
                });
    }

    private void openCacheManage() {
        StorageNavigator.openStorageSection(mAct);
    }

    private void showClearCacheDialog() {
        // Only OK acts, by calling the model's registerLoader. showClearing and onClearDone handle
        // the loading dialog that follows.
        DialogUtils.showConfirmDialog(mAct, ResourceUtils.getString(R.string.fm_tip), ResourceUtils.getString(R.string.fm_clear_cache_notice), ResourceUtils.getString(android.R.string.cancel), null,
                ResourceUtils.getString(android.R.string.ok), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View bt) {
                        host.registerLoader();
                    }
                });
    }

    private void bindStorage(StorageFileInfo sc) {
        // Download size drives the file cache row and cache size drives the other cache row. Each
        // action is disabled while its size is 0.
        double fileCacheSize = sc.getDownloadSize();
        double otherCacheSize = sc.getCacheSize();
        fileCacheManageView.setEnabled(fileCacheSize > 0);
        clearCacheView.setEnabled(otherCacheSize > 0);
        fileCacheSizeText.setText(FileOpener.formatSizeBinary(fileCacheSize));
        otherCacheSizeText.setText(FileOpener.formatSizeBinary(otherCacheSize));

        // The used storage text shows the app's size, while the percent text uses a separate ratio
        // from the same info.
        double usedSize = sc.getAppStorageSize();
        String usedStorage = FileOpener.formatSizeBinary(usedSize);
        usedStorageText.setText(usedStorage);
        String usedProgressString = FileOpener.formatPercent(sc.getYzjFileRatio());
        usedPercentText.setText(ResourceUtils.getFormattedString(R.string.fm_yzj_used_storage_percent_format, new Object[]{usedProgressString}));

        // A scale of 1000 gives per-mille precision. Progress is the app's share of total space,
        // clamped to at least 50 so a small share stays visible: 2 GB of 64 GB gives 31, which is
        // raised to 50.
        storageProgress.setMax(1000);
        int progress = 0;
        // When the app uses nothing, the sort bar shows its simple view and the progress stays at
        // 0.
        if (sc.getAppStorageSize() == 0) {
            storageSortBar.showSimpleView();
        } else {
            storageSortBar.bindStorageInfo(sc);
            progress = Math.min(Math.max((int) (sc.getAppStorageSize() / sc.getSdCardTotalSize() * 1000), 50), 1000);
        }
        storageProgress.setProgress(progress);

        // The secondary bar shows all used space and is kept at least 50 ahead of progress: 40 GB
        // used of 64 GB gives 625 and is kept, while 3 GB gives 46, which is raised to 100 when
        // progress is 50.
        int tempSecondary = (int) (sc.getUsedStorageSize() / sc.getSdCardTotalSize() * 1000);
        if (tempSecondary - progress <= 50) {
            tempSecondary = progress + 50;
        }
        // Capped at 999 so some unused space always shows, even when the disk is full.
        int secondary = Math.min(tempSecondary, 999);
        storageProgress.setSecondaryProgress(secondary);
    }


    /**
     * The content and the loading view are always shown opposite each other.
     */
    private void showLoading(boolean isVisible) {
        contentView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A true loading flag means the loading view is hidden here. The info is stored in the
     * FileStorageManager singleton before it is bound.
     */
    public void onStorageLoaded(boolean loading, StorageFileInfo info) {
        if (loading) {
            showLoading(false);
        }
        FileStorageManager.getInstance().setStoreCallback(info);
        bindStorage(info);
    }

    public void showClearing() {
        // Disabled before the dialog appears so the clear cannot be started twice. The dialog is
        // not cancelable.
        clearCacheView.setEnabled(false);
        LoadingDialogHelper.getInstance().showLoadingResCancelable(mAct, R.string.fm_file_clearing, false, false);
    }

    public void applyInsets() {
        // Runs on each insets dispatch and moves the top bar below the status bar by setting its
        // top margin. The insets are returned unconsumed so that other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(topBar, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Assumes the top bar's parent is a LinearLayout. Other layout params would fail
                // this cast.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBar.getLayoutParams();
                params.topMargin = insets.getSystemWindowInsetTop();
                return insets;
            }
        });
    }

    /**
     * A false loadAll leaves the screen unchanged. Only a full reload swaps in the loading view.
     */
    public void onRepairDone(boolean loadAll) {
        if (loadAll) {
            showLoading(true);
        }
    }

    public void onClearDone(boolean success) {
        if (success) {
            // On success the dialog stays open with a success message. On failure it is dismissed.
            LoadingDialogHelper.getInstance().updateLoadingText(ResourceUtils.getString(R.string.fm_clear_cache_success));
        } else {
            LoadingDialogHelper.getInstance().dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == clearCacheView) {
            showClearCacheDialog();
        } else if (v == fileCacheManageView) {//文件缓存管理弹出
            openCacheManage();
        } else if (v == backView) {
            // Back does not finish the activity here. It asks the model to refresh.
            host.refreshView();
        }
    }
}
