/*
 * Exposes the external storage root path, computed once when the interface initializes.
 */
package com.galvonex.filemanager;

import android.os.Environment;

public interface StoragePathConfig {

    //外部储存根目录
    String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
}
