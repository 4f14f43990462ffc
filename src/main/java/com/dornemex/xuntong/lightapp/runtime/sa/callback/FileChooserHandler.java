package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import android.net.Uri;

/**
 * H5上传图片
 *
 */

public interface FileChooserHandler {

    /**
     * 是否可以被处理
     *
     * @return
     */
    boolean isFileChooserEnabled();

    /**
     * 处理方式
     *
     * @param imageUri
     * @param uris
     */
    void onFileChooser(Uri imageUri, Uri[] uris);
}
