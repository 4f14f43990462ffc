/*
 * Shows a popup action menu, fixed at 120dp wide and anchored at a given view, with up to two
 * entries: upload and batch operation. A picked entry is forwarded to the FileRefreshListener.
 * showAt builds the entries, buildMenuItems hands them to showMenu to install on the popup, and
 * only after that is the popup shown.
 */
package com.galvonex.chatfile.helper;

import android.app.Activity;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.ActionPopupWindow;
import com.melvenix.android.ui.baseview.impl.PopMenuItem;
import com.melvenix.android.util.DensityUtils;
import com.galvonex.chatfile.callback.FileRefreshListener;

import java.util.LinkedHashMap;

/**
 * Description :文件浏览列表顶部右上方的操作列表按钮
 */

public class FileOperationMenu {
    private Activity mActivity;
    private FileRefreshListener listener;
    private ActionPopupWindow popupDialog;

    public FileOperationMenu(Activity activity, FileRefreshListener listener) {
        mActivity = activity;
        popupDialog = ActionPopupWindow.create(activity);
        this.listener = listener;
    }

    /**
     * The width is set before the items are installed. The click handler dismisses the popup
     * first; then the batch entry calls listener.onLoadMore, the upload entry calls
     * listener.onRefresh, and any other title does nothing.
     */
    private void showMenu(LinkedHashMap<Integer, Integer> items, LinkedHashMap<Integer, Boolean> flags) {
        adjustWidth();
        popupDialog.setItems(mActivity,
                items, flags, new ActionPopupWindow.OnActionItemClickListener() {

                    @Override
                    public void onItemSelected(PopMenuItem menuItem, int index) {
                        popupDialog.dismiss();
                        switch (menuItem.titleResId) {
                            case R.string.gf_batch_operation:
                                listener.onLoadMore();
                                break;
                            case R.string.gf_upload:
                                listener.onRefresh();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    public void showAt(View topRightView, boolean disableBatch, boolean disableUpload) {
        buildMenuItems(disableBatch, disableUpload);
        popupDialog.show(topRightView);
    }

    public void adjustWidth() {
        // 手动指定 PopupWindow 宽度
        popupDialog.setWidth(DensityUtils.dip2px(mActivity, 120));
    }

    /**
     * Upload is inserted before batch, and LinkedHashMap keeps that order in the menu; each shown
     * entry gets a false flag. With both entries disabled the maps are empty, and the popup still
     * opens.
     */
    public void buildMenuItems(boolean disableBatch, boolean disableUpload) {
        LinkedHashMap<Integer, Integer> items = new LinkedHashMap<>();
        if (!disableUpload) {
            items.put(R.string.gf_upload, null);
        }
        if (!disableBatch) {
            items.put(R.string.gf_batch_operation, null);
        }
        LinkedHashMap<Integer, Boolean> flags = new LinkedHashMap<>();
        if (!disableUpload) {
            flags.put(R.string.gf_upload, false);
        }
        if (!disableBatch) {
            flags.put(R.string.gf_batch_operation, false);
        }
        showMenu(items, flags);
    }
}
