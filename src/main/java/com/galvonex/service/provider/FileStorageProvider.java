/*
 * Supplies an IFileStorageService named "FileStorage" whose two methods reach into the file store:
 * one returns the operator held by the FileStoreProxy singleton, the other builds a fresh
 * FileStoreInitializer. One service instance is shared by every newService call.
 */
package com.galvonex.service.provider;

import android.content.Context;

import com.galvonex.android.service.IFileStorageService;
import com.galvonex.android.service.base.IYzjProvider;
import com.galvonex.filestore.FileStoreInitializer;
import com.galvonex.filestore.FileStoreProxy;

public class FileStorageProvider implements IYzjProvider<IFileStorageService> {

    /**
     * 文件处理
     */
    private IFileStorageService mFileStorageService = new IFileStorageService() {
        @Override
        public Object getUserTeamAssociatedDownloadLocalSource() {
            // Fetched on each call, so callers get whatever operator the proxy holds at that
            // moment.
            return FileStoreProxy.getInstance().getOperator();
        }

        @Override
        public Object getAdvancedBusinessInvoker() {
            // A new initializer is created per call; nothing here keeps or reuses it.
            return new FileStoreInitializer();
        }
    };

    @Override
    public void applyOptions(Context context) {
    }

    @Override
    public String getServiceName() {
        return "FileStorage";
    }

    @Override
    public IFileStorageService newService(Context context) {
        return mFileStorageService;
    }
}
