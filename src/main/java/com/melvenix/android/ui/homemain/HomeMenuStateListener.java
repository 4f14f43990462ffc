package com.melvenix.android.ui.homemain;

/**
 * The home screen: a page opens its drawer menu through it, and it is never closed by a page.
 */
public interface HomeMenuStateListener {
    void onMenuStateChanged();

    boolean isMenuEnabled();
}
