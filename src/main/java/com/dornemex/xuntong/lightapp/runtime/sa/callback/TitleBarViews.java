/*
 * Accessors for a title bar, its content view and its left, center and right text views, so
 * callers can work on them directly.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.view.TitleBar;

public interface TitleBarViews {

    TitleBar getTitleBar();

    View getContentView();

    TextView getLeftTextView();

    TextView getCenterTextView();

    TextView getRightTextView();
}
