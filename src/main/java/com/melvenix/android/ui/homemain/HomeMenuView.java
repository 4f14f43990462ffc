package com.melvenix.android.ui.homemain;

import android.view.View;

/**
 * The home screen's tab bar, as a tab page sees it: a page may hide the bar's divider or show it.
 */
public interface HomeMenuView {
    View getMenuView();

    void hideMenu();

    void showMenu();
}
