/*
 * Receives either a chosen folder with an int value, or a dismissal.
 */
package com.galvonex.mediapicker.callback;

import com.galvonex.mediapicker.bean.MediaFolder;

public interface FolderListener {
        void onFolderSelected(MediaFolder folder, int info);
        void onFolderDismissed();
    }
