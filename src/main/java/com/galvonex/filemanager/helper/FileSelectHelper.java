/*
 * Helpers for the file picker. pickFile opens the selection page through the router with the given
 * config and hands the chosen files back to a listener. The static helpers clear item checks,
 * gather checked items into a sorted FileBean list, and test whether a folder lies below the
 * external storage root.
 */
package com.galvonex.filemanager.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.filemanager.StoragePathConfig;
import com.galvonex.filemanager.api.core.OpenMode;
import com.galvonex.filemanager.bean.FEConfig;
import com.galvonex.filemanager.bean.FEItemData;
import com.galvonex.filemanager.bean.FileBean;
import com.galvonex.filemanager.contract.FilePickListener;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件选择辅助类
 */

public class FileSelectHelper {
    /**
     * 文件选择方法 将选中的文件列表回调给应用层
     *
     * @param context  当前的Context
     * @param feConfig 文件根路径的显示内容等主要配置信息
     * @param listener 多选后的文件返回
     */
    public static void pickFile(Context context, FEConfig feConfig, final FilePickListener listener) {
        // The config travels in the Bundle under extra_fe_config for the selection page to read.
        Bundle params = new Bundle();
        params.putParcelable("extra_fe_config", feConfig);
        Router.build(context,
                "cloudhub://storage/select")
                .withBundle(params)
                .navigate(new RouterResultCallback() {
                    // Intermediate results are ignored; only onResult reaches the listener.
                    public void onReceive(Object result) {

                    }

                    @Override
                    public void onResult(boolean success, Object result) {
                        // Unchecked cast: the selection page is expected to return a
                        // List<FileBean>.
                        handleResult(success, (List<FileBean>) result);
                    }

                    private void handleResult(boolean success, List<FileBean> result) {
                        // Nothing is reported on failure, so the listener hears only about
                        // successful picks, and it must be non-null by then.
                        if (success) {
                            listener.onFilePicked(result);
                        }
                    }
                });
    }

    /**
     * 判定路径是否位于文件根路径之下（云盘打开模式除外）
     *
     * @param yzjDataFolderStr 文件夹路径
     * @param openMode         打开模式
     * @return 路径位于根路径之下且长于根路径时返回true；否则返回false
     */
    public static boolean isCustomStoragePath(String yzjDataFolderStr, int openMode) {
        // Paths opened in YZJ_OWN mode never count, wherever they are located.
        if (TextUtils.isEmpty(yzjDataFolderStr)
                || openMode == OpenMode.YZJ_OWN.getValue()) {
            return false;
        }

        File yzjDataFolder = new File(yzjDataFolderStr);

        final String rootPathStr = StoragePathConfig.externalStoragePath;

        // getParentFile rules out a bare root such as /, and the length check rules out the
        // storage root itself. With root /storage/emulated/0, /storage/emulated/0/Download gives
        // true and /storage/emulated/0 gives false.
        return yzjDataFolder.getParentFile() != null
                && yzjDataFolderStr.startsWith(rootPathStr)
                && yzjDataFolderStr.length() > rootPathStr.length();
    }

    /**
     * 取消所有条目的勾选
     *
     * @param list 条目实体集合
     */
    public static void uncheckAll(List<FEItemData> list) {
        if (!ResourceUtils.isEmpty(list)) {
            for (FEItemData itemData : list) {
                itemData.setCheck(false);
            }
        }
    }

    /**
     * 获取勾选条目的实体对象集合
     *
     * @param map FEItemData封装成的map
     * @return 排序后的 ArrayList<FileBean>，map为空时返回null
     */
    public static ArrayList<FileBean> collectSelected(HashMap<String, FEItemData> map) {
        ArrayList<FileBean> result = null;
        // A null or empty map gives null, not an empty list.
        if (map != null && map.size() > 0) {
            result = new ArrayList<>();
            for (Map.Entry<String, FEItemData> entry : map.entrySet()) {
                // Map keys are dropped; each entry contributes its wrapped FileBean, and the list
                // is sorted by FileBean's natural ordering.
                result.add(entry.getValue().getFileItem());
            }
        }

        if (!ResourceUtils.isEmpty(result)) {
            Collections.sort(result);
        }
        return result;
    }
}
