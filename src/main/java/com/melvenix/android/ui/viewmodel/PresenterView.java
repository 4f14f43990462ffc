package com.melvenix.android.ui.viewmodel;

/**
 * A presenter that follows the lifecycle of the screen or page that holds it.
 */
public interface PresenterView {
    void onCreate();

    void onStart();

    /** The page is shown again with other data: what was loaded is dropped. */
    void onReset();

    void onResume();

    void onPause();

    void onStop();

    void onDestroyView();

    void onDestroy();

    /** Before the page's data is loaded for the first time. */
    void onPrepare();

    void onRefresh();
}
