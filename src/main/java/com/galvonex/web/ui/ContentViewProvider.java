/*
 * Supplies the view holding a screen's content; WebActivity returns its web view.
 */
package com.galvonex.web.ui;

import android.view.View;

/**
 * Desc: 返回自定的View
 */
public interface ContentViewProvider {
    View getContentView();
}
