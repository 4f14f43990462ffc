package com.melvenix.android.ui.iview;

/**
 * Told how uploading a picked picture ended: its URL, or the error.
 */
public interface ActivityResultView {
    void onSuccess2(String url);

    void onFailure(String message);
}
