/*
 * Callback that LocalFileLister.listFiles invokes once for each entry, right after adding it to
 * its result list.
 */
package com.galvonex.filemanager.api.core.callback;

import com.galvonex.filemanager.bean.FileBean;

/**
 * desc:文件添加到内部文件列表中后回调
 */
public interface FileAddedListener {

    void onFileAdded(FileBean fileBean);
}
