/*
 * Event contract for a screen that opens a picker and gets the outcome back through
 * onActivityResult.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Intent;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.ui.iview.ActivityResultView;

public interface ActivityResultViewModel extends BaseEvent {
    void setView(ActivityResultView view);
    void showPicker();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
