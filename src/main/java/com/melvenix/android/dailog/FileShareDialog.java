/*
 * Builds the "more" action sheet for a file from a ShareFileConfig. setConfig stores the config,
 * sets the title and calls reloadItems. reloadItems shows the dialog, clears the inherited
 * itemList, lets buildItems append entries in a fixed order, and notifies the adapter. Each
 * entry's click lambda captures the file info and delegates to the WebFilePresenter, or to
 * FileShareUtils for collecting. With a null presenter, every action except collect does nothing.
 * Entries are gated by source, the download permission and the cloud disk flag.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.ShareFileConfig;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.viewmodel.WebFilePresenter;
import com.dornemex.eas.eclite.ui.utils.FileShareUtils;

public class FileShareDialog extends ShareOtherDialog {
    private final WebFilePresenter filePresenter;
    /**
     * Null until setConfig; getConfig substitutes the default config meanwhile.
     */
    private ShareFileConfig shareFileConfig;

    public FileShareDialog(Context context, WebFilePresenter filePresenter) {
        super(context);
        this.filePresenter = filePresenter;
    }

    /**
     * Clearing first keeps repeated setConfig calls from duplicating entries.
     */
    private void reloadItems() {
        show();
        itemList.clear();
        buildItems();
        adapter.notifyDataSetChanged();
    }


    private void addForwardItem(int docFileType, KdFileInfo kdFileInfo) {
        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_forward;
        item.labelRes = R.string.webview_foward;
        // The type and file are captured when the item is built; a later config change needs a
        // rebuild to reach this handler.
        item.clickListener = v -> forward(docFileType, kdFileInfo, v);
        itemList.add(item);
    }


    private void forward(int docFileType, KdFileInfo kdFileInfo, View view) {
        if (null != filePresenter) {
            filePresenter.handleFileAction(mContext, docFileType, kdFileInfo);
        }
    }

    private void addCloudDiskItem(KdFileInfo kdFileInfo) {
        if (ShareFileConfig.isShowSaveCloudDisk()) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_cloud;
            item.labelRes = R.string.titlebar_popupwinodw_item_2kingdee;
            item.clickListener = v -> saveToCloudDisk(kdFileInfo, v);
            itemList.add(item);
        }
    }

    private void addCollectItem(KdFileInfo kdFileInfo, int sourceFrom) {
        // Offered only when sourceFrom is 0 and FileShareUtils accepts the file as a normal file.
        if (sourceFrom == 0 && FileShareUtils.isNormalFile(kdFileInfo)) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_collection;
            item.labelRes = R.string.titlebar_popupwinodw_item_sc;
            item.clickListener = v -> collect(kdFileInfo, v);
            itemList.add(item);
        }
    }

    private void sendToPc(KdFileInfo kdFileInfo, View v) {
        if (null != filePresenter) {
            filePresenter.sendFile(mContext, kdFileInfo);
        }
    }

    private void addShareItem(KdFileInfo kdFileInfo) {
        // Reads getConfig(), so a null config falls back to the default.
        if (getConfig().isDownloadAllowed()) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_share_normal;
            item.labelRes = R.string.titlebar_popupwinodw_item_share;
            item.clickListener = v -> share(kdFileInfo, v);
            itemList.add(item);
        }
    }

    private void addOpenOtherItem(KdFileInfo kdFileInfo, int sourceFrom) {
        // Needs both a sourceFrom of 0 and download permission, unlike the share entry, which only
        // needs permission.
        if (sourceFrom == 0 && getConfig().isDownloadAllowed()) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_other;
            item.labelRes = R.string.titlebar_popupwinodw_item_openelse;
            item.clickListener = v -> openWithOtherApp(kdFileInfo, v);
            itemList.add(item);
        }
    }

    private void openWithWps(KdFileInfo kdFileInfo, View v) {
        if (null != filePresenter && null != kdFileInfo) {
            filePresenter.openWithWps(mContext, kdFileInfo);
        }
    }

    private void addWpsItem(KdFileInfo kdFileInfo) {
        if (getConfig().isDownloadAllowed()) {
            ShareItem item = new ShareItem();
            item.iconRes = R.drawable.more_btn_wps;
            item.labelRes = R.string.titlebar_popupwinodw_item_wps;
            item.clickListener = v -> openWithWps(kdFileInfo, v);
            itemList.add(item);
        }
    }

    private void openWithOtherApp(KdFileInfo kdFileInfo, View v) {
        if (null != filePresenter && null != kdFileInfo) {
            filePresenter.openOther(mContext, kdFileInfo);
        }
    }

    /**
     * Added without any condition, like the forward entry.
     */
    private void addSendToPcItem(KdFileInfo kdFileInfo) {
        ShareItem item = new ShareItem();
        item.iconRes = R.drawable.more_btn_pc;
        item.labelRes = R.string.titlebar_popupwinodw_item_2pc;
        item.clickListener = v -> sendToPc(kdFileInfo, v);
        itemList.add(item);
    }

    private void share(KdFileInfo kdFileInfo, View v) {
        if (null != filePresenter && null != kdFileInfo) {
            filePresenter.shareFile(mContext, kdFileInfo);
        }
    }

    /**
     * Does not go through the presenter, so it still runs when the presenter is null.
     */
    private void collect(KdFileInfo kdFileInfo, View v) {
        FileShareUtils.addToCollection(mContext, kdFileInfo);
    }

    private void saveToCloudDisk(KdFileInfo kdFileInfo, View v) {
        if (null != filePresenter ) {
            filePresenter.saveToCloudDisk(mContext, kdFileInfo);
        }
    }

    /**
     * Returns the config set through setConfig, or the default config when none was set.
     */
    public ShareFileConfig getConfig() {
        return shareFileConfig == null ? ShareFileConfig.getDefault() : shareFileConfig;
    }

    /**
     * The call order fixes the entry order. Example: sourceFrom 1, download allowed and the cloud
     * disk hidden give forward, send to PC, WPS and share.
     */
    public void buildItems() {
        ShareFileConfig config = getConfig();
        int docFileType = config.getDocFileType();
        KdFileInfo kdFileInfo = config.getKdFileInfo();
        int sourceFrom = config.getSourceFrom();
        addCollectItem(kdFileInfo, sourceFrom);
        addCloudDiskItem(kdFileInfo);
        addForwardItem(docFileType, kdFileInfo);
        addSendToPcItem(kdFileInfo);
        addWpsItem(kdFileInfo);
        addOpenOtherItem(kdFileInfo, sourceFrom);
        addShareItem(kdFileInfo);

    }

    /**
     * Entry point for callers: it stores the config and also shows the dialog through reloadItems.
     */
    public void setConfig(ShareFileConfig config) {
        shareFileConfig = config;
        setTitleRes(R.string.more);
        reloadItems();
    }

}
