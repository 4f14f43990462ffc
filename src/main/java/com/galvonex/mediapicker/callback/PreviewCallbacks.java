/*
 * Preview-screen callback that supplies the activity and reports an edited file's old and new
 * paths.
 */
package com.galvonex.mediapicker.callback;

import android.app.Activity;

public interface PreviewCallbacks {
    interface PreviewViewCallback{
        Activity getActivity();

        void onRefreshEditedMapEvent(String oldFilePath,String newFilePath);
    }
}
