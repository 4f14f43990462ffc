/*
 * Offers two ways into the file explorer. open starts the explorer activity with a config built by
 * the caller, and the selection returns through onActivityResult. pick builds a local-only config
 * and lets FileSelectHelper report the selection to a listener.
 */
package com.galvonex.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.contract.FilePickListener;
import com.galvonex.filemanager.helper.FileSelectHelper;
import com.galvonex.filemanager.ui.activity.FileExplorerUI;

public class FilePicker {

    /**
     * 启动文件管理器,用于选择文件
     * Yzj FilExplorer entry
     *
     * @param activity
     * @param requestCode
     * @param config      selection config
     */
    public static void open(Activity activity, int requestCode, FEConfig config) {
        Intent intent = new Intent(activity, FileExplorerUI.class);
        intent.putExtra("extra_fe_config", config);
        // The selection comes back in the caller's onActivityResult under this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 用于简单的本地文件选择回调
     *
     * @param context
     * @param maxSelect
     * @param listener
     */
    public static void pick(Context context, int maxSelect, final FilePickListener listener) {
        FEConfig config = new FEConfig();
        // Single-select is chosen only when exactly one file is allowed; for example, maxSelect 3
        // gives multi-select capped at 3.
        config.setSelectOne(maxSelect == 1);
        config.setMaxSelectCount(maxSelect);
        // Marks local storage as the preferred place to open first.
        config.setOpenPriorMode(OpenMode.LOCAL.getValue());
        FileSelectHelper.pickFile(context, config, listener);
    }

}
