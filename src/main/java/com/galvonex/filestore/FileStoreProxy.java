/*
 * A process-wide singleton that hands out the file repository's StorageSource. getOperator returns
 * null, and logs why, when there is no valid download token or no file directory. Otherwise it
 * returns the cached operator. A new operator is built on first use and again whenever the file
 * directory path differs from the one recorded last time.
 */
package com.galvonex.filestore;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.filemanager.api.core.storage.StorageSource;
import com.galvonex.filemanager.helper.DownloadCacheManager;
import com.galvonex.filestore.database.dao.FileDownloadPersistOperator;
import com.galvonex.log.Logger;
import com.galvonex.utils.PathUtils;

public class FileStoreProxy {
    /**
     * The field is volatile so the double-checked locking in getInstance never hands another
     * thread a partly constructed instance.
     */
    private volatile static FileStoreProxy instance = null;

    private StorageSource operator;

    /**
     * Records the directory the current operator was built for, so a change of directory can be
     * detected.
     */
    private String lastDirectory;

    public static FileStoreProxy getInstance() {
        if (null == instance) {
            synchronized (FileStoreProxy.class) {
                if(null == instance) {
                    instance = new FileStoreProxy();
                }
            }
        }

        return instance;
    }

    /**
     * 如果文件仓库无法操作，就返回空
     */
    public StorageSource getOperator() {
        // reason is set on both failure branches. The success branch returns early, so the log
        // line only runs on failure.
        String reason = null;
        if (!DownloadCacheManager.hasValidToken()) {
            reason = "No permission to operate file repository: invalid auth";
        } else {
            String newPath = PathUtils.getFileDirectory();
            if (TextUtils.isEmpty(newPath)) {
                reason = "No permission to operate file repository: no file directory";
            } else {
                // The first call finds operator null and builds one. Later calls rebuild only if
                // the directory has changed: with lastDirectory "/a" and newPath "/b", a fresh
                // operator replaces the old one and "/b" is stored.
                if (null == operator || !TextUtils.equals(newPath, lastDirectory)) {
                    operator = new FileDownloadPersistOperator(MelvenixApplication.getContext());
                    lastDirectory = newPath;
                }

                return operator;
            }
        }

        Logger.d("FileStoreProxy", reason);

        return null;
    }
}
