package com.galvonex.ui.titlebar.holder;

import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Description :定义一些方法定义规范
 */

public interface TitleHolder {

    /**
     * get title type
     */
    int getType();

    /**
     * get toolbar
     */
    Toolbar getToolbar();

    /**
     * get background
     */
    ImageView getBackgroundImage();

    /**
     * get Title Bar Icon
     */
    ImageView getTitleIcon();

    /**
     * get arrow view
     */
    ImageView getArrowView();

    /**
     * get Title Bar Text
     */
    TextView getTitleView();

    /**
     * get divide Line
     */
    View getDivideLine();

    /**
     * inject attributes value
     */
    void applyAttributes(AttributeSet attrs);
}
