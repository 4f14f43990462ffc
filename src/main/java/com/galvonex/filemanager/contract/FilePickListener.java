/*
 * Receives the files chosen on the selection page; FileSelectHelper.pickFile calls it only when
 * routing reports success.
 */
package com.galvonex.filemanager.contract;

import com.galvonex.filemanager.bean.FileBean;

import java.util.List;

public interface FilePickListener {
    /**
     * 文件选中后返回
     */
    void onFilePicked(List<FileBean> list);
}
